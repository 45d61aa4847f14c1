package com.solrafen.snappii.payments;

/**
 * The answer of a payment processor to a charge: accepted, or refused with its message.
 */
public class PaymentConfirmation {

    private final boolean success;
    private final String errorMessage;

    private PaymentConfirmation(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static PaymentConfirmation accepted() {
        return new PaymentConfirmation(true, null);
    }

    public static PaymentConfirmation refused(String errorMessage) {
        return new PaymentConfirmation(false, errorMessage);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }
}
