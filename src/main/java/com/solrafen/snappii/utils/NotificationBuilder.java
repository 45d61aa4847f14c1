package com.solrafen.snappii.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Notifications of the app (reminders), on the app's one notification channel.
 */
public class NotificationBuilder {
    public static final String CHANNEL_ID = "com.solrafen.snappii.NOTIFICATIONS";

    public static Notification build(Context context, int iconResId, String title, String ticker, String text, Uri sound,
                                     long when, PendingIntent contentIntent, boolean autoCancel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, Utils.getLocalString("notificationsChannel", "Notifications"),
                        NotificationManager.IMPORTANCE_DEFAULT);
                if (sound != null) {
                    channel.setSound(sound, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                }
                manager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(text)
                .setWhen(when)
                .setShowWhen(true)
                .setAutoCancel(autoCancel);
        if (sound != null) {
            builder.setSound(sound);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        return builder.build();
    }
}
