package com.solrafen.snappii.config.controls;

/**
 * Lists the businesses of one nearby category.
 */
public class NearbyBusinessListControl extends SnappiiButton {

    public NearbyBusinessListControl(String controlId) {
        super(controlId);
    }
}
