/*
 * Runs a foreground service that shows a semi-transparent, draggable speed readout in an overlay
 * window above other apps. onCreate builds the window from a saved size and position and reads the
 * speed unit from the default preferences file. It then subscribes to GPS location updates and to
 * GNSS satellite status. Until the first location arrives, the satellite callback shows used/total
 * satellites in green. The first location unregisters that callback, and each later fix shows the
 * whole-number speed in the chosen unit. A tap without a drag removes the window, stops the
 * service and brings MainActivity forward, and onDestroy drops the listeners.
 */
package com.gallalix.niksgps;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.dialog.NotificationChannels;

/**
 * State is shared between onCreate, the anonymous listeners and onDestroy. Listeners are kept in
 * fields so onDestroy can unregister the same instances that were registered.
 */
public class FloatingService extends Service {
    WindowManager windowManager;
    LinearLayout overlayLayout;

    String speedUnit;
    /**
     * Last converted speed. A fix in a mode no case matches leaves it at its previous value, which
     * is 0 before any conversion.
     */
    double speed;
    /**
     * 0 until the first location callback, then 1 for the rest of the service. It gates both the
     * satellite-count display and the one-time switch to white text.
     */
    int gpsFixed;
    /**
     * 1 MPH, 2 km/h, 3 m/s, 4 knots. It stays 0 if the stored unit string matches none of the four
     * labels.
     */
    int speedUnitMode;
    LocationManager locationManager;
    SharedPreferences preferences;
    SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
    LocationListener locationListener;
    GnssStatus.Callback gnssCallback;
    /**
     * Set by a move step larger than jitter and cleared on ACTION_UP, so it decides whether a
     * release is a tap (close) or the end of a drag.
     */
    boolean moved;
    /**
     * Pixels. They come from the density bucket unless key_width/key_height are saved in the
     * file_speed preferences.
     */
    public int width,height; //width and height of window.
    AutoResizeTextView speedView;

    /**
     * On API 26 and up, creates an IMPORTANCE_NONE channel and posts an ongoing notification
     * through startForeground with id 102. Below API 26 the method does nothing, so onCreate needs
     * its own pre-O branch.
     */
    private void startForegroundNotification(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            FirebaseCrashlytics.getInstance().log("__startMyOwnForegroundFloating");
            String NOTIFICATION_CHANNEL_ID = "10003";
            String channelName = "Background window service";
            NotificationChannel chan = NotificationChannels.createChannel(NOTIFICATION_CHANNEL_ID,channelName, NotificationManager.IMPORTANCE_NONE);
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist before a notification naming its id can be shown on API 26
            // and up.
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

            Notification notification = notificationBuilder.setOngoing(true)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .setContentTitle("Speedometer is running in window.")
                    .setContentText("Click on the window to close it.")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory("service")
                    .build();
            // Ties the notification to the service, so the system treats it as foreground work
            // while the overlay is up.
            startForeground(102, notification);
            FirebaseCrashlytics.getInstance().log("__startMyOwnForegroundDoneFloating");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        } else {
            FirebaseCrashlytics.getInstance().log("__startForegroundFloating");
            // Before API 26 no channel is needed, so a bare Notification is enough for
            // startForeground with id 1.
            startForeground(1, new Notification());
            FirebaseCrashlytics.getInstance().log("__startForegroundDoneFloating");
        }
        final String PREFS_NAME = new String(getPackageName() + "_preferences");
        // packageName + "_preferences" is the default preference file name, so the unit set in
        // settings is read here. The dragged window position is also stored in this file.
        preferences = getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        overlayLayout = new LinearLayout(this);
        overlayLayout.setBackgroundColor(Color.argb(180,0,0,0));
        overlayLayout.setOrientation(LinearLayout.VERTICAL);
        overlayLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Size is read from a separate file_speed file. The density only picks the default used
        // when key_width/key_height are absent.
        SharedPreferences pref = getSharedPreferences("file_speed",Context.MODE_PRIVATE);
        int screenDensity = getResources().getDisplayMetrics().densityDpi;
        // Defaults grow by 140 px per bucket. For densityDpi 320 the second branch gives a 280 x
        // 280 px window, and 640 dpi falls through to 560 x 560.
        if(screenDensity < 200){ //for lower screen density.
            width = pref.getInt("key_width",140);
            height = pref.getInt("key_height",140);
        }
        else if(screenDensity < 400){
            width = pref.getInt("key_width",280);
            height = pref.getInt("key_height",280);
        }
        else if(screenDensity <600){
            width = pref.getInt("key_width",420);
            height = pref.getInt("key_height",420);
        }
        else {
            width = pref.getInt("key_width",560);
            height = pref.getInt("key_height",560);
        }


