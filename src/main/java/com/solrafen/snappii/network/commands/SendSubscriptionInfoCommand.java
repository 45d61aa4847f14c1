package com.solrafen.snappii.network.commands;

import com.solrafen.snappii.network.responses.SuccessResponse;

/**
 * Tells the server about a store purchase of the user (a subscription or a product).
 */
public class SendSubscriptionInfoCommand extends BaseApiRequest<SuccessResponse> {

    private SendSubscriptionInfoCommand(SendSubscriptionInfoRequestBuilder builder) {
        super(builder, SuccessResponse.class);
    }

    public static class SendSubscriptionInfoRequestBuilder extends RequestBuilder<SendSubscriptionInfoRequestBuilder> {

        public SendSubscriptionInfoRequestBuilder(String url) {
            super(url, "sendSubscriptionInfo");
        }

        public SendSubscriptionInfoCommand build() {
            return new SendSubscriptionInfoCommand(this);
        }

        public SendSubscriptionInfoRequestBuilder setAppDbId(String appDbId) {
            return put("appDbId", appDbId);
        }

        public SendSubscriptionInfoRequestBuilder setDeviceId(String deviceId) {
            return put("deviceId", deviceId);
        }

        public SendSubscriptionInfoRequestBuilder setDeviceType(int deviceType) {
            return put("deviceType", deviceType);
        }

        public SendSubscriptionInfoRequestBuilder setProductType(int productType) {
            return put("productType", productType);
        }

        public SendSubscriptionInfoRequestBuilder setSnappiiProductId(String productId) {
            return put("snappiiProductId", productId);
        }

        public SendSubscriptionInfoRequestBuilder setStorePurchaseId(String purchaseId) {
            return put("storePurchaseId", purchaseId);
        }

        public SendSubscriptionInfoRequestBuilder setUserId(String userId) {
            return put("userId", userId);
        }
    }
}
