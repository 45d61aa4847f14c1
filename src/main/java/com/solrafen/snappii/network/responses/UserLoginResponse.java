package com.solrafen.snappii.network.responses;

public class UserLoginResponse {
    private String message;
    private SnappiiUser data;

    public SnappiiUser getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
