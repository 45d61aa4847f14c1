package com.solrafen.snappii.config.controls;

/**
 * A button or tab that opens a page of its own controls ("controls", or "controlPages" with
 * "pagination":1).
 */
public class CustomButton extends SnappiiButton implements AvailableForSubscribers {

    private boolean availableForSubscribersOnly;

    public CustomButton(Control control) {
        super(control);
    }

    @Override
    public boolean isAvailableForSubscribersOnly() {
        return availableForSubscribersOnly;
    }

    public void setAvailableForSubscribersOnly(boolean availableForSubscribersOnly) {
        this.availableForSubscribersOnly = availableForSubscribersOnly;
    }
}
