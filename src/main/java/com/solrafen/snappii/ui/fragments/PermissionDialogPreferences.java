/*
 * Records in a private preference file whether the contacts and notifications permission dialogs
 * have been shown. Each flag reads false until it is set. Instances hold no state; every call goes
 * through the static getSharedPreferences.
 */
package com.solrafen.snappii.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrafen.snappii.SnappiiApplication;

public class PermissionDialogPreferences {
    public static SharedPreferences getSharedPreferences() {
        return SnappiiApplication.getContext().getSharedPreferences("pref_permission", Context.MODE_PRIVATE);
    }

    public boolean getPermissonContactsDialogShown() {
        return getSharedPreferences().getBoolean("permission_contacts", false);
    }

    public boolean getPermissonNotificationsDialogShown() {
        return getSharedPreferences().getBoolean("permission_notifications", false);
    }

    public void setPermissonContactsDialogShown(boolean value) {
        // apply writes to disk in the background, and later reads in the same process see the new
        // value at once.
        getSharedPreferences().edit().putBoolean("permission_contacts", value).apply();
    }

    public void setPermissonNotificationsDialogShown(boolean value) {
        getSharedPreferences().edit().putBoolean("permission_notifications", value).apply();
    }
}
