package com.solrafen.snappii.config.controls;

/**
 * A button that sends a password reset for the email entered in the form.
 */
public class ForgotPasswordButton extends SnappiiButton {

    public ForgotPasswordButton(Control control) {
        super(control);
    }
}
