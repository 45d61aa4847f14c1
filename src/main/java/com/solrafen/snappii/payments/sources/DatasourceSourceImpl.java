/*
 * Builds a one-item payment from the parent of the data source record bound to the current form.
 * The item id, total amount and description are read from record fields whose ids come from the
 * payment control. The shipping address is attached only when it is non-empty, and the total is
 * calculated after the item is added. Missing fields become empty strings, which the base class
 * parses to a zero amount.
 */
package com.solrafen.snappii.payments.sources;

import com.solrafen.snappii.config.PaymentSettings;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.payments.PaymentDetails;
import com.solrafen.snappii.payments.PaymentItem;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;

public class DatasourceSourceImpl extends PaymentSourceImpl {
    private final String TAG = DatasourceSourceImpl.class.getSimpleName();

    private SFormValue formValue;
    private PaymentControl paymentControl;

    public DatasourceSourceImpl(PaymentSettings paymentSettings, SFormValue formValue, PaymentControl paymentControl) {
        super(paymentSettings);
        this.formValue = formValue;
        this.paymentControl = paymentControl;
    }
    /**
     * Each lookup returns null when the record lacks that field, and null maps to "" so
     * getPaymentItem always gets strings. Example: amount field "12.50" with no description field
     * gives price 12.50, quantity 1 and description "".
     */
    private PaymentItem makePaymentItem(DatasourceItem datasourceItem) {
        SValue valueItemId = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, paymentControl.getItemIdField());
        SValue valueTotalAmount = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, paymentControl.getTotalAmountField());
        SValue valueDescription = DataSourceUtils.getValueFromDSByFiledId(datasourceItem, paymentControl.getDescriptionField());

        String itemId = valueItemId != null ? valueItemId.getTextValue() : "";
        String totalAmount = valueTotalAmount != null ? valueTotalAmount.getTextValue() : "";
        String description =  valueDescription != null ? valueDescription.getTextValue() : "";
        // The record carries one total, so the quantity is fixed at 1; it is passed as text and
        // parsed back by getPaymentItem.
        int quantity = 1;

        PaymentItem paymentItem = getPaymentItem(itemId, totalAmount, String.valueOf(quantity));
        paymentItem.setDescription(description);
        return paymentItem;
    }

    @Override
    public PaymentDetails getPaymentDetails(SAddressInputValue.Address shipping) throws PaymentDetails.InsufficientPaymentInfoException, PaymentDetails.WrongAddressException {
        PaymentDetails paymentDetails = new PaymentDetails(paymentSettings.getCurrency(), paymentSettings.getCurrencySymbol(), paymentSettings.isLiveMode());

        if (!shipping.isEmpty()) {
            paymentDetails.setShippingAddress(shipping);
        }
        // The item is built from the parent item of the form's record, not the record itself.
        // calculatePaymentAmount must run after the item is added, or the total would leave it
        // out.
        paymentDetails.addPaymentItem(makePaymentItem(formValue.getDatasourceItem().getParentItem()));
        paymentDetails.calculatePaymentAmount();
        return paymentDetails;
    }
}
