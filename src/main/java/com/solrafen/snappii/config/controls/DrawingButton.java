package com.solrafen.snappii.config.controls;

/**
 * Opens a drawing pad.
 */
public class DrawingButton extends SnappiiButton {

    public DrawingButton(String controlId) {
        super(controlId);
    }
}
