/*
 * Keeps the app running as a foreground service that shows an ongoing notification and cannot be
 * bound. The static running flag is set to true once the service is in the foreground, and set
 * back to false if that start fails or when the service is destroyed. Log lines and exceptions go
 * to Crashlytics, or to logcat when the Crashlytics call throws IllegalStateException.
 */
package com.gallalix.niksgps;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DummyService extends Service {
    /**
     * Static flag that other code can read; it is true only between a successful foreground start
     * and onDestroy.
     */
    public static boolean running = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients that bind get no binder.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundCompat();
            } else {
                logMessage("__startForegroundDummy");
                // Before API 26, a bare Notification with id 1 is enough to enter the foreground.
                startForeground(1, new Notification());
                logMessage("__startForegroundDoneDummy");
            }
            running = true;
        } catch (Exception e) {
            // Any failure to start in the foreground is recorded, the flag is cleared, and the
            // service stops itself.
            logException(e);
            running = false;
            stopSelf();
        }
    }

    private void logMessage(String msg) {
        try {
            FirebaseCrashlytics.getInstance().log(msg);
        } catch (IllegalStateException e) {
            Log.d("DummyService", msg);
        }
    }

    private void logException(Exception e) {
        try {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (IllegalStateException e2) {
            Log.e("DummyService", "Exception occurred", e);
        }
    }

    private void startForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            logMessage("__startMyOwnForegroundDummy");
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            // An ongoing, high-priority notification on channel id 10002; tapping it opens
            // MainActivity through an immutable PendingIntent.
            Notification notification = new NotificationCompat.Builder(this, "10002").setOngoing(true).setSmallIcon(android.R.drawable.ic_menu_mylocation).setContentTitle("Speedometer is running").setContentText("Long press Power-Off icon (at top right corner) in the app to stop.").setStyle(new NotificationCompat.BigTextStyle().bigText("Long press Power-Off icon (at top right corner) in the app to stop.")).setContentIntent(pendingIntent).setPriority(NotificationCompat.PRIORITY_HIGH).setCategory("service").build();
            int notificationId = 101;
            try {
                // API 29 and later pass an explicit foreground service type. If that call throws,
                // it is retried without the type, and a throw from the retry reaches onCreate.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    startForeground(notificationId, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
                } else {
                    startForeground(notificationId, notification);
                }
                logMessage("__startMyOwnForegroundDoneDummy");
            } catch (Exception e) {
                logException(e);
                startForeground(notificationId, notification);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            logMessage("__stopServiceDummy");
            // STOP_FOREGROUND_REMOVE also takes down the notification.
            stopForeground(STOP_FOREGROUND_REMOVE);
            logMessage("__stopServiceDoneDummy");
        }
    }
}
