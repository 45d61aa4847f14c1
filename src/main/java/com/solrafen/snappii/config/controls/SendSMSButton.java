package com.solrafen.snappii.config.controls;

/**
 * A button that writes a text message ("text", "textFieldId") to a phone number ("phoneNumber",
 * "phoneFieldId").
 */
public class SendSMSButton extends SnappiiButton {

    private String phoneNumber = "";
    private String phoneFieldId = "";
    private String messageText = "";
    private String messageTextFieldId = "";

    public SendSMSButton(Control control) {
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

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getMessageTextFieldId() {
        return messageTextFieldId;
    }

    public void setMessageTextFieldId(String messageTextFieldId) {
        this.messageTextFieldId = messageTextFieldId;
    }
}
