package com.solrafen.snappii.network.exceptions;

public class AuthenticationTokenExpiredException extends SnappiiApiException {

    public AuthenticationTokenExpiredException(int code, String message) {
        super(code, message);
    }
}
