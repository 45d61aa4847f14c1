package com.solrafen.snappii.config.controls;

/**
 * A button that goes to another tab or form of the app ("navigationPath": {"controlId"}).
 */
public class NavigationButton extends SnappiiButton {

    private String referControlId = "";

    public NavigationButton(Control control) {
        super(control);
    }

    public String getReferControlId() {
        return referControlId;
    }

    public void setReferControlId(String referControlId) {
        this.referControlId = referControlId;
    }
}
