package com.solrafen.snappii.network.commands;

/**
 * The app's configuration JSON for a version and branch (0 development, 2 production).
 */
public class GetAppConfigCommand extends BaseApiRequest<String> {

    private GetAppConfigCommand(Builder builder) {
        super(builder, String.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(long appId) {
            super(null, "getAppConfig");
            put("appDbId", appId);
        }

        public GetAppConfigCommand build() {
            return new GetAppConfigCommand(this);
        }

        public Builder setBranch(int value) {
            return put("branch", value);
        }

        public Builder setDeviceId(String value) {
            return put("deviceId", value);
        }

        public Builder setITunesVersion(String value) {
            return put("iTunesVersion", value);
        }

        public Builder setUserId(int value) {
            return put("userId", value);
        }
    }
}
