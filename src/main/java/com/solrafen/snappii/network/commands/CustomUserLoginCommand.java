package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserLoginResponse;

/**
 * Login through a custom operation of an external user store (the login form's consumer and operation).
 */
public class CustomUserLoginCommand extends BaseApiRequest<UserLoginResponse> {

    private CustomUserLoginCommand(Builder builder) {
        super(builder, UserLoginResponse.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(String url) {
            super(url, "customUserLogin");
        }

        public CustomUserLoginCommand build() {
            return new CustomUserLoginCommand(this);
        }

        public Builder setAppDbId(String appDbId) {
            return put("appDbId", appDbId);
        }

        public Builder setAppState(String appState) {
            return put("appState", appState);
        }

        public Builder setConsumerId(String consumerId) {
            return put("consumerId", consumerId);
        }

        public Builder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        public Builder setLogin(String login) {
            return put("login", login);
        }

        public Builder setOperation(String operation) {
            return put("operation", operation);
        }

        public Builder setPassword(String password) {
            return put("password", password);
        }
    }
}
