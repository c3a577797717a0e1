package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTripTest {
    private MainActivity activity;
    private ShadowLocationManager gps;

    @Before
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("lang", 0).edit().putInt("key_running", 3).commit();
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("listPrefSpeedUnit", "km/h").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        gps = shadowOf(activity.getSystemService(LocationManager.class));
        ShadowLooper.idleMainLooper();
    }

    private void fix(double lat, double lng, float speed) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAltitude(100);
        l.setAccuracy(5);
        l.setSpeed(speed);
        l.setBearing(90);
        l.setTime(System.currentTimeMillis());
        gps.simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void explore() {
        System.out.println("menu=" + activity.optionsMenu + " listeners=" + gps.getLocationUpdateListeners());
        fix(52.5, 13.4, 10);
        System.out.println("avgLeft=" + text(R.id.avgLabelLeft) + " start=" + text(R.id.startButton) + " flag=" + activity.connectedFlag);
        activity.findViewById(R.id.startButton).performClick();
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 5; i++) {
            fix(52.5 + i * 0.001, 13.4, 10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        for (int id : new int[]{R.id.mainSpeedView, R.id.avgSpeedLabel, R.id.avgLabel, R.id.maxSpeedLabel, R.id.timerView, R.id.elapsedLabel, R.id.altitudeView, R.id.distanceLabel, R.id.countdownView, R.id.gpsLabel, R.id.errorLabel, R.id.avgLabelLeft})
            System.out.println(activity.getResources().getResourceEntryName(id) + "=" + text(id));
    }
}
