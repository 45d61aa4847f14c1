package com.solrafen.snappii.network.exceptions;

public class ParseResponseException extends SnappiiClientException {
    private final String response;

    public ParseResponseException(String response, String message, Throwable cause) {
        super(message, cause);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
