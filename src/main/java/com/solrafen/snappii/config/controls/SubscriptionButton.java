package com.solrafen.snappii.config.controls;

/**
 * A button that buys the Google Play product "googlePlayProductId".
 */
public class SubscriptionButton extends SnappiiButton {

    private String productId = "";

    public SubscriptionButton(Control control) {
        super(control);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
