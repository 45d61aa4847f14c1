package com.solrafen.snappii.config.controls;

/**
 * A button that opens the app's sign-up form.
 */
public class SignupButton extends SnappiiButton {

    public SignupButton(Control control) {
        super(control);
    }
}
