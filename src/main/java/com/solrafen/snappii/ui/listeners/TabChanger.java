package com.solrafen.snappii.ui.listeners;

import android.app.Activity;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$ChangeTab;
import com.solrafen.snappii.config.Config;

import org.greenrobot.eventbus.EventBus;

/**
 * Switches the app to a tab. Without the main activity at hand (e.g. from the "more" tab's list)
 * the change is posted to it.
 */
public class TabChanger {
    /**
     * @return true when the tab is shown (or the change was posted)
     */
    public boolean changeTab(String tabId, Activity activity) {
        if (activity == null) {
            EventBus.getDefault().postSticky(new BusMessages$ChangeTab(tabId));
            return true;
        }
        Config config = SnappiiApplication.getConfig();
        if (config == null || config.getControlById(tabId) == null) {
            return false;
        }
        SnappiiApplication.getFormManager().changeTab(tabId);
        return true;
    }
}
