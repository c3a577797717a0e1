/*
 * Feeds CompassActivity synthetic rotation-vector events and accuracy changes through the shadow
 * sensor manager. It checks the heading text, the needle's rotation animation, the vibration on
 * high accuracy, the listener being released on pause, and the demo video intent. Each test adds
 * the rotation sensor before building the activity, so the sensor is present when the activity
 * starts. The demo is tried first with the YouTube app's package, then with only a generic viewer
 * able to open the link.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Created per test instance; start adds it to the shadow manager so the activity finds a
     * rotation vector sensor.
     */
    private final Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);

    private CompassActivity start() {
        shadowOf(sensors).addSensor(rotation);
        return Robolectric.buildActivity(CompassActivity.class).setup().get();
    }

    @Test
    public void needleAndHeadingFollowTheRotationVector() {
        CompassActivity compass = start();
        // rotation of -90 degrees about z: the phone points east
        float s = (float) Math.sqrt(0.5);
        // A rotation by θ about z is the quaternion (0, 0, sin(θ/2), cos(θ/2)); θ = -90° gives
        // -√0.5 and √0.5, the values sent here.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(rotation).setValues(new float[]{0, 0, -s, s}).setTimestamp(1).build());
        // That event reads as a heading of 90°, the phone pointing east.
        assertEquals(compass.getString(R.string.headingext) + " : 90°",
                ((TextView) compass.findViewById(R.id.heading_text)).getText().toString());

        Animation turn = compass.findViewById(R.id.compass_needle).getAnimation();
        // The animation is initialised and started at 0, then sampled at 1000 ms and read as its
        // final frame.
        turn.initialize(100, 100, 100, 100);
        turn.setStartTime(0);
        Transformation end = new Transformation();
        turn.getTransformation(1000, end);
        float[] m = new float[9];
        end.getMatrix().getValues(m);
        // The turn angle is atan2(skewY, scaleX); the needle ends at -90°, opposite to the
        // heading, within half a degree.
        assertEquals(-90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), 0.5);

        compass.findViewById(R.id.showDemo).performClick();
        Intent demo = shadowOf(compass).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=R1hDZUb_1ec", demo.getDataString());
        assertEquals("com.google.android.youtube", demo.getPackage());
    }

    @Test
    public void accuracyTextVibratesOnHighAndPauseStopsTheSensor() {
        CompassActivity compass = start();
        TextView status = compass.findViewById(R.id.status_text);
        // onAccuracyChanged is called directly, so the status text is checked without any sensor
        // event.
        compass.onAccuracyChanged(rotation, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(compass.getString(R.string.accuracy_low), status.getText().toString());
        compass.onAccuracyChanged(rotation, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        assertEquals(compass.getString(R.string.accuracy_high), status.getText().toString());
        // A high accuracy reading also vibrates, for 350 ms.
        assertEquals(350, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        compass.onPause();
        // After onPause the activity is no longer among the manager's listeners.
        assertFalse(shadowOf(sensors).hasListener(compass));
    }

    @Test
    public void demoFallsBackToAnyViewerWithoutYouTube() {
        CompassActivity compass = start();
        // checkActivities(true) makes startActivity require a matching activity, so the intent
        // aimed at the YouTube package finds none and the fallback runs.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        android.content.pm.ResolveInfo viewer = new android.content.pm.ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "org.example.browser";
        viewer.activityInfo.name = "Browser";
        Intent plain = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.youtube.com/watch?v=R1hDZUb_1ec"));
        // Only the plain view intent resolves, to the fake viewer registered here.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(plain, viewer);
        compass.showDemo(null);
        Intent demo = shadowOf(compass).getNextStartedActivity();
        // The fallback intent names no package, so any viewer may open the link.
        assertEquals(null, demo.getPackage());
        assertTrue(demo.getDataString().contains("youtube.com"));
    }
}
