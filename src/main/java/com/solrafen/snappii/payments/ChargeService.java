package com.solrafen.snappii.payments;

/**
 * The interface to wrap payment processors
 */
public interface ChargeService {
    /**
     * Process payment for internal payment details
     *
     * @param paymentDetails payment info for products/ services payment
     * @return payment confirmation
     */
    PaymentConfirmation charge(PaymentDetails paymentDetails);
}
