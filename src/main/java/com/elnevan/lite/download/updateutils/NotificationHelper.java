/*
 * Shows one ongoing download notification with a progress bar, and removes it. The constructor
 * creates the low-importance "app_update" channel on Android 8.0 and later. updateProgress builds
 * the notification on its first call and re-posts it under the same id on every call after that,
 * and cancel removes it by that id.
 */
package com.elnevan.lite.download.updateutils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.elnevan.lite.R;

/**
 * The notification that shows the progress of the update download.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "app_update";
    /**
     * Because the id is fixed, each update replaces the shown notification instead of adding a
     * second one.
     */
    private static final int NOTIFICATION_ID = 1001;
    private final Context context;
    private final NotificationManager manager;
    private NotificationCompat.Builder builder;

    public NotificationHelper(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_update_channel), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
        }
    }

    public void updateProgress(int progress) {
        // The builder is kept between calls, so setOnlyAlertOnce stops the repeated progress posts
        // from alerting again.
        if (builder == null) {
            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setOngoing(true)
                    .setOnlyAlertOnce(true);
        }
        // The maximum is 100, so progress is a percent: 42 draws the bar at 42 of 100 and formats
        // the app_update_progress text with 42.
        builder.setProgress(100, progress, false)
                .setContentText(context.getString(R.string.app_update_progress, progress));
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public void cancel() {
        manager.cancel(NOTIFICATION_ID);
    }
}
