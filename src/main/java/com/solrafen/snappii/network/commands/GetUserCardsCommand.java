package com.solrafen.snappii.network.commands;

/**
 * The payment cards that the user saved at the card processor.
 */
public class GetUserCardsCommand extends BaseApiRequest<String> {

    private GetUserCardsCommand(Builder builder) {
        super(builder, String.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(int appDbId, int userId) {
            super(null, "getUserCards");
            put("appDbId", appDbId);
            put("userId", userId);
        }

        public GetUserCardsCommand build() {
            return new GetUserCardsCommand(this);
        }
    }
}
