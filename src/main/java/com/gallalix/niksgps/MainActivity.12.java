package com.gallalix.niksgps;
import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen that shows live speed, trip and odometer values. Most of its state is in fields that
 * onSaveInstanceState writes to the bundle. The static fields are shared by every instance and
 * outlive recreate().
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Marker stored in colTripEndTime. onResume deletes every GPS row that still holds it.
     */
    static String defaultCode = "1234";
    public static int distanceTotal;
    public static int firstRunFlag;
    public static boolean trackingActive;
    public static boolean appInForeground;
    public static boolean adFreeSession;
    boolean mirrored;
    boolean flipOrientation;
    boolean isDisplayLocked;
    boolean locationReady;
    boolean isRated;
    String displayText, decimalText, decimalText2 = "0.00", satellitesText, altitudeText, gpsStatusText,
            speedUnit2, defaultHeading = "0° N", maxSpeedText = "5000", distanceUnit, altitudeUnit, layoutName;
    int savedAd1, adCount, eventCount, speedUnit, unitMode, savedValueA, connectedFlag, gpsStatus, hours, handledFlag,
            minutes, seconds, floatingFlag, savedChoice, savedRestTime, flag1, flag2;
    /**
     * The countdown menu item is offered only while this is -1 and the portrait layout is in use.
     */
    int displayMode = -1;
    int lastTextIndex, displayIndex, focusChangeCount;
    long differenceInTime, clockMode;
    boolean averageChecked, reminderGps, checkBoxChecked, hideStatusBar, autoSave, highSpeedVibrate, snackShown,
            turnOffScreen, interstitialAdShown, adShownOnBack, lowSpeedAlert, highSpeedAlert, gpsEnabled, gpsAutoStart,
            countdownRunning, countdownReached, autoOrientationEnabled, countdownRunning2, gpsConnectedVibrate, buttonPressed,
            fixedOrientation, lowSpeedVibrate, countdownVibrate, isCountdownEnabled, verticalSwipe, horizontalSwipe,
            autoLaunchEnabled, isMediaPaused, isPaused, openingRecords;
    double currentSpeed, maxSpeed, maxSpeed2, latitude, longitude, averageSpeed, altitude, accuracy, degree;
    double totalDistance, movingAvgSpeed, totalAvgSpeed, countdownDistance = 100.0, averageSpeed2, deltaValue;
    long movingTime, idleTime, totalSavedTime;
    String timeText, movingTimeText, idleTimeText, currentTime, startLatLng, endLatLng, lowerLimitText = "0";
    String tripDateText, tripTimeText, tripDistanceText;
    ArrayList items;
    String startTime, lastTimestamp, bigTimerText;
    Intent serviceIntent;
    SQLiteDatabase database;
    SharedPreferences prefs, preferences;
    LocationManager locationManager;
    int updateIntervalMs = 5000;
    Snackbar snackbar;
    AutoResizeTextView mainSpeedView;

    TextView avgSpeedLabel2;
    TextView maxSpeedLabel;
    TextView compassDirectionView;
    TextView averageSpeedView;
    TextView countdownView;

    Button startButton;
    MenuItem countdownItem, secondaryMenuItem;
    Button buttonMapMode, buttonMap;
    Handler handler;
    private final e.c_2 settingsLauncher2;


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // layoutName must be set before the menu is prepared, because equals is called on it
        // directly.
        if (displayMode == -1 && layoutName.equals("portraitLayout")) {
            if (countdownRunning2) {
                countdownItem.setVisible(true);
                countdownItem.setTitle(getString(2131886306));
                secondaryMenuItem.setVisible(true);
                secondaryMenuItem.setTitle(getString(2131886675));
            } else {
                countdownItem.setVisible(true);
                countdownItem.setTitle(getString(2131886216));
                secondaryMenuItem.setVisible(false);
            }
        } else if (countdownRunning2) {
            countdownItem.setVisible(false);
            secondaryMenuItem.setVisible(true);
            secondaryMenuItem.setTitle(getString(2131886675));
        } else {
            countdownItem.setVisible(false);
            secondaryMenuItem.setVisible(false);
        }
        // The landscape HUD entries are shown only when floatingFlag is exactly 10.
        if (layoutName.equals("landscapeLayout") && floatingFlag == 10) {
            menu.findItem(R.id.hud_locked_landscape).setVisible(true);
            menu.findItem(R.id.start_hudOptions_landscape).setVisible(true);
            menu.findItem(R.id.horiz_turn_off_screen).setVisible(true);
        } else {
            menu.findItem(R.id.hud_locked_landscape).setVisible(false);
            menu.findItem(R.id.start_hudOptions_landscape).setVisible(false);
            menu.findItem(R.id.horiz_turn_off_screen).setVisible(false);
        }
        menu.findItem(R.id.horizontal_flip_landscape).setVisible(layoutName.equals("landscapeLayout"));
        if (isPaused && !adFreeSession) {
            menu.findItem(R.id.remove_ads_land).setVisible(false);
        } else {
            menu.findItem(R.id.remove_ads_land).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void noOpHook() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1233 is the background-location request. 692 is the fine-location request, which the
        // onStart dialog also issues, so its results come back here too.
        if (requestCode == 1233) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateBackgroundLocationItem();
            }
        } else if (requestCode == 692) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once permission is granted, consent is set up and the activity is rebuilt so
                // that setup reruns with location available.
                initDataConsent();
                recreate();
            } else {
                MainActivity activity = this;
                styleDialog(new AlertDialog.Builder(this)
                        .setTitle(getString(2131886378))
                        .setMessage(getString(2131886740))
                        .setPositiveButton(2131886623, (dialog, which) -> {
                            // If no rationale can be shown, the system will not show the
                            // permission prompt again, so the user is sent to the app's details
                            // screen instead.
                            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 692);
                            } else {
                                Intent i = new Intent();
                                i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                // This count is bumped before the settings screen opens, which
                                // keeps the onStart check (firstRunFlag > 1) showing this dialog
                                // on return until permission is granted.
                                activity.firstRunFlag++;
                                activity.settingsLauncher2.a(i);
                            }
                        })
                        .setNegativeButton(getString(2131886276), (dialog, which) -> activity.finish())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .show());
            }
        }
    }

    @Override
    protected void onResume() {
        FirebaseCrashlytics.getInstance().d("Start_of_onResume");
        super.onResume();
        openingRecords = false;
        appInForeground = true;
        // The service is started only if it is not already running and fine location is granted.
        if (!DummyService.running && androidx.core.content.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FirebaseCrashlytics.getInstance().d("starting_dummy_service");
            try {
                // From API 26 the foreground-start call is used, and the service must then promote
                // itself to the foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            } catch (Exception e) {
                String msg = e.getMessage();
                // The failure is recognised by its message text. Only this case shows a toast.
                // Every failure is recorded, and resuming continues either way.
                if (msg != null && msg.contains("ForegroundServiceStartNotAllowedException")) {
                    FirebaseCrashlytics.getInstance().d("ForegroundService blocked - showing notification");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(this, "Cannot start background service", Toast.LENGTH_SHORT).show();
                } else {
                    FirebaseCrashlytics.getInstance().d("Failed to start service: " + e.getClass().getSimpleName());
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
        // The flag is cleared first, so a settings change is applied once, not on every resume.
        if (SettingsActivity.settingsChanged) {
            SettingsActivity.settingsChanged = false;
            // This is the file name PreferenceManager uses for default shared preferences.
            preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
            speedUnit2 = preferences.getString("listPrefSpeedUnit", getString(2131886455));
            // An unrecognised unit string matches no case, so speedUnit and distanceUnit keep
            // their earlier values.
            switch (speedUnit2) {
                case "MPH":
                    speedUnit = 1;
                    distanceUnit = getString(2131886435);
                    // distanceTotal is in metres. For example, 12500 gives 12.5 km × 0.62 = "7.75
                    // ". Locale.US forces a '.' decimal and ',' grouping, so 1234567 m in km/h
                    // mode reads "1,234.57 ".
                    decimalText2 = String.format(Locale.US, "%1$,.2f ", distanceTotal / 1000.0 * 0.62);
                    break;
                case "km/h":
                    speedUnit = 2;
                    distanceUnit = getString(2131886360);
                    decimalText2 = String.format(Locale.US, "%1$,.2f ", distanceTotal / 1000.0);
                    break;
                case "m/s":
                    speedUnit = 3;
                    distanceUnit = getString(2131886381);
                    // In m/s mode the raw metre count is shown without formatting.
                    decimalText2 = distanceTotal + " ";
                    break;
                case "kts":
                    speedUnit = 4;
                    distanceUnit = getString(2131886435);
                    decimalText2 = String.format(Locale.US, "%1$,.2f ", distanceTotal / 1000.0 * 0.62);
                    break;
                default:
                    break;
            }
            // When the unit changes, the limits go back to their defaults so values entered in the
            // old unit are not read in the new one.
            if (SettingsActivity.speedUnitChanged) {
                SettingsActivity.speedUnitChanged = false;
                maxSpeedText = "5000";
                lowerLimitText = "0";
                maxSpeed2 = 0;
            }
            altitudeUnit = preferences.getString("listPrefAltUnit", getString(2131886434));
            displayText = preferences.getString("listPrefDisplay", getString(2131886445));
            // The stored value is compared with localized strings, giving indices 0 to 6. Anything
            // else becomes the sentinel -10.
            if (displayText.equals(getString(2131886438))) {
                displayIndex = 0;
            } else if (displayText.equals(getString(2131886439))) {
                displayIndex = 1;
            } else if (displayText.equals(getString(2131886440))) {
                displayIndex = 2;
            } else if (displayText.equals(getString(2131886441))) {
                displayIndex = 3;
            } else if (displayText.equals(getString(2131886442))) {
                displayIndex = 4;
            } else if (displayText.equals(getString(2131886443))) {
                displayIndex = 5;
            } else if (displayText.equals(getString(2131886444))) {
                displayIndex = 6;
            } else {
                displayIndex = -10;
            }
            decimalText = preferences.getString("listPrefDecimal", "zero");
            // An unknown value leaves unitMode as it was.
            switch (decimalText) {
                case "zero":
                    unitMode = 0;
                    break;
                case "one":
                    unitMode = 1;
                    break;
                case "two":
                    unitMode = 2;
                    break;
            }
            autoOrientationEnabled = preferences.getBoolean("checkBoxAutoStart", true);
            autoSave = preferences.getBoolean("checkBoxAutoSave", true);
            if (preferences.getBoolean("checkBoxClock", false)) {
                clockMode = 1L;
            } else {
                clockMode = 0L;
            }
            averageChecked = preferences.getBoolean("checkBoxAverage", false);
            // Averaging is allowed only in decimal mode zero.
            if (unitMode != 0) {
                averageChecked = false;
            }
            verticalSwipe = preferences.getBoolean("verticalSwipe", false);
            horizontalSwipe = preferences.getBoolean("horizontalSwipe", true);
            String lastTextPref = preferences.getString("listPrefLastText", getString(2131886677));

            // A value matching neither string leaves lastTextIndex unchanged.
            if (lastTextPref.equals(getString(2131886677))) {
                lastTextIndex = 0;
            } else if (lastTextPref.equals(getString(2131886316))) {
                lastTextIndex = 1;
            }
            reminderGps = preferences.getBoolean("checkBoxReminderGps", false);
            // Resetting the counter makes the next focus change apply the status-bar preference
            // again.
            focusChangeCount = 0;
            highSpeedAlert = preferences.getBoolean("checkBoxHighSpeed", true);
            lowSpeedAlert = preferences.getBoolean("checkBoxLowSpeed", true);
            autoLaunchEnabled = preferences.getBoolean("checkBoxGpsConnected", false);
            turnOffScreen = preferences.getBoolean("checkBoxTurnOff", false);
            isCountdownEnabled = preferences.getBoolean("checkBoxCountdown", true);
            lowSpeedVibrate = preferences.getBoolean("checkBoxLowSpeedVibrate", true);
            highSpeedVibrate = preferences.getBoolean("checkBoxHighSpeedVibrate", true);
            gpsConnectedVibrate = preferences.getBoolean("checkBoxGpsConnectedVibrate", true);
            countdownVibrate = preferences.getBoolean("checkBoxCountdownVibrate", true);
            avgSpeedLabel2.setText(getString(2131886139) + "0 " + speedUnit2);
            mainSpeedView.setText(getString(2131886222) + "0 " + speedUnit2);
        }
        try {
            // Deletion errors are only logged, so resume always reaches its end.
            database.delete("GPS", "colTripEndTime = ?", new String[]{defaultCode});
        } catch (Exception e) {
            Log.e("CoolTag", "onResume: ", e);
        }
        FirebaseCrashlytics.getInstance().d("End_of_onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        FirebaseCrashlytics.getInstance().d("saving_state");
        bundle.putInt("bundle_ad1", savedAd1);
        bundle.putInt("bundle_adCount", adCount);
        bundle.putInt("bundle_hudAds", eventCount);
        bundle.putInt("bundle_a", savedValueA);
        bundle.putInt("bundle_b", connectedFlag);
        bundle.putInt("bundle_abc", gpsStatus);
        bundle.putInt("bundle_gps", handledFlag);
        bundle.putInt("bundle_h", hours);
        bundle.putInt("bundle_min", minutes);
        bundle.putInt("bundle_s", seconds);
        bundle.putInt("bundle_userInsane", floatingFlag);
        bundle.putInt("bundle_choice", savedChoice);
        bundle.putInt("bundle_display", displayMode);
        bundle.putInt("bundle_flag1", flag1);
        bundle.putInt("bundle_flag2", flag2);
        bundle.putInt("bundle_restTime", savedRestTime);
        bundle.putBoolean("bundle_isRewardedVideoAdShown", adFreeSession);
        bundle.putBoolean("bundle_isInterstitialAdShown", interstitialAdShown);
        bundle.putBoolean("bundle_adShownOnBack", adShownOnBack);
        bundle.putBoolean("bundle_isAppOnForeground", appInForeground);
        bundle.putBoolean("bundle_isCheckBoxChecked", checkBoxChecked);
        bundle.putBoolean("bundle_isOnlySpeed", fixedOrientation);
        bundle.putBoolean("bundle_isCountdownVisible", countdownRunning);
        bundle.putBoolean("bundle_isCountdownReached", countdownReached);
        bundle.putBoolean("bundle_isCountdown", countdownRunning2);
        bundle.putBoolean("bundle_isGPSConnected", trackingActive);
        bundle.putBoolean("bundle_isGPSEnabled", gpsEnabled);
        bundle.putBoolean("bundle_isButtonTap", buttonPressed);
        bundle.putBoolean("bundle_userNowEnabledGpsAfterDisablingInBetween", gpsAutoStart);
        bundle.putBoolean("bundle_isPauseIconPressed", isMediaPaused);
        bundle.putBoolean("bundle_isMassiveDisplay", flipOrientation);
        bundle.putBoolean("bundle_isDisplayLocked", isDisplayLocked);
        bundle.putBoolean("bundle_isMirrored", mirrored);
        bundle.putBoolean("bundle_isNowWorkingDialogShown", locationReady);
        bundle.putBoolean("bundle_isRated", isRated);
        bundle.putString("bundle_startingLatLng", startLatLng);
        bundle.putString("bundle_endingLatLng", endLatLng);
        bundle.putString("bundle_speedLimit", maxSpeedText);
        bundle.putString("bundle_lowerLimit", lowerLimitText);
        bundle.putString("bundle_tripStart", lastTimestamp);
        bundle.putString("bundle_tripStartOriginal", startTime);
        bundle.putString("bundle_stringGpsConnectivity", gpsStatusText);
        bundle.putString("bundle_stringAltitude", altitudeText);
        bundle.putString("bundle_stringHeadingTowards", defaultHeading);
        bundle.putString("bundle_stringSatellitesNumber", satellitesText);
        bundle.putString("bundle_stringForTimer", currentTime);
        bundle.putString("bundle_stringForBigTimer", bigTimerText);
        bundle.putString("bundle_timeString", timeText);
        bundle.putString("bundle_movingTimeString", movingTimeText);
        bundle.putString("bundle_idleTimeString", idleTimeText);
        bundle.putDouble("bundle_totalDistance", totalDistance);
        bundle.putDouble("bundle_movingAvgSpeed", movingAvgSpeed);
        bundle.putDouble("bundle_totalAvgSpeed", totalAvgSpeed);
        bundle.putDouble("bundle_currentSpeed", currentSpeed);
        bundle.putDouble("bundle_originalMaxSpeed", maxSpeed);
        bundle.putDouble("bundle_maxSpeed", maxSpeed2);
        bundle.putDouble("bundle_latitude", latitude);
        bundle.putDouble("bundle_longitude", longitude);
        bundle.putDouble("bundle_speedInMps", averageSpeed);
        bundle.putDouble("bundle_alti", altitude);
        bundle.putDouble("bundle_accuracy", accuracy);
        bundle.putDouble("bundle_degree", degree);
        bundle.putDouble("bundle_totalCountdownDistanceMeter", countdownDistance);
        bundle.putDouble("bundle_coveredCountdownDistanceMeter", averageSpeed2);
        bundle.putDouble("bundle_leftCountdownDistanceMeter", deltaValue);
        bundle.putLong("bundle_movingTime", movingTime);
        bundle.putLong("bundle_idleTime", idleTime);
        bundle.putLong("bundle_differenceInTime", differenceInTime);
        bundle.putLong("bundle_totalSavedTime", totalSavedTime);
        bundle.putLong("bundle_whichTime", clockMode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FirebaseCrashlytics.getInstance().d("Start_of_onStart");
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // This clears every notification this app has posted.
        if (manager != null) manager.cancelAll();
        // If no LocationManager exists, gpsEnabled keeps its previous value.
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        restartLocationUpdates();
        // The permission dialog is skipped on the first runs. Only a count above 1 brings it up.
        if (firstRunFlag > 1) {
            if (androidx.core.content.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                MainActivity activity = this;
                styleDialog(new AlertDialog.Builder(this)
                        .setTitle(getString(2131886378))
                        .setMessage(getString(2131886740))
                        .setPositiveButton(2131886623, (dialog, which) -> {
                            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 692);
                            } else {
                                Intent i = new Intent();
                                i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.firstRunFlag++;
                                activity.settingsLauncher2.a(i);
                            }
                        })
                        .setNegativeButton(getString(2131886276), (dialog, which) -> activity.finish())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .show());
            }
        }
        FirebaseCrashlytics.getInstance().d("End_of_onStart");
    }

    @Override
    protected void onStop() {
        FirebaseCrashlytics.getInstance().d("Start_of_onStop");
        super.onStop();
        appInForeground = false;
        // The odometer is saved on every stop, whether or not autoSave is on.
        prefs.edit().putInt("odometerDistanceInMetersSaved", distanceTotal).apply();

        // Auto-save is skipped while the records screen is being opened
        if (autoSave) {
            // openingRecords is set by retrieve() and cleared in onResume. A trip is saved only
            // when all four texts are present. A save failure is logged so onStop still finishes.
            if (!openingRecords && tripDistanceText != null && tripTimeText != null && tripDateText != null && timeText != null) {
                try {
                    saveTrip(true, false);
                } catch (Exception e) {
                    Log.e("CoolTag", "onStop: ", e);
                }
            }
        }
        FirebaseCrashlytics.getInstance().d("End_of_onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs on every focus change, gained or lost. The first change applies the status-bar
        // preference: NO_LIMITS is cleared, then added back only when hiding.
        if (++focusChangeCount == 1) {
            hideStatusBar = preferences.getBoolean("hideStatusBar", false);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            if (hideStatusBar) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else {
            // Every later change clears NO_LIMITS after 1000 ms. handler must exist by then.
            MainActivity activity = this;
            handler.postDelayed(() -> activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS), 1000);
        }
        super.onWindowFocusChanged(hasFocus);
    }

    public void reset(View view) {
        Animation swingAnimation = AnimationUtils.loadAnimation(this, 2130771992);
        swingAnimation.setInterpolator(new DampedOscillatorInterpolator(0.2, 20));
        buttonMapMode.startAnimation(swingAnimation);
        MainActivity activity = this;
        // resetTrip runs only on the positive button. The negative button just dismisses the
        // dialog.
        styleDialog(new AlertDialog.Builder(this)
                .setTitle(getString(2131886729))
                .setMessage("This will reset all values to 0, except the odometer readings. Do you want to continue?" +
                        "\n\nTip: Long-press the \"RESET\" button to skip this confirmation.")
                .setIcon(android.R.drawable.stat_sys_warning)
                .setPositiveButton(getString(2131886739), (dialog, which) -> activity.resetTrip())
                .setNegativeButton(getString(2131886524), null)
                .show()
        );
        logButtonEvent(buttonMapMode.getId(), "RESET_Button");
    }

    public void retrieve(View view) {
        // This must be set before starting the records screen, because onStop follows and would
        // otherwise auto-save the trip.
        openingRecords = true;
        startActivity(new Intent(this, RecordsActivity.class));
        overridePendingTransition(2130772021, android.R.anim.fade_out);
        logButtonEvent(buttonMap.getId(), "RECORDS_Button");
    }
}
