package com.solrafen.snappii.network.commands;

import java.math.BigDecimal;

/**
 * Charges an amount to a card token or a saved card at the card processor.
 */
public class MakePaymentCommand extends BaseApiRequest<String> {

    private MakePaymentCommand(Builder builder) {
        super(builder, String.class);
    }

    public static class Builder extends RequestBuilder<Builder> {

        public Builder(int appDbId, int userId) {
            super(null, "makePayment");
            put("appDbId", appDbId);
            put("userId", userId);
        }

        public MakePaymentCommand build() {
            return new MakePaymentCommand(this);
        }

        public Builder setAmount(BigDecimal value) {
            return put("amount", value);
        }

        /**
         * The card itself, for a charge that no saved card or token stands for.
         */
        public Builder setCard(String number, String expMonth, String expYear, String cvc) {
            return put("cardNumber", number).put("expMonth", expMonth).put("expYear", expYear).put("cvc", cvc);
        }

        public Builder setCardId(String value) {
            return put("cardId", value);
        }

        public Builder setCurrency(String value) {
            return put("currency", value);
        }

        public Builder setDescription(String value) {
            return put("description", value);
        }

        public Builder setPublishableKey(String value) {
            return put("publishableKey", value);
        }

        public Builder setToken(String value) {
            return put("token", value);
        }
    }
}
