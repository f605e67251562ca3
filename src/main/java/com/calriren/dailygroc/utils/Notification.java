/*
 * Wraps NotificationManager so a caller passes only title, message, tap action and an optional
 * picture. It creates the channel on Android 8+ if it is missing, picks a big-picture or big-text
 * style, and posts with a fresh id from a process-wide counter.
 */
package com.calriren.dailygroc.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calriren.dailygroc.R;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Posts a push message as a system notification; each one gets its own id, so none replaces another.
 */
public class Notification {

    /**
     * Channels are keyed by this id on API 26+, so a different id makes a new channel, and the
     * user's settings for the old one no longer apply.
     */
    private static final String CHANNEL_ID = "dailygroc_general";
    /**
     * Seeded from the current time in seconds modulo 1,000,000, so ids after a process restart
     * start elsewhere; for example 12,345,678 s seeds 345,678.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 1000000));

    private final Context context;

    public Notification(Context context) {
        this.context = context;
    }

    /**
     * isOngoing: the notification cannot be swiped away (every caller passes false). A non-null
     * image is shown expanded (big picture).
     */
    public void showNotification(String title, String message, boolean isOngoing, PendingIntent contentIntent, Bitmap image) {
        final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a manager nothing is posted and the call returns quietly.
        if (manager == null) {
            return;
        }
        // The channel is created only on the first call; later calls find it and skip creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setOngoing(isOngoing)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setContentIntent(contentIntent);
        if (image != null) {
            builder.setLargeIcon(image)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image).setSummaryText(message));
        } else {
            // Big text lets a long message expand instead of being cut to one line.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        // incrementAndGet is atomic, so concurrent pushes still get different ids.
        manager.notify(NEXT_ID.incrementAndGet(), builder.build());
    }
}
