package com.solrafen.snappii.config.controls;

/**
 * A button that deletes the logged-in user's account.
 */
public class RemoveAccountButton extends SnappiiButton {

    public RemoveAccountButton(Control control) {
        super(control);
    }
}
