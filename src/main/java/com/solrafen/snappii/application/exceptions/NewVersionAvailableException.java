package com.solrafen.snappii.application.exceptions;

public class NewVersionAvailableException extends Exception {
    public NewVersionAvailableException(String message) {
        super(message);
    }
}
