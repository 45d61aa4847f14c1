package com.solrafen.snappii.config.controls;

/**
 * A button ("Clear" in the config) that empties the form's inputs.
 */
public class ClearButton extends SnappiiButton {

    public ClearButton(Control control) {
        super(control);
    }
}
