/*
 * A static helper that posts a high-priority, auto-cancelling notification. It uses the app's
 * icon, a title, text, an optional indeterminate progress bar, an optional tap intent and a group
 * key. It replaces any notification already posted under the same id.
 */
package com.talvato.android.quinoa.lib.notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;

import com.talvato.android.quinoa.lib.QuinoaContext;

public final class NotificationHelper {
    private NotificationHelper() {

    }

    public static void showNotification(final QuinoaContext quinoaContext, final int id, final String title,
                                        final String description, final boolean showIndeterminateProgress,
                                        final PendingIntent pendingIntent, final String groupId) {
        final NotificationCompat.Builder notificationBuilder = quinoaContext.createNotificationBuilder();
        final NotificationManager notificationManager = (NotificationManager) quinoaContext
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Uses the application's own icon resource from ApplicationInfo as the small icon.
        notificationBuilder.setSmallIcon(quinoaContext.getApplicationInfo().icon);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(description);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setColor(Color.WHITE);

        if (showIndeterminateProgress) {
            // Zero max and progress with indeterminate set show an animated bar rather than a
            // percentage.
            notificationBuilder.setProgress(0, 0, true);
        }

        // Without a content intent, tapping the notification launches nothing; the shorter
        // overload always takes this path.
        if (pendingIntent != null) {
            notificationBuilder.setContentIntent(pendingIntent);
        }

        notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        notificationBuilder.setGroup(groupId);

        // Posting with an id already in use replaces that notification instead of adding a new
        // one.
        notificationManager.notify(id, notificationBuilder.build());
    }

    public static void showNotification(final QuinoaContext quinoaContext, final int id, final String title, final String description,
                                        final boolean showIndeterminateProgress, final String groupId) {
        // Delegates with a null PendingIntent, so the notification has no tap action.
        showNotification(quinoaContext, id, title, description, showIndeterminateProgress, null, groupId);
    }
}
