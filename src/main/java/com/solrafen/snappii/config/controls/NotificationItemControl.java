package com.solrafen.snappii.config.controls;

/**
 * Shows one deal.
 */
public class NotificationItemControl extends SnappiiButton {

    public NotificationItemControl(String controlId) {
        super(controlId);
    }
}
