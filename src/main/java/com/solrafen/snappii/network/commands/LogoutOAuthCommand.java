package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.SuccessResponse;

public class LogoutOAuthCommand extends BaseApiRequest<SuccessResponse> {

    private LogoutOAuthCommand(Builder builder) {
        super(builder, SuccessResponse.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(String url) {
            super(url, "logoutOAuth");
        }

        public LogoutOAuthCommand build() {
            return new LogoutOAuthCommand(this);
        }

        public Builder setDatasourceId(int datasourceId) {
            return put("dataSourceId", datasourceId);
        }

        public Builder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        public Builder setUserId(int userId) {
            return put("userId", userId);
        }
    }
}
