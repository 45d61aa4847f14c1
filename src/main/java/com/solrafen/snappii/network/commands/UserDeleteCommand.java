package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.UserDeleteResponse;

public class UserDeleteCommand extends BaseApiRequest<UserDeleteResponse> {

    private UserDeleteCommand(Builder builder) {
        super(builder, UserDeleteResponse.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(String url) {
            super(url, "userDelete");
        }

        public UserDeleteCommand build() {
            return new UserDeleteCommand(this);
        }

        public Builder setAppId(String appId) {
            return put("appId", appId);
        }

        public Builder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        public Builder setPlatform(int platform) {
            return put("platform", platform);
        }

        public Builder setUserGuidId(String userGuid) {
            return put("userGuid", userGuid);
        }

        public Builder setUserId(String userId) {
            return put("userId", userId);
        }
    }
}
