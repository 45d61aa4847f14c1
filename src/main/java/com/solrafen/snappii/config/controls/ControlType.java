package com.solrafen.snappii.config.controls;

/**
 * How a control is shown: as a button with an image or text, framed inside a form, in full screen
 * or not at all.
 */
public enum ControlType {
    BUTTON_IMAGE, BUTTON_TEXT, FRAME, FULL_SCREEN, INVISIBLE
}
