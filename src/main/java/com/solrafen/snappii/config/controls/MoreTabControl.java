package com.solrafen.snappii.config.controls;

/**
 * Lists the tabs that do not fit in the bottom navigation.
 */
public class MoreTabControl extends SnappiiButton {

    public MoreTabControl(String controlId) {
        super(controlId);
    }
}
