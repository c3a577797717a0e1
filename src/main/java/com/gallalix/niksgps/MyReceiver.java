package com.gallalix.niksgps;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * This is activated whenever the user's location providers are changed. It is used in
 * showing the "GPS on" notification or dismissing it based
 * on the user's current settings for that notification.
 */
public class MyReceiver extends BroadcastReceiver {
    LocationManager locationManager;
    SharedPreferences prefs;
    long previousTime;
    /**
     * This is static because each broadcast may reach a new receiver instance. The flag stops
     * repeat notifications until a GPS-off event in the background resets it.
     */
    static boolean notificationShown;

    /**
     * This simply launches the {@link NotificationIntentService} to show the "GPS on" notification.
     */
    private void showNotificationIfNeeded(Context context, Intent intent) {
        // A null action passes the filter in onReceive, but then neither helper does anything.
        if (intent.getAction() != null) {
            boolean persistentNotification = PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("notificationKey", false);
            // If "notification on GPS" is switched on and GPS is switched on by the user and
            // the app is in background and a notification hasn't already been shown, show a notification
            if (persistentNotification && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) &&
                    !MainActivity.appInForeground && !notificationShown) {
                // The flag is set before the service starts, so a second broadcast arriving
                // quickly will not start it again.
                notificationShown = true;
                this.previousTime = System.currentTimeMillis();
                prefs.edit().putLong("key_previousTime", this.previousTime).apply();
                Intent intentIntentService = new Intent(context, NotificationIntentService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From O onward this needs startForegroundService, and
                    // NotificationIntentService.onCreate must then call startForeground.
                    context.startForegroundService(intentIntentService);
                } else context.startService(intentIntentService);
            }
        }
    }

    /**
     * This dismisses the "GPS on" notification whenever the GPS is switched off.
     */
    private void cancelNotificationIfGpsOff(Context context, Intent intent) {
        // If GPS has been switched off and the application is running in the background,
        // cancel the notifications
        if (intent.getAction() != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !MainActivity.appInForeground) {
            NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            if (notificationManager != null) {
                // The reset only happens while the app is in the background. cancelAll removes
                // every notification from this app, not just the GPS one.
                notificationShown = false;
                notificationManager.cancelAll();
            }
        }
    }

    /**
     * Respond to the action "location providers changed" specifically
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only a non-null action other than PROVIDERS_CHANGED_ACTION is rejected here.
        if (intent.getAction() != null && !intent.getAction().equals(LocationManager.PROVIDERS_CHANGED_ACTION)) {
            return;
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        prefs = context.getSharedPreferences("lang", Context.MODE_PRIVATE);

        // The two helpers test opposite GPS states, so at most one of them acts per broadcast.
        showNotificationIfNeeded(context, intent);  // show notification if it's supposed to be shown
        cancelNotificationIfGpsOff(context, intent);  // cancel notification if GPS was switched off
    }
}
