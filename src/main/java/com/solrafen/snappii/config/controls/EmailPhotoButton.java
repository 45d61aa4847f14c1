package com.solrafen.snappii.config.controls;

/**
 * A button that takes or picks a photo and emails it ("emailAddress", "subject").
 */
public class EmailPhotoButton extends SnappiiButton {

    private String emailAddress = "";
    private String subject = "";

    public EmailPhotoButton(Control control) {
        super(control);
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
