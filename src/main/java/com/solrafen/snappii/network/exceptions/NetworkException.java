package com.solrafen.snappii.network.exceptions;

public class NetworkException extends SnappiiClientException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
