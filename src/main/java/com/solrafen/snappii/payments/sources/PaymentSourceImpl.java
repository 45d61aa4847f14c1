/*
 * Base for the payment sources, holding the payment settings that subclasses read directly through
 * a package-visible field. It turns text values into a PaymentItem for subclasses, and each
 * subclass builds the full PaymentDetails in getPaymentDetails.
 */
package com.solrafen.snappii.payments.sources;

import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.payments.PaymentDetails;
import com.solrafen.snappii.payments.PaymentItem;
import com.solrafen.snappii.values.SAddressInputValue;

import java.math.BigDecimal;

import timber.log.Timber;

public abstract class PaymentSourceImpl {
    private final String TAG = PaymentSourceImpl.class.getSimpleName();

    PaymentSettings paymentSettings;

    public PaymentSourceImpl(PaymentSettings paymentSettings) {
        this.paymentSettings = paymentSettings;
    }

    public abstract PaymentDetails getPaymentDetails(SAddressInputValue.Address shipping) throws PaymentDetails.InsufficientPaymentInfoException, PaymentDetails.WrongAddressException;

    /**
     * Parse failures are logged and never thrown. Unparsable quantity text gives 0 and unparsable
     * amount text gives BigDecimal.ZERO. Example: ("A1", "", "1") gives price 0 and quantity 1,
     * while ("A1", "9.99", "x") gives price 9.99 and quantity 0.
     */
    protected PaymentItem getPaymentItem(String itemId, String totalAmount, String quantity) {
        int quantityValue = 0;
        try {
            quantityValue = Integer.valueOf(quantity);
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }

        BigDecimal totalAmountValue = BigDecimal.ZERO;
        try {
            totalAmountValue = new BigDecimal(totalAmount);
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }

        return new PaymentItem(itemId, totalAmountValue).setQuantity(quantityValue);
    }

}
