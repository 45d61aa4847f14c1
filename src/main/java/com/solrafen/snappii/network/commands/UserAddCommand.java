package com.solrafen.snappii.network.commands;

import android.location.Location;

import com.solrafen.snappii.network.responses.UserLoginResponse;

public class UserAddCommand extends BaseApiRequest<UserLoginResponse> {

    private UserAddCommand(Builder builder) {
        super(builder, UserLoginResponse.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(String url) {
            super(url, "userAdd");
        }

        public UserAddCommand build() {
            return new UserAddCommand(this);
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

        public Builder setLocation(Location location) {
            if (location != null) {
                put("latitude", location.getLatitude());
                put("longitude", location.getLongitude());
            }
            return this;
        }

        public Builder setMemberId(String memberId) {
            return put("memberId", memberId);
        }

        public Builder setPassword(String password) {
            return put("password", password);
        }

        public Builder setUserName(String userName) {
            return put("userName", userName);
        }
    }
}
