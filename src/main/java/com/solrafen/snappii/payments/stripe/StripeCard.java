package com.solrafen.snappii.payments.stripe;

import com.solrafen.snappii.payments.util.CreditCardValidator;
import com.solrafen.snappii.values.SCardInputValue;

/**
 * The card a payment is charged to: taken whole from a card input (a card typed in, or one saved
 * at the card processor), or put together from the form's payment fields.
 */
public class StripeCard {

    private String cardId;
    private String number;
    private String expMonth;
    private String expYear;
    private String cvc;

    public StripeCard() {
    }

    public StripeCard(SCardInputValue.CreditCard card) {
        cardId = card.getCardId();
        number = card.getNumber();
        expMonth = card.getExpMonth();
        expYear = card.getExpYear();
        cvc = card.getCvc();
    }

    /**
     * Checks the card on the device: null when it may be charged, else the reason it can't. A saved
     * card's number is kept at the card processor, which checks it.
     */
    public String validate() {
        if (cardId != null) {
            return null;
        }
        CreditCardValidator validator = new CreditCardValidator();
        if (!validator.isValidNumber(number)) {
            return "Your card number is incorrect.";
        }
        if (!validator.isValidExpiryDate(expMonth, expYear)) {
            return "Your card's expiration date is invalid.";
        }
        if (!validator.isValidCvc(cvc, validator.getType(number))) {
            return "Your card's security code is invalid.";
        }
        return null;
    }

    public String getCardId() {
        return cardId;
    }

    public String getCVC() {
        return cvc;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public String getNumber() {
        return number;
    }

    public void setCVC(String cvc) {
        this.cvc = cvc;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
