/*
 * Stand-in for Firebase Crashlytics (a crash-reporting service that can't be had here): a plain
 * in-memory holder of the keys and user id the app sets, written to the log, sending nothing.
 */
package com.google.firebase.crashlytics;

import java.util.LinkedHashMap;
import java.util.Map;

import timber.log.Timber;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, boolean value) {
        setCustomKey(key, String.valueOf(value));
    }

    public void setCustomKey(String key, long value) {
        setCustomKey(key, String.valueOf(value));
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
        Timber.d("Crashlytics stand-in: %s = %s", key, value);
    }

    public void setUserId(String userId) {
        this.userId = userId;
        Timber.d("Crashlytics stand-in: user %s", userId);
    }
}