        int LAYOUT_TYPE;
        // TYPE_PHONE is not allowed for app overlays from API 26, so those versions use
        // TYPE_APPLICATION_OVERLAY. Both types need the draw-over-apps permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            LAYOUT_TYPE = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE keeps key input with the app underneath and lets touches outside the
        // window reach it. TRANSLUCENT lets the alpha-180 background show through.
        final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(width,
                height, LAYOUT_TYPE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        final Typeface mTypeface = Typeface.createFromAsset(getAssets(), "fonts/digital_fonts.ttf");

        // Restores the position saved on each ACTION_MOVE. On first run it is 0,0.
        windowParams.x = preferences.getInt("key_valueOfX",0);
        windowParams.y = preferences.getInt("key_valueOfY",0);

        //create child views for the window.
        Button reset;
        reset = new Button(this);
        reset.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
        reset.setText(getString(R.string.reset));

        speedView = new AutoResizeTextView(this);
        speedView.setTypeface(mTypeface);
        // setTextSize without a unit uses sp. The same 800 is set again on every fix before the
        // text changes.
        speedView.setTextSize(800);
        // MainActivity.trackingActive is read once here. When it is set the text is a white 0;
        // otherwise it is a red GPS until satellite status or a location arrives.
        if(MainActivity.trackingActive){
            speedView.setTextColor(Color.WHITE);
            speedView.setText("0");
        }
        else {
            speedView.setText("GPS");
            speedView.setTextColor(Color.RED);
        }
        speedView.setGravity(Gravity.CENTER);

        ViewGroup.LayoutParams txtL = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        reset.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        speedView.setLayoutParams(txtL);

        overlayLayout.addView(speedView);
        // Adding the layout to the WindowManager shows the overlay at the saved position and size.
        windowManager.addView(overlayLayout,windowParams);

        overlayLayout.setOnTouchListener(new View.OnTouchListener() {
            // Captured at ACTION_DOWN so that every move is measured from where the gesture began.
            double startLayoutX,startLayoutY,touchStartRawX,touchStartRawY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                windowParams.gravity = Gravity.NO_GRAVITY;
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startLayoutX = windowParams.x;
                        startLayoutY = windowParams.y;
                        touchStartRawX = event.getRawX();
                        touchStartRawY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release counts as a tap only if no move step since the down set moved.
                        // A tap sets MainActivity.canStartFloating, removes the window and stops
                        // the service.
                        if(!moved) {
                            MainActivity.canStartFloating = true;
                            windowManager.removeView(overlayLayout);
                            stopSelf();

                            Intent m = new Intent(getApplicationContext(), MainActivity.class);
                            // NEW_TASK is required to start an activity from a service context.
                            // REORDER_TO_FRONT brings an existing MainActivity forward instead of
                            // stacking a new one.
                            m.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            getApplicationContext().startActivity(m);
                        }
                        // Reset on every release so the next gesture starts as a possible tap.
                        moved= false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // New position = position at down + total finger travel. For example, a
                        // window at x=100 with the touch down at rawX 300 and the finger now at
                        // rawX 340 gives xf=140.
                        int xf = (int) (startLayoutX + (event.getRawX() - touchStartRawX));
                        int yf = (int) (startLayoutY + (event.getRawY() - touchStartRawY));

                        // Compared with the position set by the previous move event, so dx/dy are
                        // the step of this event, not of the whole drag.
                        int dx = Math.abs(xf - windowParams.x);
                        int dy = Math.abs(yf - windowParams.y);

                        // Only a step of at most 1 px along a single axis counts as jitter. (0,1)
                        // or (1,0) leaves moved unchanged, while (1,1) or (0,2) sets it, and it
                        // stays set until ACTION_UP.
                        if(!(dx == 0 && dy <=1 || dx <= 1 && dy ==0))
                            moved = true;

                        windowParams.x = xf;
                        windowParams.y = yf;

                        // Each step stores the position with apply(), which writes asynchronously,
                        // so the next start opens the window where it was left.
                        preferences.edit().putInt("key_valueOfX",windowParams.x).putInt("key_valueOfY",windowParams.y).apply();
                        windowManager.updateViewLayout(overlayLayout,windowParams);
                        break;
                }
                return false;
            }
        });

        reset.setOnClickListener(v -> {
            MainActivity.canStartFloating = true;
            windowManager.removeView(overlayLayout);
            stopSelf();

            Intent m = new Intent(getApplicationContext(), MainActivity.class);
            m.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            getApplicationContext().startActivity(m);
        });

        // The default is the setting_knots string resource. The switch matches only the literal
        // labels, so that default selects mode 4 only when the resource equals "kts".
        speedUnit = preferences.getString("listPrefSpeedUnit",getString(R.string.setting_knots));
        switch (speedUnit) {
            case "MPH":
                speedUnitMode = 1;
                break;
            case "km/h":
                speedUnitMode = 2;
                break;
            case "m/s":
                speedUnitMode = 3;
                break;
            case "kts":
                speedUnitMode = 4;
                break;
        }

        // Reacts only to listPrefSpeedUnit and ignores a null key. The new mode takes effect from
        // the next location fix, because the shown number is not recomputed here.
        preferenceListener = (sharedPreferences, key) -> {
            if(key != null && key.equals("listPrefSpeedUnit")) {
                final String prefsName = new String(getPackageName() + "_preferences");
                preferences = getSharedPreferences(prefsName,Context.MODE_PRIVATE);
                speedUnit = preferences.getString("listPrefSpeedUnit",getString(R.string.setting_knots));
                switch (speedUnit) {
                    case "MPH":
                        speedUnitMode = 1;
                        break;
                    case "km/h":
                        speedUnitMode = 2;
                        break;
                    case "m/s":
                        speedUnitMode = 3;
                        return;
                    case "kts":
                        speedUnitMode = 4;
                        break;
                }
            }

        };
        // SharedPreferences holds listeners weakly, so this field keeps the lambda alive until
        // onDestroy unregisters it.
        preferences.registerOnSharedPreferenceChangeListener(preferenceListener);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // minTime 0 and minDistance 0 ask for every GPS fix. Without location permission the
            // call throws SecurityException, which the catch below logs. The assignment inside the
            // argument stores the listener for onDestroy.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener = new LocationListener() {
                // Multiplies getSpeed() (m/s) by the mode's factor and shows the integer part. For
                // example, 10 m/s in mode 2 gives 36.0 and the text "36", and 4.9 m/s in mode 3
                // shows "4".
                @Override
                public void onLocationChanged(@NonNull Location location) {

                    //meters per second is the default unit used by android os.
                    switch (speedUnitMode){
                        case 1: //MPH unit selected.
                            speed = location.getSpeed() * 2.24; //converting m/s to MPH
                            break;
                        case 2:
                            speed = location.getSpeed() * 3.6; //converting m/s to km/h
                            break;
                        case 3:
                            speed = location.getSpeed(); //converting to m/s is not needed
                            break;
                        case 4:
                            speed = location.getSpeed() * 1.94; //converting m/s to Knots
                            break;
                    }


                    speedView.setTextSize(800);
                    speedView.setText(""+(int)speed); //type cast removes the decimal point

                    // On the first fix the satellite display ends: the GNSS callback is
                    // unregistered and the text turns from green or red to white.
                    if(gpsFixed == 0){ //run only once.
                        gpsFixed = 1;
                        locationManager.unregisterGnssStatusCallback(gnssCallback);
                        speedView.setTextColor(Color.WHITE);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                @Override
                public void onProviderEnabled(@NonNull String provider) {

                }

                @Override
                public void onProviderDisabled(@NonNull String provider) {

                }
            });

            // Satellite status only feeds the display shown while waiting for a fix. Registering
            // it needs API 24.
            locationManager.registerGnssStatusCallback(gnssCallback = new GnssStatus.Callback() { //works on android 7 or above.
                // While gpsFixed is 0, counts the satellites marked usedInFix and shows used/total
                // in green, for example "5/12". After the first fix it does nothing.
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    if(gpsFixed == 0) {
                        super.onSatelliteStatusChanged(status);
                        int satCount = status.getSatelliteCount();
                        int usedSatCount = 0;
                        for (int i = 0; i < satCount; ++i) {
                            if (status.usedInFix(i)) usedSatCount += 1;
                        }
                        speedView.setTextColor(Color.GREEN);
                        speedView.setText(usedSatCount + "/" + satCount);
                    }
                }
            });
        } catch (Exception e) {
            // If requestLocationUpdates throws, gnssCallback is never assigned. onDestroy's null
            // checks cover that case.
            Log.e("CoolTag", "onCreate: ", e);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so there is no binder.
        return null;
    }

    /**
     * Unregisters the preference listener and both location callbacks, so none of them updates the
     * views after the service ends.
     */
    @Override
    public void onDestroy() {
        preferences.unregisterOnSharedPreferenceChangeListener(preferenceListener);
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        if (gnssCallback != null) {
            locationManager.unregisterGnssStatusCallback(gnssCallback);
        }
        super.onDestroy();
        stopSelf();
    }
}
