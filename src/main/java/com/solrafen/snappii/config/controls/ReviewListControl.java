package com.solrafen.snappii.config.controls;

/**
 * Lists the reviews of a business.
 */
public class ReviewListControl extends SnappiiButton {

    public ReviewListControl() {
        super();
    }
}
