package com.solrafen.snappii.application;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationManagerCompat;

import timber.log.Timber;

/**
 * Push notifications of the app. This build has no push service (no cloud messaging library), so
 * registering only remembers for which app the device wants pushes; the local notifications of
 * submissions and alarms need just the user's permission, which isSupportPushNotifications reads.
 */
public class NotificationSupport {
    private static final String REGISTERED_APP_ID = "registeredAppId";

    private final Context context;

    public NotificationSupport(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("notifications", Context.MODE_PRIVATE);
    }

    public boolean isSupportPushNotifications() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void register(Context context, String appId) {
        Timber.i("Register for notifications of app %s", appId);
        getPreferences(context).edit().putString(REGISTERED_APP_ID, appId).apply();
    }

    public void unregister(Context context, String senderId) {
        Timber.i("Unregister notifications, sender %s", senderId);
        getPreferences(context).edit().remove(REGISTERED_APP_ID).apply();
    }
}
