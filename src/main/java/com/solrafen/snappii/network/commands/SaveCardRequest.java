package com.solrafen.snappii.network.commands;

/**
 * Saves a card token of the card processor for the user.
 */
public class SaveCardRequest extends BaseApiRequest<String> {

    private SaveCardRequest(Builder builder) {
        super(builder, String.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(int appDbId, int userId) {
            super(null, "saveCard");
            put("appDbId", appDbId);
            put("userId", userId);
        }

        public SaveCardRequest build() {
            return new SaveCardRequest(this);
        }

        public Builder setToken(String value) {
            return put("token", value);
        }
    }
}
