package com.solrafen.snappii.application;

import android.content.Context;

import com.solrafen.snappii.preferences.AppPrefs;

public class AppPrefsProvider {
    private final AppPrefs appPrefs;

    public AppPrefsProvider(Context context) {
        this.appPrefs = new AppPrefs(context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE));
    }

    public AppPrefs getAppPrefs() {
        return appPrefs;
    }
}
