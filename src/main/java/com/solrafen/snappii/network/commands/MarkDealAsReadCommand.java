package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.SuccessResponse;

public class MarkDealAsReadCommand extends BaseApiRequest<SuccessResponse> {

    private MarkDealAsReadCommand(Builder builder) {
        super(builder, SuccessResponse.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(String url) {
            super(url, "markDealAsRead");
        }

        public MarkDealAsReadCommand build() {
            return new MarkDealAsReadCommand(this);
        }

        public Builder setAppId(String appId) {
            return put("appId", appId);
        }

        public Builder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        public Builder setUserId(int userId) {
            return put("userId", userId);
        }

        public Builder setDealId(Object dealId) {
            return put("dealId", dealId);
        }
    }
}
