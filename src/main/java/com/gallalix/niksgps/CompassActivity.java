/*
 * Compass screen. It reads the rotation-vector sensor while resumed, turns each reading into a
 * heading from 0 to 360 degrees, and rotates a needle image to match. Sensor accuracy changes
 * update a status line, and reaching high accuracy can vibrate the phone if a saved preference
 * allows it. The back button and the toolbar home button both finish the screen with a slide
 * transition. Registering in onResume and unregistering in onPause limits sensor updates to when
 * the screen is in front.
 */
package com.gallalix.niksgps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import app.dialog.StatusBarColors;

import java.util.Objects;

public class CompassActivity extends AppCompatActivity implements SensorEventListener {
    /**
     * The needle's last target angle, which the next animation starts from so the rotations join
     * up.
     */
    private float currentDegrees = 0.0f;
    private ImageView compassImage;
    private SensorManager sensorManager;
    TextView headingText;
    TextView statusText;
    boolean vibrateEnabled;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Maps each accuracy level to a status string. Any value other than the four listed leaves
        // the text as it is. Only high accuracy can vibrate.
        if (accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE) {
            if (accuracy != SensorManager.SENSOR_STATUS_ACCURACY_LOW) {
                if (accuracy != SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM) {
                    if (accuracy != SensorManager.SENSOR_STATUS_ACCURACY_HIGH) {
                        return;
                    }
                    this.statusText.setText(getString(R.string.accuracy_high));
                    if (this.vibrateEnabled) {
                        ((Vibrator) getSystemService("vibrator")).vibrate(350L);
                        return;
                    }
                    return;
                }
                this.statusText.setText(getString(R.string.accuracy_medium));
                return;
            }
            this.statusText.setText(getString(R.string.accuracy_low));
            return;
        }
        this.statusText.setText(getString(R.string.accuracy_undetectable));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the screen show over the lock screen, turn the display on, and stay awake while it
        // is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_compass);
        setSupportActionBar(findViewById(R.id.toolbar));
        StatusBarColors.setBarColorFromHex(getWindow(), "#834BD9");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7b4ed1")));
        }
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        this.compassImage = findViewById(R.id.compass_needle);
        this.headingText = findViewById(R.id.heading_text);
        this.statusText = findViewById(R.id.status_text);
        try {
            this.sensorManager = (SensorManager) getSystemService("sensor");
            // requireNonNull throws when the device has no rotation-vector sensor. The catch turns
            // that, or a null sensorManager, into a toast instead of a crash.
            Objects.requireNonNull(this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));
        } catch (Exception ex) {
            Toast.makeText(this, "Your device doesn't support Compass sensor", Toast.LENGTH_LONG).show();
        }
        this.statusText.setText(getString(R.string.accuracy_undetectable));
        SharedPreferences prefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        // Defaults to true when the key has never been saved.
        this.vibrateEnabled = prefs.getBoolean("checkBoxCompassVibrate", true);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                CompassActivity.this.finish();
                CompassActivity.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Sends the home button through the back dispatcher, so it uses the same
            // finish-and-slide path as the back key.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.sensorManager.unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_GAME gives frequent updates so the needle moves smoothly.
        this.sensorManager.registerListener(this, this.sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            float[] rotationMatrix = new float[9];
            float[] orientation = new float[3];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.getOrientation(rotationMatrix, orientation);
            float degree = (float) Math.toDegrees(orientation[0]);
            // The azimuth from getOrientation runs from -180 to 180 degrees, so adding 360 to a
            // negative value maps it into 0 to 360. Example: -90 becomes 270.
            if (degree < 0.0f) {
                degree += 360.0f;
            }
            int rdeg = Math.round(degree);
            this.headingText.setText(getString(R.string.headingext) + " : " + rdeg + "°");
            // The needle turns by the negative heading so that north stays fixed while the phone
            // turns. Example: a heading of 90 rotates the image to -90.
            float f = -rdeg;
            RotateAnimation ra = new RotateAnimation(this.currentDegrees, f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(210L);
            // fillAfter keeps the final angle after the 210 ms animation, because the view's own
            // rotation is never changed.
            ra.setFillAfter(true);
            this.compassImage.startAnimation(ra);
            this.currentDegrees = f;
        }
    }

    public void showDemo(View view) {
        String demoLink = "https://www.youtube.com/watch?v=R1hDZUb_1ec";
        String ytPackage = "com.google.android.youtube";
        // Three fallbacks: first a view intent tied to one app package, then a plain view intent,
        // then a plain-text share chooser with the link. The error is logged only when the first
        // attempt fails.
        Intent youtubeIntent = new Intent("android.intent.action.VIEW", Uri.parse(demoLink));
        youtubeIntent.setPackage(ytPackage);
        try {
            startActivity(youtubeIntent);
        } catch (Exception e) {
            try {
                startActivity(new Intent("android.intent.action.VIEW", Uri.parse(demoLink)));
            } catch (Exception e2) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.SUBJECT", "MAPLE APPS");
                intent.putExtra("android.intent.extra.TEXT", demoLink);
                startActivity(Intent.createChooser(intent, getString(R.string.choose_a_Sharing_method)));
            }
            Log.e("AppTag", "showDemo: " + e);
        }
    }
}
