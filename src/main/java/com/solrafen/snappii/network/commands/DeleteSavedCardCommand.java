package com.solrafen.snappii.network.commands;

/**
 * Removes a saved card of the user.
 */
public class DeleteSavedCardCommand extends BaseApiRequest<String> {

    private DeleteSavedCardCommand(Builder builder) {
        super(builder, String.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(int appDbId, int userId, String cardId) {
            super(null, "deleteSavedCard");
            put("appDbId", appDbId);
            put("userId", userId);
            put("cardId", cardId);
        }

        public DeleteSavedCardCommand build() {
            return new DeleteSavedCardCommand(this);
        }
    }
}
