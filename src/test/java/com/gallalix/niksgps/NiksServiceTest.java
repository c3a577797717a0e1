/*
 * Robolectric tests of NiksService's start-up. The first test registers a local receiver for
 * LOCATION_BROADCAST, creates the service, feeds it two fixes and expects just one broadcast,
 * carrying "connected" under gps_connection; destroying the service must then leave no location
 * listeners registered. The second test replaces the location manager's shadow with NoGps, whose
 * four-argument requestLocationUpdates throws IllegalArgumentException as if there were no GPS
 * provider. Creating the service must then show a toast about the missing GPS hardware. Both tests
 * grant fine location first, because the service requests updates as soon as it is created.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NiksServiceTest {
    @Test
    public void firstFixOnlySendsConnectedBroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        List<Intent> received = new ArrayList<>();
        // Collects every intent the service sends through LocalBroadcastManager, so the size check
        // below also sees any extra broadcasts.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(NiksService.LOCATION_BROADCAST));
        // Only create() is run; the service registers for location updates at that point, so the
        // fixes below reach it.
        ServiceController<NiksService> service = Robolectric.buildService(NiksService.class).create();

        ShadowLocationManager locationManager = shadowOf(app.getSystemService(LocationManager.class));
        locationManager.simulateLocation(fix(1000));
        locationManager.simulateLocation(fix(2000));
        shadowOf(Looper.getMainLooper()).idle();

        // Two fixes give one broadcast: only the first, the one that connects, is broadcast.
        assertEquals(1, received.size());
        assertEquals("connected", received.get(0).getStringExtra("gps_connection"));
        service.destroy();
        // destroy() must remove the service's listener, leaving the shadow's listener list empty.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());
    }

    /** A device without GPS hardware: the location manager has no GPS provider. */
    @Implements(LocationManager.class)
    public static class NoGps extends ShadowLocationManager {
        @Implementation
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            // Only this four-argument overload is replaced; the exception's message names the
            // missing provider.
            throw new IllegalArgumentException("provider doesn't exist: " + provider);
        }
    }

    @Test
    @Config(shadows = NoGps.class)
    public void withoutGpsHardwareTheUserIsWarned() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildService(NiksService.class).create();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("absence of GPS hardware"));
    }

    /**
     * A bare GPS fix with only position and time set; the two tests above differ only in time,
     * 1000 and 2000 ms.
     */
    private static Location fix(long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setTime(time);
        return location;
    }
}
