package com.solrafen.snappii.config.controls;

/**
 * A button that calls a phone number, fixed ("phoneNumber") or from a field of the shown item
 * ("phoneFieldId").
 */
public class CallButton extends SnappiiButton {

    private String phoneNumber = "";
    private String phoneFieldId = "";

    public CallButton(Control control) {
        super(control);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneFieldId() {
        return phoneFieldId;
    }

    public void setPhoneFieldId(String phoneFieldId) {
        this.phoneFieldId = phoneFieldId;
    }
}
