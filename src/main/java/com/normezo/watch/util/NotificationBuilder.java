/*
 * Wraps channel creation, builder setup and posting of notifications. On Android O and later a
 * channel id must exist before a notification is posted on it, so createChannel should run first.
 * Below O it returns without doing anything, because channels do not exist there, while the
 * builder methods take the channel id either way.
 */
package com.normezo.watch.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Notification channels and builders for the app's notifications.
 */
public final class NotificationBuilder {
    private NotificationBuilder() {
    }

    public static void createChannel(Context context, String id, String name) {
        // The short form asks for sound and vibration, so the channel gets high importance.
        createChannel(context, id, name, true, true);
    }

    /**
     * Makes the channel on Android O and later; a channel with sound or vibration is made with
     * high importance, a silent one with low importance.
     */
    public static void createChannel(Context context, String id, String name, boolean sound, boolean vibrate) {
        if (!DeviceCompatibility.isO()) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(id, name,
                sound || vibrate ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
        if (!sound) {
            // The sound is cleared explicitly, because a new channel otherwise plays the default
            // notification sound.
            channel.setSound(null, null);
        }
        // Called for both values, so a silent request also switches vibration off explicitly.
        channel.enableVibration(vibrate);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    public static NotificationCompat.Builder buildNotification(Context context, String channelId) {
        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * Auto-cancel removes the notification once the user taps it.
     */
    public static NotificationCompat.Builder buildNotification(Context context, String channelId, String title, String text, int smallIcon) {
        return buildNotification(context, channelId)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(smallIcon)
                .setAutoCancel(true);
    }

    public static void notify(Context context, int id, Notification notification) {
        NotificationManagerCompat.from(context).notify(id, notification);
    }
}
