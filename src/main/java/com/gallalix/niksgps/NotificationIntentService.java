package com.gallalix.niksgps;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * This is used to show a "GPS on" notification in the status bar which indicates that
 * this user's gps is on. Then launches the main activity when the user clicks this notification
 */
public class NotificationIntentService extends IntentService {

    /**
     * Hardcoded channel id which is the key to creating a notification channel for Android O
     */
    final String FOO_CHANNEL_ID = "FooChannelId";

    /**
     * Names the worker thread of this service
     */
    public NotificationIntentService() {
        // This names the worker thread that runs onHandleIntent.
        super("NotificationIntentService");
    }

    /**
     * Start this service in the foreground with an empty notification so that
     * it may show the "GPS on" notification.
     */
    @Override
    public void onCreate() {  // Create an empty foreground notification
        super.onCreate();
        // MyReceiver starts this with startForegroundService from O onward, so startForeground
        // must be called promptly here. Below O, plain startService needs no foreground call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(FOO_CHANNEL_ID, "GPS on Notification",
                    NotificationManager.IMPORTANCE_LOW);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
            // Id 1 differs from the id 0 used in showNotification, so neither notification
            // replaces the other.
            startForeground(1, new NotificationCompat.Builder(this, FOO_CHANNEL_ID)
                    .setContentTitle("").build());
        }
    }

    /**
     * Create a notification that acts as a visual indicator that the user's gps is switched on.
     * Clicking this notification also launches the main activity for the user to work with the gps.
     */
    private void showNotification() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("fromNotification", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The immutable flag means the target intent, with its "fromNotification" extra, cannot be
        // altered by whoever fires it.
        int pendingFlag = PendingIntent.FLAG_IMMUTABLE;

        // Because the request code is 0 and no update flag is set, a matching existing
        // PendingIntent is reused with its original extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingFlag);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FOO_CHANNEL_ID)
                        .setSmallIcon(R.drawable.gpsoff).setContentText(getString(R.string.gps_on))
                        .setLights(Color.BLUE, 1000, 5000)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);  // specifies click behavior

        // notification channel must be created for Android O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This uses the same id as the channel made in onCreate but a different name.
            // Re-creating it updates only the name, not the importance.
            NotificationChannel notificationChannel = new NotificationChannel(FOO_CHANNEL_ID, "GPS on notification",
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            builder.setChannelId(FOO_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Id 0 replaces any earlier GPS notification. MyReceiver's cancelAll removes it when GPS
        // goes off in the background.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Shows the "GPS on" notification, the one that indicates that the user's gps is switched on.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on the worker thread, and the service stops itself once it returns.
        showNotification();
    }
}
