package com.solrafen.snappii.network.exceptions;

public class SnappiiClientException extends Exception {

    public SnappiiClientException(String message) {
        super(message);
    }

    public SnappiiClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public SnappiiClientException(Throwable cause) {
        super(cause);
    }
}
