package com.quatatec.screensync;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Builds the notification the screen-recording services show while they run in the foreground.
 */
public class Notifications {
    private static final String CHANNEL_ID = "screen_cast_recording";

    private final Context context;

    public Notifications(Context context) {
        this.context = context;
    }

    /**
     * Creates the recording channel (creating it again changes nothing) and the notification on it.
     */
    public Notification recording() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Screen casting", NotificationManager.IMPORTANCE_LOW));
        return new Notification.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle("Screen casting")
                .setOngoing(true)
                .build();
    }
}
