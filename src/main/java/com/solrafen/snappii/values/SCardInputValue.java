package com.solrafen.snappii.values;

import java.io.Serializable;

/**
 * A payment card entered in a card input or picked from the user's saved cards. Its text shows only
 * the last four digits.
 */
public class SCardInputValue extends SValue {
    private static final long serialVersionUID = 1L;

    private CreditCard creditCard;

    public SCardInputValue(String controlId) {
        super(controlId);
        setEmpty(true);
    }

    @Override
    public SCardInputValue clone(String controlId) {
        return (SCardInputValue) super.clone(controlId);
    }

    public CreditCard getCreditCard() {
        return creditCard;
    }

    @Override
    public String getTextValue() {
        String number = creditCard != null ? creditCard.getNumber() : null;
        if (number == null || number.trim().isEmpty()) {
            return "";
        }
        String digits = number.replaceAll("\\D", "");
        return "**** " + (digits.length() > 4 ? digits.substring(digits.length() - 4) : digits);
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
        setEmpty(creditCard == null);
    }

    public static class CreditCard implements Serializable {
        private static final long serialVersionUID = 1L;

        private String cardId;
        private String number;
        private String expMonth;
        private String expYear;
        private String cvc;
        private String cardholderName;
        private String brand;
        private String addressLine1;
        private String addressLine2;
        private String addressCity;
        private String addressState;
        private String addressCountry;
        private String addressZip;

        public String getAddressCity() {
            return addressCity;
        }

        public String getAddressCountry() {
            return addressCountry;
        }

        public String getAddressLine1() {
            return addressLine1;
        }

        public String getAddressLine2() {
            return addressLine2;
        }

        public String getAddressState() {
            return addressState;
        }

        public String getAddressZip() {
            return addressZip;
        }

        public String getBrand() {
            return brand;
        }

        public String getCardholderName() {
            return cardholderName;
        }

        /**
         * The id of a card saved at the card processor, which keeps its number; null for a card typed in.
         */
        public String getCardId() {
            return cardId;
        }

        public String getCvc() {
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

        public void setAddressCity(String addressCity) {
            this.addressCity = addressCity;
        }

        public void setAddressCountry(String addressCountry) {
            this.addressCountry = addressCountry;
        }

        public void setAddressLine1(String addressLine1) {
            this.addressLine1 = addressLine1;
        }

        public void setAddressLine2(String addressLine2) {
            this.addressLine2 = addressLine2;
        }

        public void setAddressState(String addressState) {
            this.addressState = addressState;
        }

        public void setAddressZip(String addressZip) {
            this.addressZip = addressZip;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCardholderName(String cardholderName) {
            this.cardholderName = cardholderName;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setCvc(String cvc) {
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
}
