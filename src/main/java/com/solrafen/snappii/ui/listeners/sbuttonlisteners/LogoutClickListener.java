package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.content.Context;

import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.utils.LoginUtils;

/**
 * Logs the user out, after a confirmation when the button asks for one.
 */
public class LogoutClickListener implements Executor {

    private final LogoutButton button;
    private final Context context;

    public LogoutClickListener(LogoutButton button, Context context) {
        this.button = button;
        this.context = context;
    }

    @Override
    public void execute() {
        if (button.isNeedConfirmation()) {
            LoginUtils.logoutConfirmation((Activity) context);
        } else {
            LoginUtils.logout();
        }
    }
}
