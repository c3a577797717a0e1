/*
 * Runs the floating speed overlay under Robolectric with fine location granted. It checks that the
 * speed text uses the stored unit and the digital font, that a short tap on the overlay starts the
 * main screen and stops the service, and that a drag moves the window without counting as a tap.
 * Touches are fed straight to overlayLayout as MotionEvent.obtain events, so no real window is
 * involved. Fixes come from the shadow LocationManager and reach the service only after the main
 * looper is idled. Destroying the service must leave no location listener registered.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FloatingServiceTest {
    @Test
    public void showsSpeedInStoredUnitAndTapReturnsToMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The default preferences file is the package name plus "_preferences"; commit() writes it
        // before create(), so the service reads "kts" when it starts.
        app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putString("listPrefSpeedUnit", "kts").commit();
        FloatingService service = Robolectric.buildService(FloatingService.class).create().get();

        assertEquals("fonts/digital_fonts.ttf",
                shadowOf(service.speedView.getTypeface()).getFontDescription().getFamilyName());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setSpeed(10f);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Location callbacks are posted to the main looper; without idling, the callback would not
        // have run when the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 10 m/s is about 19.4 knots, shown as 19.
        assertEquals("19", service.speedView.getText().toString());

        long now = SystemClock.uptimeMillis();
        service.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Down and up land on the same point 50 ms apart with no move between them, which the
        // overlay treats as a tap.
        service.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aDragEndingInASmallStepKeepsTheWindowAndStopReleasesTheGps() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<FloatingService> controller = Robolectric.buildService(FloatingService.class).create();
        FloatingService service = controller.get();

        long now = SystemClock.uptimeMillis();
        service.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        service.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 60, 5, 0));
        service.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, 61, 5, 0));
        // The finger travels 61 − 5 = 56 px to the right, the last move being only 1 px; no
        // activity starts and the service keeps running.
        service.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 61, 5, 0));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The full 56 px offset is what ends up stored under key_valueOfX, read against a default
        // of 0.
        assertEquals(56, service.preferences.getInt("key_valueOfX", 0));

        controller.destroy();
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }
}
