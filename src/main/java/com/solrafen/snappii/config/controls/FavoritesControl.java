package com.solrafen.snappii.config.controls;

/**
 * Lists the businesses the user marked as favorites.
 */
public class FavoritesControl extends SnappiiButton {

    public FavoritesControl(String controlId) {
        super(controlId);
    }
}
