package com.solrafen.snappii.navigation;

import android.app.Activity;

/**
 * Shows the forms opened from the settings (e.g. a custom login form) in the settings screen.
 */
public class SettingsDispatcher extends AppDispatcher {
    public SettingsDispatcher(Activity activity, int containerId) {
        super(activity, containerId);
    }

    @Override
    protected boolean isAddToBackStack() {
        return true;
    }
}
