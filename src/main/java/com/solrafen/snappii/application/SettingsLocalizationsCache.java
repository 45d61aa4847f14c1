package com.solrafen.snappii.application;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Localized texts stored in shared preferences, one entry a key.
 */
public class SettingsLocalizationsCache {
    private final SharedPreferences preferences;

    public SettingsLocalizationsCache(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public Map<String, String> load() {
        Map<String, String> result = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                result.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return result;
    }

    public void store(Map<String, String> strings) {
        SharedPreferences.Editor editor = preferences.edit().clear();
        for (Map.Entry<String, String> entry : strings.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }
}
