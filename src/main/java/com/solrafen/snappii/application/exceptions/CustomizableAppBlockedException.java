package com.solrafen.snappii.application.exceptions;

public class CustomizableAppBlockedException extends Exception {
    public CustomizableAppBlockedException(String message) {
        super(message);
    }
}
