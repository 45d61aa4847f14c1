package com.solrafen.snappii.logger;

public class LoginEvent {

    @Override
    public String toString() {
        return "LoginEvent";
    }
}
