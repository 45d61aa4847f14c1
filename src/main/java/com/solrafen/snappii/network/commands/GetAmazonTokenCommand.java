package com.solrafen.snappii.network.commands;

/**
 * A Cognito identity id and token for the device, for the S3 uploads (AwsWrapper).
 */
public class GetAmazonTokenCommand extends BaseApiRequest<String> {

    private GetAmazonTokenCommand(Builder builder) {
        super(builder, String.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(String appDbId, String deviceId) {
            super(null, "getAmazonToken");
            put("appDbId", appDbId);
            put("deviceId", deviceId);
        }

        public GetAmazonTokenCommand build() {
            return new GetAmazonTokenCommand(this);
        }
    }
}
