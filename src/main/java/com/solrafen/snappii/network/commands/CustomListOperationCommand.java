package com.solrafen.snappii.network.commands;

/**
 * A data source's own server command (a form action in command mode) run with the form's values.
 */
public class CustomListOperationCommand extends BaseApiRequest<String> {

    private CustomListOperationCommand(Builder builder) {
        super(builder, String.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(int appDbId, int datasourceId) {
            super(null, "customListOperation");
            put("appDbId", appDbId);
            put("datasourceId", datasourceId);
        }

        public CustomListOperationCommand build() {
            return new CustomListOperationCommand(this);
        }

        public Builder setCommand(String value) {
            return put("command", value);
        }

        public Builder setData(String value) {
            return put("data", value);
        }

        public Builder setDeviceId(String value) {
            return put("deviceId", value);
        }

        public Builder setUserId(int value) {
            return put("userId", value);
        }
    }
}
