/*
 * Picks a payment source from the payment control's source type string and passes it only the
 * inputs it uses.
 */
package com.solrafen.snappii.payments.sources;

import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.values.SFormValue;

public abstract class PaymentSourceFactory {
    public static PaymentSourceImpl getChoiceSourceImpl(PaymentSettings paymentSettings, PaymentControl paymentControl, SFormValue formValue, int userId) {
        switch (paymentControl.getPaymentSourceType()) {
            case "shoppingCart":
                // The cart source takes neither the form nor the control; it queries data source
                // -2 for the given user.
                return new ShoppingCartSourceImpl(paymentSettings, -2, userId);
            case "currentDataSource":
                return new DatasourceSourceImpl(paymentSettings, formValue, paymentControl);
            case "inputFields":
                return new StaticSourceImpl(paymentSettings, formValue, paymentControl);
        }

        // Any unmatched type string falls back to input fields, the same as "inputFields".
        return new StaticSourceImpl(paymentSettings, formValue, paymentControl);
    }
}
