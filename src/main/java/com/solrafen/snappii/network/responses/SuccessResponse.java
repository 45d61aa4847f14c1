package com.solrafen.snappii.network.responses;

public class SuccessResponse {
    private String message;
    private String data;

    public String getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
