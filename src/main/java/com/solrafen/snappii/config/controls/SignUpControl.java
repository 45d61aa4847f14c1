package com.solrafen.snappii.config.controls;

/**
 * A sign-up form (SignupFormTab/SignupFormButton): it registers a user and logs in.
 */
public class SignUpControl extends LoginControl {

    public SignUpControl(Control control) {
        super(control);
    }
}
