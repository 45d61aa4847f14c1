package com.solrafen.snappii.config.controls;

/**
 * A button ("ClearButton" in the config) that resets the form to its initial values.
 */
public class ResetButton extends SnappiiButton {

    public ResetButton(Control control) {
        super(control);
    }
}
