package com.solrafen.snappii.network.commands;

/**
 * The app's info (store version and settings), sent by NewSnappiiRequestor to the request processor.
 */
public class GetAppInfoCommand extends BaseApiRequest<String> {

    private GetAppInfoCommand(BaseGetAppInfoBuilder builder) {
        super(builder, String.class);
    }

    public static class BaseGetAppInfoBuilder extends RequestBuilder<BaseGetAppInfoBuilder> {

        public BaseGetAppInfoBuilder(long appId, int userId) {
            super(null, "getAppInfo");
            put("appDbId", appId);
            put("userId", userId);
        }

        public GetAppInfoCommand build() {
            return new GetAppInfoCommand(this);
        }
    }
}
