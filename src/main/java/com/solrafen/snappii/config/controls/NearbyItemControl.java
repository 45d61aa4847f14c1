package com.solrafen.snappii.config.controls;

/**
 * Shows one business with its details and reviews.
 */
public class NearbyItemControl extends SnappiiButton {

    public NearbyItemControl(String controlId) {
        super(controlId);
    }
}
