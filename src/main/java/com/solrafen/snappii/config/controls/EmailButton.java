package com.solrafen.snappii.config.controls;

/**
 * A button that writes an email ("emailAddress" or "emailFieldId"; "text" or "textFieldId").
 */
public class EmailButton extends SnappiiButton {

    private String emailAddress = "";
    private String emailFieldId = "";
    private String emailTextFieldId = "";
    private String emailText = "";

    public EmailButton(Control control) {
        super(control);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailFieldId() {
        return emailFieldId;
    }

    public void setEmailFieldId(String emailFieldId) {
        this.emailFieldId = emailFieldId;
    }

    public String getEmailTextFieldId() {
        return emailTextFieldId;
    }

    public void setEmailTextFieldId(String emailTextFieldId) {
        this.emailTextFieldId = emailTextFieldId;
    }

    public String getEmailText() {
        return emailText;
    }

    public void setEmailText(String emailText) {
        this.emailText = emailText;
    }
}
