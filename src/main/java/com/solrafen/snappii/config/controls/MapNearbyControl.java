package com.solrafen.snappii.config.controls;

/**
 * Shows the listed businesses on a map.
 */
public class MapNearbyControl extends SnappiiButton {

    public MapNearbyControl(String controlId) {
        super(controlId);
    }
}
