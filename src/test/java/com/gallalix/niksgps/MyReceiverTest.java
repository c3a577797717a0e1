/*
 * Robolectric tests of MyReceiver's answer to a location-provider change while the app is in the
 * background. Before each test the receiver's notificationShown flag is cleared, MainActivity is
 * marked as not in the foreground and the GPS provider is enabled. The test then sends
 * PROVIDERS_CHANGED_ACTION and runs the main looper. With notificationKey on, the receiver starts
 * NotificationIntentService exactly once; the test builds that service and calls onHandleIntent
 * with the same intent to see the notification it posts. With notificationKey off, no service is
 * started.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void gpsSwitchedOnInBackground() {
        // A static flag that survives between tests, so it is cleared before each one.
        MyReceiver.notificationShown = false;
        MainActivity.appInForeground = false;
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void gpsOnPostsNotificationThatOpensMainActivityFromNotification() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificationKey", true).commit();
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Idling the main looper delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();

        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationIntentService.class.getName(), start.getComponent().getClassName());
        // A second started service would show up here, so this asserts that only one was started.
        assertNull(shadowOf(app).getNextStartedService());
        NotificationIntentService service = Robolectric.buildIntentService(NotificationIntentService.class, start)
                .create().get();
        // An IntentService's worker is not run by Robolectric, so onHandleIntent is called
        // directly with the started intent.
        service.onHandleIntent(start);

        // The notification is posted with id 0 on channel "FooChannelId".
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("FooChannelId", notification.getChannelId());
        assertEquals(app.getString(R.string.gps_on), notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent opens MainActivity with fromNotification set to true.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("fromNotification", false));
    }

    @Test
    public void nothingIsPostedWhenTheUserTurnedTheNotificationOff() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notificationKey", false).commit();
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
