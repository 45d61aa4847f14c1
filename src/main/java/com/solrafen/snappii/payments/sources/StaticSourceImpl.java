/*
 * Builds one payment item from the form's own input values. Nested form values are first flattened
 * into a single list. The item id, total amount and description are then picked by matching each
 * value's control id against field ids configured in the payment control. Quantity is always 1,
 * shipping is attached only when non-empty, and the total is calculated after the item is added.
 */
package com.solrafen.snappii.payments.sources;

import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.payments.PaymentDetails;
import com.solrafen.snappii.payments.PaymentItem;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StaticSourceImpl extends PaymentSourceImpl {
    private final String TAG = StaticSourceImpl.class.getSimpleName();


    private SFormValue formValue;
    private PaymentControl paymentControl;

    public StaticSourceImpl(PaymentSettings paymentSettings, SFormValue formValue, PaymentControl paymentControl) {
        super(paymentSettings);
        this.formValue = formValue;
        this.paymentControl = paymentControl;
    }

    /**
     * This is a depth-first flattening that replaces each nested SFormValue with its leaf values
     * and keeps their order. Example: [a, form[b, c], d] becomes [a, b, c, d]. Null elements fail
     * the instanceof check, so they are kept and later skipped by makePaymentItem.
     */
    private ArrayList getAllValues(List values) {
        ArrayList<SValue> allValues = new ArrayList<>();

        Iterator iter = values.iterator();
        while (iter.hasNext()) {
            SValue value = (SValue) iter.next();
            if (value instanceof SFormValue) {
                allValues.addAll(getAllValues(((SFormValue) value).getValues()));
            } else {
                allValues.add(value);
            }
        }
         return allValues;
    }

    @Override
    public PaymentDetails getPaymentDetails(SAddressInputValue.Address shipping) throws PaymentDetails.InsufficientPaymentInfoException, PaymentDetails.WrongAddressException {
        PaymentDetails paymentDetails = new PaymentDetails(paymentSettings.getCurrency(), paymentSettings.getCurrencySymbol(), paymentSettings.isLiveMode());

        if (!shipping.isEmpty()) {
            paymentDetails.setShippingAddress(shipping);
        }

        ArrayList<SValue> allValues = getAllValues(formValue.getValues());
        paymentDetails.addPaymentItem(makePaymentItem(allValues));
        paymentDetails.calculatePaymentAmount();
        return paymentDetails;
    }

    /**
     * Defaults are id "", amount "0" and description "" for fields that no value matches. If
     * several values match one field, the last one wins. Example: a single value from control
     * "price" with total field "price" and text "5" gives price 5 and quantity 1.
     */
    protected PaymentItem makePaymentItem(List allValues) {
        String itemId = "";
        String totalAmount = String.valueOf(0);
        // Staticly set
        String quantity = String.valueOf(1);
        String description = "";

        Iterator iter = allValues.iterator();
        while (iter.hasNext()) {
            SValue value =  (SValue) iter.next();
            if (value == null) {
                continue;
            }
            String controlId = value.getControlId();
            // The configured id is compared against the control id, so a null control id simply
            // matches nothing. The else-if chain means a value fills at most one field, tried in
            // the order id, amount, description.
            if (paymentControl.getItemIdField().equals(controlId)) {
                itemId = value.getTextValue();
            } else if (paymentControl.getTotalAmountField().equals(controlId)) {
                totalAmount = value.getTextValue();
            } else if (paymentControl.getDescriptionField().equals(controlId)) {
                description = value.getTextValue();
            }
        }

        PaymentItem paymentItem = super.getPaymentItem(itemId, totalAmount, quantity);
        paymentItem.setDescription(description);
        return paymentItem;
    }
}
