/*
 * Drives the service through Robolectric's ServiceController and inspects it through its
 * ShadowService. One test lets create() reach the foreground state, checks the notification it
 * posted and then destroys the service. The other makes startForeground throw and checks that the
 * service stops itself. Both read the static DummyService.running flag, which is shared by every
 * instance, so each assertion on it reflects the last create or destroy.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class DummyServiceTest {
    @Test
    public void runsInForegroundOnBackgroundChannelUntilDestroyed() {
        // Only create() is called, so the foreground notification checked below has to be posted
        // from onCreate, since onStartCommand never runs here.
        ServiceController<DummyService> controller = Robolectric.buildService(DummyService.class).create();
        ShadowService service = shadowOf(controller.get());
        assertTrue(DummyService.running);
        assertEquals(101, service.getLastForegroundNotificationId());
        Notification notification = service.getLastForegroundNotification();
        assertEquals("10002", notification.getChannelId());
        assertEquals("Speedometer is running", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        controller.destroy();
        assertFalse(DummyService.running);
        assertTrue(service.isForegroundStopped());
    }

    @Test
    public void isNotRunningWhenForegroundStateIsRefused() {
        ServiceController<DummyService> controller = Robolectric.buildService(DummyService.class);
        // The exception is armed on the shadow before create(), so it is thrown from inside
        // onCreate's startForeground call.
        shadowOf(controller.get()).setThrowInStartForeground(new ForegroundServiceStartNotAllowedException("in background"));
        controller.create();
        assertFalse(DummyService.running);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
