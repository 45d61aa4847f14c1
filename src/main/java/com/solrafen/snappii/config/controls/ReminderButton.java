package com.solrafen.snappii.config.controls;

/**
 * A button that lists and sets the user's reminders (local alarms).
 */
public class ReminderButton extends SnappiiButton {

    public ReminderButton(Control control) {
        super(control);
    }
}
