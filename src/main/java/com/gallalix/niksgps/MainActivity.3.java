package com.gallalix.niksgps;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.dialog.StatusBarColors;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    /**
     * "1234" marks a trip saved without the secure flag. saveTripData sets it to "1234" or to a
     * formatted save time.
     */
    static String tripSavedTime = "1234";
    public static int fixCount;
    public static int satelliteCount;
    public static int totalDistance;
    public static boolean canShowApp2InMiddle = true;
    public static boolean canStartFloating = true;
    int toolbarColor;
    int backColor;
    int textColor;
    Button actionButton;
    int buttonColor;
    String timestampFormat;
    boolean relativeAltitudeMode;
    String tripStart;
    int trackingState;
    TextView avgSpeedLabel;
    int maxSpeedPromptShown;
    TextView titleView;
    String tripName;
    int hours;
    String startingLatLng;
    int minutes;
    String endingLatLng;
    int second;
    TextView speedTitleLabel;
    private DrawerLayout navigationDrawer;
    int minSpeedPromptShown;
    TextView distanceLabel;
    private NotificationManager notificationManager;
    int panelState;
    boolean useGps;
    TextView altitudeLabel;
    TextView infoView;
    int pauseFlag;
    TextView satView;
    int savedChoiceFlag;
    TextView distanceView;
    TextView statusView;
    double movingTime;
    TextView avgSpeedLabel2;
    double idleTime;
    TextView detailView;
    double distance;
    TextView avgSpeedView;
    double lastMaxPrimarySpeed;
    double maxSpeedAccuracy;
    TextView footerView;
    double currentLatitude;
    TextView captionView;
    double currentLongitude;
    TextView signalLabel;
    boolean dndActivated;
    double forTrip_currentSpeed;
    TextView cellLabel;
    TextView noteView;
    double locationAccuracy;
    AutoResizeTextView tripSpeedLabel;
    String savedPlacesText;
    AutoResizeTextView satelliteRatioLabel;
    AutoResizeTextView fixCountLabel;
    double ac_currentSpeed;
    AutoResizeTextView speedDetailLabel;
    String timeText;
    double totalSheetTime;
    AutoResizeTextView distanceLabelReference;
    String onOptionsItemSelectedTimeText;
    double tripDistance;
    AutoResizeTextView speedSummaryLabel;
    String satelliteText;
    MediaPlayer soundFlag;
    String layoutName;
    boolean isReady;
    Snackbar snackbar;
    LinearLayout contentLinearLayout;
    String altitudeLabelText;
    Vibrator vibrator;
    String gpsStatus;
    RelativeLayout contentRelativeLayout;
    SharedPreferences defaultPreferences;
    String mode;
    SharedPreferences preferences;
    String distanceUnit;
    boolean isHorizontalAccuracy;
    String ac_distanceLabelText;
    SQLiteDatabase database;
    String distanceLabelText;
    Menu optionsMenu;
    String movingTimeText;
    String altitudeText;
    boolean isActive;
    ArrayList<String> savedPlaces;
    int tripCounter;
    boolean showSatelliteInfo;
    int statusEnabled;
    Button optionButton;
    long currTripTime;
    Button toggleButton;
    long timeDuration;
    long tripTimeResult;
    int decimalPlaces;
    String distanceText;
    Button naviagteButton;
    long savedTimeDiff;
    int themeChanged;
    int statusColor;
    String totalTimeText;
    PlacesAdapter placesAdapter;
    /**
     * The speed alert dialogs only appear while this is -1.
     */
    int currentScreen = -1;
    String inStatusBar = "0° N";
    String odometerReading = "0.00";
    String speedLimit = "5000";
    String speedLimitMarker = "0";
    String distanceLabelReferenceText = "0 ";
    /**
     * resetTripData restores this to the same 100.
     */
    double distanceTraveled = 100.0;
    private final e.c_2 acceptTxLauncher;
    int naviagteTp;

    /**
     * Handles back button press behavior.
     */
    final void onBackPressLogic() {
        // When this drawer test passes, the press is consumed here and no panel or exit logic
        // runs.
        if (navigationDrawer.C(Gravity.START)) {
            navigationDrawer.h();
            return;
        }
        // Panels close on back only in the portrait layout, and only for screens 0, 1 and 3. Every
        // other case falls through to exitLogic.
        if (currentScreen == 0 && panelState == 1 && layoutName.equals("portraitLayout")) {
            contentLinearLayout.clearAnimation();
            contentRelativeLayout.clearAnimation();
            // Relative altitude mode is dropped only when leaving screen 0.
            if (relativeAltitudeMode)
                relativeAltitudeMode = false;

            leaveScreen(0);
            return;
        }
        if (currentScreen == 1 && panelState == 1 && layoutName.equals("portraitLayout")) {
            contentLinearLayout.clearAnimation();
            contentRelativeLayout.clearAnimation();
            leaveScreen(1);
            return;
        }
        if (currentScreen == 3 && panelState == 1 && layoutName.equals("portraitLayout")) {
            leaveScreen(3);
            return;
        }
        exitLogic();
    }

    /**
     * Opens device settings for enabling location access.
     */
    private void openLocationSettings() {
        Intent locationIntent = new Intent(
                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(locationIntent);

        Toast toast = Toast.makeText(this,
                getString(2131886338),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP, 0, 100);
        toast.show();
    }

    /**
     * Plays the maximum speed alert sound, first offering to reset the maximum speed limit.
     */
    final void promptMaxSpeed() {
        FirebaseCrashlytics.getInstance().d("playing_sound");
        // The dialog appears at most once while maxSpeedPromptShown is 1. Only the positive button
        // or resetTripData clears it. The sound below plays on every call, dialog or not.
        if (currentScreen == -1 && layoutName.equals("portraitLayout") && maxSpeedPromptShown == 0) {
            maxSpeedPromptShown = 1;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(getString(2131886582))
                    .setPositiveButton(getString(2131886739), (dialogInterface, which) -> {
                        // This writes the default back to key_maxSpeed and reapplies all five
                        // saved theme colors.
                        speedLimit = "5000";
                        maxSpeedPromptShown = 0;
                        preferences.edit()
                                .putString(
                                        "key_maxSpeed",
                                        speedLimit)
                                .apply();
                        setStatusBarColor(statusColor);
                        setToolbarColor(toolbarColor);
                        setBackColor(backColor);
                        setIconsColor(textColor);
                        setButtonColor(buttonColor);
                    })
                    .setNegativeButton(getString(2131886524),
                            (dialogInterface, which) -> dialogInterface.cancel())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            styleDialog(
                    dialog);
        }
        playRawSound(
                2131820548);
        FirebaseCrashlytics.getInstance()
                .d("played_sound");

    }

    public static void onDndPermissionResult(
            MainActivity activity, e.a_2 result) {
        // Access is checked directly because the result argument is not read.
        // INTERRUPTION_FILTER_NONE silences all interruptions.
        if (activity.notificationManager.isNotificationPolicyAccessGranted()) {
            activity.notificationManager
                    .setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);

            Menu menu = activity.optionsMenu;
            // The options menu may not exist yet, so the title is updated only when it does.
            if (menu != null)
                menu.findItem(2131296327).setTitle(activity.getString(2131886245));

            activity.dndActivated = true;
            // Both flags are stored so a granted permission is not asked for again.
            activity.preferences.edit()
                    .putBoolean("key_isDndAsked", true)
                    .putBoolean("key_isDndActivated", true)
                    .apply();

        } else
            Toast.makeText(activity, "Permission Denied", Toast.LENGTH_SHORT)
                    .show();

    }

    /**
     * Plays the minimum speed alert sound, first offering to reset the minimum speed limit.
     */
    final void promptMinSpeed() {
        FirebaseCrashlytics.getInstance().d("playing_sound_2");
        // Same once-only rule as the maximum prompt. resetTripData does not clear
        // minSpeedPromptShown, so only the positive button re-arms this dialog.
        if (currentScreen == -1 && layoutName.equals("portraitLayout") && minSpeedPromptShown == 0) {
            minSpeedPromptShown = 1;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(getString(2131886583))
                    .setPositiveButton(getString(2131886739), (dialogInterface, which) -> {
                        speedLimitMarker = "0";
                        minSpeedPromptShown = 0;
                        preferences.edit()
                                .putString(
                                        "key_minSpeed",
                                        speedLimitMarker)
                                .apply();
                    })
                    .setNegativeButton(getString(2131886524), (dialogInterface, which) -> {
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();

            styleDialog(
                    dialog);
        }

        // This makes a separate player on each call and releases it when playback completes. It is
        // not soundFlag, so stopSound does not stop it.
        MediaPlayer player = MediaPlayer.create(this,
                2131820549);
        player.start();
        player.setOnCompletionListener(MediaPlayer::release);

        FirebaseCrashlytics.getInstance()
                .d("played_sound_2");

    }

    /**
     * Resets trip data to default values.
     */
    private void resetTripData() {
        maxSpeedPromptShown = 0;
        hours = 0;
        minutes = 0;
        second = 0;
        savedChoiceFlag = 0;
        tripCounter = 0;
        startingLatLng = null;
        endingLatLng = null;
        // The start stamp uses the same pattern as the end stamp in saveTripData: month/day/year,
        // an arrow, then 12-hour time with AM/PM. Locale.US keeps the digits and AM/PM the same on
        // every device.
        tripStart = timestampFormat = new SimpleDateFormat("MM/dd/yyyy➠hh:mm:ss a", Locale.US).format(new Date());
        gpsStatus = null;
        altitudeLabelText = null;
        inStatusBar = "0° N";
        satelliteText = null;
        timeText = null;
        onOptionsItemSelectedTimeText = null;
        movingTime = 0;
        idleTime = 0;
        distance = 0;
        lastMaxPrimarySpeed = 0;
        maxSpeedAccuracy = 0;
        forTrip_currentSpeed = 0;
        tripDistance = 0;
        distanceTraveled = 100;
        ac_currentSpeed = 0;
        totalSheetTime = 0;
        currTripTime = 0;
        timeDuration = 0;
        tripTimeResult = 0;
        savedTimeDiff = 0;

        avgSpeedLabel2.setText(getString(2131886139) + "0 " + mode);
        tripSpeedLabel.setText(getString(2131886222) + "0 " + mode);
        totalDistance -= (int) tripDistance;
        // The text reads "0.00 <unit> [<odometer><unit>]", with no space between the odometer
        // value and its unit.
        distanceView.setText("0.00 " + distanceUnit + " [" + odometerReading + distanceUnit + "]");

        avgSpeedView.setText(getString(2131886427) + " = 0 " + mode);
        vibrator.cancel();
    }

    /**
     * Handles activity result for theme selection.
     */
    public static void onThemeResult(
            MainActivity activity, e.a_2 result) {
        // The colors change only for an OK result that carries extras.
        if (result.b() == RESULT_OK) {
            Intent data = result.a();
            if (data.getExtras() != null) {

                Log.i("CoolTag", "apply theme: ");
                // themeChanged only ever moves from 0 to 1, marking that a theme has been applied.
                if (activity.themeChanged == 0) {
                    activity.themeChanged = 1;

                }

                // Each of the five extras must be present as an Integer. A missing key makes the
                // unboxing cast throw.
                activity.statusColor =
                        (int) data.getExtras()
                                .get("status_color_passed");
                activity.toolbarColor =
                        (int) data.getExtras()
                                .get("toolbar_color_passed");
                activity.backColor =
                        (int) data.getExtras()
                                .get("back_color_passed");
                activity.textColor =
                        (int) data.getExtras()
                                .get("text_color_passed");
                activity.buttonColor =
                        (int) data.getExtras()
                                .get("button_color_passed");

                activity.saveColors(activity.statusColor,
                        activity.toolbarColor, activity.backColor,
                        activity.textColor, activity.buttonColor);
            }
        }
    }

    /**
     * Loads saved places and sets up autocomplete suggestions.
     */
    private void loadSavedPlaces(
            CustomAutoCompleteTextView place) {
        // split() takes a regex, so the caret separator must be escaped.
        String separator = "\\^";
        savedPlacesText = preferences.getString("key_savedPlaces", "");
        savedPlaces = new ArrayList<>();
        // An empty preference leaves the list empty. Splitting "" would instead give one empty
        // entry.
        if (!savedPlacesText.isEmpty()) {
            String[] places = savedPlacesText.split(separator);
            List<String> placeList = new ArrayList<>(
                    Arrays.asList(places));
            // Newest place first
            for (int i = placeList.size() - 1, index = 0; i >= 0; --i, ++index) {
                savedPlaces.add(index, placeList.get(i));
            }
        }
        if (placesAdapter != null) {
            placesAdapter = null;
        }
        placesAdapter = new PlacesAdapter(this,
                savedPlaces, place, backColor, textColor);
        place.setAdapter(placesAdapter);
        // The drop-down is drawn 342 px up and 252 px tall, the same values setupAutoComplete
        // uses.
        place.setDropDownVerticalOffset(-342);
        place.setDropDownHeight(252);
    }

    /**
     * Saves current trip data to local storage.
     */
    private void saveTripData(boolean secure,
                              boolean showPopup) {
        DateFormat dateFormat = new SimpleDateFormat(
                "MM/dd/yyyy➠hh:mm:ss a", Locale.US);
        String endTime = dateFormat.format(new Date());
        if (secure) {
            // A secure save records the save time. Any other save records the "1234" marker.
            tripSavedTime = dateFormat.format(new Date());
        } else {
            tripSavedTime = "1234";
        }
        // This is stored as "lat,lng", using Java's default double formatting.
        endingLatLng = currentLatitude + "," + currentLongitude;
        String dateString = DateFormat.getDateInstance()
                .format(new Date());
        String timeString = DateFormat.getTimeInstance().format(new Date());
        // The name uses the device-locale date up to its first comma, plus hour:minute and the
        // AM/PM part when the time has a space. "9:05:11 PM" gives "9:05 PM"; "21:05:11" gives
        // "21:05". A date without a comma is used whole.
        String[] dateParts = dateString.split(",");
        String[] timeParts = timeString.split(":");
        String[] amPmParts = timeString.split(" ");
        tripName = dateParts[0] + " ➠ " + timeParts[0] + ":" + timeParts[1]
                + (amPmParts.length > 1 ? " " + amPmParts[1] : "");
        ContentValues values = new ContentValues();
        values.put("colTripEndTime", endTime);
        values.put("colTotalTime", totalTimeText);
        values.put("colTripStartTime", tripStart);
        values.put("colTripName", tripName);
        // Every trip saved here gets the same fixed category.
        values.put("colCategoryName", "unknown691");
        values.put("colStartingLatLng", startingLatLng);
        values.put("colEndingLatLng", endingLatLng);
        values.put("colMovingTime", movingTimeText);
        values.put("colIdleTime", altitudeText);
        values.put(
                "colDistance",
                distanceText + distanceUnit);
        values.put("colAvgSpeed", distanceLabelText + mode);
        values.put(
                "colMovingAvgSpeed",
                ac_distanceLabelText + mode);
        values.put(
                "colMaxSpeed",
                distanceLabelReferenceText + mode);
        // decimalPlaces 0 rounds, 1 keeps one decimal and any other value keeps two. For 42.456
        // the results are "42", "42.5" and "42.46", each followed by a space and the mode.
        // Locale.US keeps the dot as the decimal separator.
        if (decimalPlaces == 0) {
            values.put(
                    "colMaxSpeedOriginal",
                    Math.round(lastMaxPrimarySpeed) + " " + mode);
        } else if (decimalPlaces == 1) {
            values.put(
                    "colMaxSpeedOriginal",
                    String.format(Locale.US, "%.1f ", lastMaxPrimarySpeed) + mode);
        } else {
            values.put(
                    "colMaxSpeedOriginal",
                    String.format(Locale.US, "%.2f ", lastMaxPrimarySpeed) + mode);
        }

        database.insert("GPS", null, values);
        values.clear();
        if (showPopup) {

            showUpdatePrompt();
        }
    }

    /**
     * Schedules automatic orientation unlock after delay.
     */
    private void delayOrientationUnlock() {
        // The no-argument Handler posts to the calling thread's looper. After 5 s, FULL_SENSOR
        // allows every orientation again.
        new Handler().postDelayed(
                () -> setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR), 5000);
    }

    /**
     * Updates the satellite and GPS signal labels.
     */
    private void updateSpeedLabels() {
        satelliteText = getString(2131886604)
                + " " + fixCount
                + " / "
                + satelliteCount;
        satView.setText(satelliteText);

        avgSpeedLabel.setText(getString(2131886603)
                + fixCount
                + "/"
                + satelliteCount
                + "  |  ");

        // Tracking state 1 shows the signal quality line. Other states blank it and may show the
        // green satellite counts instead.
        if (trackingState == 1) {
            distanceLabel.setText(getString(2131886223));
            if (relativeAltitudeMode) {
                if (totalSheetTime > 0.0) {
                    altitudeLabel.setText(getString(2131886243));
                } else {
                    altitudeLabel.setText(getString(2131886551));
                }
            } else {
                altitudeLabel.setText(getString(2131886241));
            }
            if (layoutName.equals("landscapeLayout")) {
                speedTitleLabel.setText(
                        getString(2131886428));
            } else {
                speedTitleLabel.setText(
                        getString(2131886429));
            }
            // Only an accuracy in [1, 50) counts as a good signal. The percentage is 100 - 2 ×
            // accuracy: 10 gives 80 %, 49.5 gives 1 %. Zero, values below 1 and values of 50 or
            // more take the warning branch.
            if (
                    locationAccuracy >= 1.0
                            && locationAccuracy < 50.0) {

                // The blink started below is cleared here only when isHorizontalAccuracy is false.
                // Otherwise it keeps running until tracking stops.
                if (!isHorizontalAccuracy) {
                    signalLabel.clearAnimation();
                    avgSpeedView.clearAnimation();
                    cellLabel.clearAnimation();
                    satelliteRatioLabel.clearAnimation();
                    fixCountLabel.clearAnimation();
                    distanceLabelReference.clearAnimation();
                    speedDetailLabel.clearAnimation();
                    speedSummaryLabel.clearAnimation();
                }

                gpsStatus = getString(2131886313)
                        + " "
                        + (int) (100.0 - locationAccuracy * 2.0)
                        + " % ("
                        + getString(2131886604)
                        + " " + fixCount + "/" + satelliteCount + ")";
                signalLabel.setText(
                        gpsStatus);
            } else {
                gpsStatus = getString(2131886568)
                        + " ("
                        + getString(2131886604)
                        + " " + fixCount
                        + "/"
                        + satelliteCount
                        + ")";
                signalLabel.setText(
                        gpsStatus);

                // Blink the signal warning
                Animation animation = new AlphaAnimation(0f,
                        1f);
                animation.setDuration(100);
                animation.setStartOffset(20);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                signalLabel.startAnimation(animation);
            }
        } else {
            // When not tracking, any blink is stopped and the signal text is blanked.
            signalLabel.clearAnimation();
            signalLabel.setText("");
            if (showSatelliteInfo) {

                distanceLabel.setText(getString(2131886298));
                altitudeLabel.setText(
                        getString(2131886212));
                speedTitleLabel.setText(
                        getString(2131886704));
                cellLabel.setTextColor(
                        Color.GREEN);
                satelliteRatioLabel.setTextColor(Color.GREEN);
                fixCountLabel.setTextColor(
                        Color.GREEN);
                distanceLabelReference.setTextColor(
                        Color.GREEN);
                cellLabel.setText(
                        fixCount + "/" + satelliteCount);
                satelliteRatioLabel.setText(
                        fixCount + "/" + satelliteCount);
                fixCountLabel.setText(
                        "" + fixCount);
                distanceLabelReference.setText(
                        "" + satelliteCount);

            }
        }
    }

    /**
     * Plays sound from raw resources.
     */
    private void playRawSound(int resourceId) {
        try {
            // The single shared player is never restarted while it is playing, so repeated alerts
            // do not cut each other off.
            if (soundFlag == null || !soundFlag
                    .isPlaying()) {
                if (soundFlag == null) {
                    // A player from create() is already prepared. A reused one is reset, given the
                    // raw resource again and prepared synchronously before start.
                    soundFlag = MediaPlayer.create(
                            this, resourceId);
                } else {
                    soundFlag.reset();
                    AssetFileDescriptor descriptor = getResources()
                            .openRawResourceFd(
                                    resourceId);

                    soundFlag.setDataSource(
                            descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(),
                            descriptor.getLength());

                    // The descriptor may be closed once setDataSource returns, because the player
                    // keeps its own reference to the data.
                    descriptor.close();

                    soundFlag.prepare();

                }
                // create() returns null when the player cannot be built, hence the check.
                if (soundFlag != null) {
                    soundFlag.start();
                }
            }
        } catch (Exception e) {
            // On any failure the old player is released and a fresh one is built. That one may
            // also be null.
            if (soundFlag != null) {
                soundFlag.release();
            }
            soundFlag =
                    MediaPlayer.create(this,
                            resourceId);
            if (soundFlag != null) {
                soundFlag.start();
            }
        }
    }

    /**
     * Stops currently playing sound.
     */
    final void stopSound() {
        try {
            // An idle or missing player needs nothing. After stop and reset the player is left in
            // the idle state, ready for playRawSound to refill it.
            if (
                    soundFlag == null
                            || !soundFlag.isPlaying()) {
                return;
            }
            soundFlag.stop();
            soundFlag.reset();
        } catch (
                Exception e) {
            // If stopping throws, the player is released and nulled so the next playRawSound
            // builds a new one.
            if (soundFlag != null) {
                soundFlag.release();
                soundFlag = null;
            }
        }
    }

    /**
     * Sets up autocomplete suggestions for saved places.
     */
    private void setupAutoComplete(CustomAutoCompleteTextView autoCompleteTextView,
                                   boolean useListView) {

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // A new adapter is built on every call and replaces the field.
        placesAdapter =
                new PlacesAdapter(this, savedPlaces,
                        autoCompleteTextView, backColor,
                        textColor);

        autoCompleteTextView.setId(
                naviagteTp);
        // Unit 1 is scaled pixels, so this is 18 sp.
        autoCompleteTextView.setTextSize(1, 18);
        autoCompleteTextView.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        autoCompleteTextView.setLayoutParams(params);
        // The field starts flat and grows to full height over 150 ms.
        autoCompleteTextView.setScaleY(0);
        autoCompleteTextView.requestFocus();
        autoCompleteTextView.setDropDownAnchor(
                R.id.autocom2);
        autoCompleteTextView.animate()
                .scaleY(1).setDuration(150);
        autoCompleteTextView.setAdapter(
                placesAdapter);
        autoCompleteTextView.setDropDownVerticalOffset(-342);
        autoCompleteTextView
                .addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before,
                                              int count) {
                        // Clearing the text reloads the places from preferences, which also picks
                        // up places saved since the field was built.
                        if (charSequence.length() == 0) {
                            loadSavedPlaces(autoCompleteTextView);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count,
                                                  int after) {
                    }
                });

        if (
                useListView) {
            autoCompleteTextView.setDropDownHeight(
                    252);
        } else {

            // A height of 0 hides the suggestion list.
            autoCompleteTextView.setDropDownHeight(0);
        }
    }

    /**
     * Sets the status bar color.
     */
    final void setStatusBarColor(int color) {
        StatusBarColors.setBarColor(getWindow(), color);

        // Both the window bar and the drawer's status bar background are set so they match.
        navigationDrawer.setStatusBarBackgroundColor(color);

    }

    /**
     * Applies shake animation to a view.
     */
    private void shakeView(View target) {
        // statusEnabled is both the tick counter and the busy flag. Any nonzero value means a
        // shake is already running, so the call returns and no second runnable is posted.
        Handler handler = new Handler();
        if (statusEnabled != 0) {
            return;
        }
        // Ticks come every 52 ms. Ticks 1 to 10 alternate +30 px (odd) and -30 px (even) in 50 ms
        // steps, about 520 ms of shaking. Later ticks only repost until the cleanup below runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusEnabled++;
                if (statusEnabled < 11) {
                    if (statusEnabled % 2 == 0) {
                        target.animate().setDuration(
                                        50)
                                .translationX(-30);
                    } else
                        target.animate().setDuration(
                                        50)
                                .translationX(30);

                }
                handler.postDelayed(this, 52);
            }
        });
        // After 750 ms this clears the counter, removes the repeating runnable from this handler
        // and snaps the view back to x = 0. Each call makes its own Handler, so only this shake's
        // callbacks are removed.
        handler.postDelayed(() -> {
            statusEnabled = 0;
            handler.removeCallbacksAndMessages(null);

            target.setTranslationX(0);
        }, 1000 - 250L);
    }

    /**
     * Shows the prompt to install Speedometer 2.
     */
    private void showUpgradeDialog(boolean showAlways) {

        AlertDialog dialog = new AlertDialog.Builder(
                this)
                .setTitle("Speedometer 2")
                .setMessage(
                        "You said we did, Speedometer-2 is released now:\n\n- New user interface\n- Full tracking on the map at every instant\n- Detailed speedometer logs\n- Personalised display\n- 1 tap Save & Exit\n- New themes\n- Decimal places on all layouts\n- Editable Odometer readings\u00a0\n- 5 user defined speed limits\n- Shows duplicate trips\n- Both 12 & 24 hour format\n- Both MM/DD & DD/MM format\n- Theoretical distance\n- Swipe to delete a trip\n- One tap layout switch\n- Full translation in 5 languages\n-\u00a0 and much more...\n\n Keep your suggestions coming, we are hearing all of them.")
                .setPositiveButton("INSTALL", (dialogInterface, which) -> {
                    // INSTALL turns the prompt off for good, both in the static flag and in
                    // preferences. CANCEL does so only when showAlways is true. LATER changes
                    // nothing, so the prompt can return.
                    canShowApp2InMiddle = false;

                    preferences.edit()
                            .putBoolean(
                                    "canShowApp2InMiddle",
                                    false)
                            .apply();

                    android.content.Intent intent =
                            new android.content.Intent(
                                    android.content.Intent.ACTION_VIEW,
                                    android.net.Uri.parse(
                                            "https://play.google.com/store/apps/details?id=com.example.speedometer2"));
                    startActivity(intent);
                })
                .setNegativeButton("CANCEL", (dialogInterface, which) -> {
                    if (
                            showAlways) {
                        canShowApp2InMiddle = false;
                        preferences.edit()
                                .putBoolean(
                                        "canShowApp2InMiddle",
                                        false)
                                .apply();
                    }
                })
                .setNeutralButton("LATER", (dialogInterface, which) -> {
                })
                .show();

        styleDialog(dialog);
    }

    /**
     * Starts the floating widget service and goes to the home screen, or asks for the
     * overlay permission when it is missing.
     *
     * @param openHome whether the permission screen is opened directly instead of through the launcher
     * @return true if the service was started, false if the permission is still needed
     */
    private boolean startFloatingWidget(boolean openHome) {
        // The launcher intent sends the user to the home screen once the service is running.
        Intent homeIntent = new Intent(
                Intent.ACTION_MAIN);
        homeIntent.addCategory(
                Intent.CATEGORY_HOME);
        homeIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK);

        // The floating widget needs the draw-over-other-apps permission.
        if (Settings.canDrawOverlays(this)) {
            FirebaseCrashlytics.getInstance()
                    .d("starting_floating_service");

            Intent serviceIntent = new Intent(MainActivity.this,
                    FloatingService.class);

            // The static flag is cleared before the service starts.
            canStartFloating = false;
            // From API 26, a service started from here must go through startForegroundService and
            // then promote itself to the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
            startActivity(homeIntent);

            FirebaseCrashlytics.getInstance()
                    .d("floating_service_started");

            // When idle, this only sets useGps. While tracking and not paused, it calls done.
            if (
                    trackingState == 0) {

                useGps = true;
            } else if (
                    trackingState == 1 && pauseFlag == 0) {
                MainActivity.this.done(naviagteButton);
            }

        } else {
            AlertDialog dialog = new AlertDialog.Builder(
                    this).setMessage(
                            getString(2131886124))

                    .setPositiveButton(android.R.string.yes, (dialogInterface, which) -> {
                        final Intent intent = new Intent();
                        intent.setAction(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(
                                Uri.fromParts("package",
                                        getPackageName(),
                                        null));
                        final String message = getString(
                                2131886118);
                        Toast AppToast =
                                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT);
                        AppToast.setGravity(
                                Gravity.CENTER, 0, 0);

                        AppToast.show();

                        // When openHome is true, the settings screen is started directly and no
                        // result comes back. Otherwise it goes through acceptTxLauncher.
                        if (openHome) {
                            startActivity(intent);
                        } else {
                            acceptTxLauncher.a(intent);
                        }
                    })
                    .setNegativeButton(
                            getString(2131886165),
                            (dialogInterface, which) -> dialogInterface.dismiss())
                    .setIcon(
                            android.R.drawable.ic_dialog_alert)
                    .show();

            styleDialog(dialog);
            // This returns false at once, before the user answers the dialog.
            return false;
        }

        return true;
    }

}
