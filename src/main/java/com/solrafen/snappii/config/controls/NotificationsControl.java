package com.solrafen.snappii.config.controls;

/**
 * Lists the app's deals (server notifications).
 */
public class NotificationsControl extends SnappiiButton {

    public NotificationsControl(String controlId) {
        super(controlId);
    }
}
