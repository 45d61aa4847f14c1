package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserLoginResponse;

public class UserLoginCommand extends BaseApiRequest<UserLoginResponse> {

    private UserLoginCommand(Builder builder) {
        super(builder, UserLoginResponse.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(String url) {
            super(url, "userLogin");
        }

        public UserLoginCommand build() {
            return new UserLoginCommand(this);
        }

        public Builder setAppId(String appId) {
            return put("appId", appId);
        }

        public Builder setAppState(String appState) {
            return put("appState", appState);
        }

        public Builder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        public Builder setEmail(String email) {
            return put("email", email);
        }

        public Builder setPassword(String password) {
            return put("password", password);
        }
    }
}
