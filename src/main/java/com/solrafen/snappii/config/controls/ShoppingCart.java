package com.solrafen.snappii.config.controls;

/**
 * The user's shopping cart ("ShoppingCartControl"): the items added by add-to-cart buttons; with
 * "showPayButton" its pay button opens the payment form ("paymentFormCtrlId", else a standard one).
 */
public class ShoppingCart extends AdvancedControlBase implements AdvancedList {

    private boolean showPayButton;
    private String paymentFormCtrlId;

    public ShoppingCart(Control control) {
        super(control);
    }

    public boolean isShowPayButton() {
        return showPayButton;
    }

    public void setShowPayButton(boolean showPayButton) {
        this.showPayButton = showPayButton;
    }

    public String getPaymentFormCtrlId() {
        return paymentFormCtrlId;
    }

    public void setPaymentFormCtrlId(String paymentFormCtrlId) {
        this.paymentFormCtrlId = paymentFormCtrlId;
    }
}
