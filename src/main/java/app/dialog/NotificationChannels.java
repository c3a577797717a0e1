/*
 * Builds a NotificationChannel from an id, display name and importance level in one static call.
 */
package app.dialog;

import android.app.NotificationChannel;

public abstract class NotificationChannels {
    public static NotificationChannel createChannel(String channelId, CharSequence channelName, int importance) {
        return new NotificationChannel(channelId, channelName, importance);
    }
}
