package com.solrafen.snappii.network.commands;

/**
 * Changes the expiry date of a saved card.
 */
public class EditCardCommand extends BaseApiRequest<String> {

    private EditCardCommand(Builder builder) {
        super(builder, String.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(int appDbId, int userId, String cardId) {
            super(null, "editCard");
            put("appDbId", appDbId);
            put("userId", userId);
            put("cardId", cardId);
        }

        public EditCardCommand build() {
            return new EditCardCommand(this);
        }

        public Builder setExpMonth(String value) {
            return put("expMonth", value);
        }

        public Builder setExpYear(String value) {
            return put("expYear", value);
        }
    }
}
