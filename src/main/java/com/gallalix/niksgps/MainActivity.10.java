package com.gallalix.niksgps;

import adevents.AdDismissCallback;
import ads.FullScreenAd;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import config.RemoteSettings;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import result.ResultLauncher;
import update.UpdateManager;
import update.UpdateManagerFactory;
import app.dialog.DatabaseHelper;
import app.dialog.FeedbackDialog;
import app.dialog.InterstitialLoader;
import app.dialog.StatusBarColors;
import app.dialog.SwipeTouchListener;

/**
 * MainActivity is the main screen which activates all the components.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Reset to "1234" on every fresh create. Because it is static, the value survives recreation
     * of the activity within the same process.
     */
    static String defaultCode = "1234";
    /**
     * Odometer reading in meters. After an odometer edit it equals odometerBaseMeters + (int)
     * totalDistance. It is static and not written to the bundle, so it survives rotation only
     * while the process lives.
     */
    public static int distanceTotal;
    /**
     * Offset in meters that turns the trip distance into the odometer reading. It is loaded from
     * "odometerDistanceInMetersSaved" only on a fresh create, so recreation keeps the in-memory
     * value.
     */
    public static int odometerBaseMeters;
    /**
     * Launch counter read from "key_running" (default 1). It gates behaviour: 1 starts the intro,
     * above 1 counts as a returning user and allows ads, above 3 allows the rating and promo
     * dialogs, and 15 shows the fitness promo.
     */
    public static int firstRunFlag;
    public static boolean trackingActive;
    public static boolean appInForeground;
    public static boolean adFreeSession;
    public static boolean odometerReset;
    /**
     * Reversed once, when the class is initialized. The builder is shared and mutable, so a
     * further reverse() anywhere would flip it back for every ad unit id built afterwards.
     */
    public static final StringBuilder adPublisherId = new StringBuilder(
            "0000000000000000"
    ).reverse();
    public static boolean appExiting = false;
    public static boolean showAppInDrawer = false;
    public static boolean canShowApp2InMiddle = true;
    int toolbarColor;
    Button buttonMapMode;
    int backColor;
    boolean isRated;
    Button buttonCancel;
    int textColor;
    boolean rateDialogShown;
    Button retrieveButton;
    int buttonColor;
    String tripStart;
    boolean countdownVisible;
    Button buttonReset;
    ProgressBar progressBar;
    int savedValueA;
    String tripStartOriginal;
    boolean countdownReached;
    DatabaseHelper databaseHelper;
    private Typeface typeface;
    int savedChoice;
    boolean countdownMode;
    TextView averageSpeedView;
    Toolbar toolbar;
    int abcValue;
    String language;
    boolean highSpeedVibrate;
    TextView compassHeadingView;
    int gpsStatus;
    boolean highSpeedAlert;
    TextView compassDirectionView;
    int hours;
    String startingLatLng;
    boolean lowSpeedVibrate;
    TextView distanceLabel;
    int minutes;
    String endingLatLng;
    boolean lowSpeedAlert;
    TextView countdownView;
    private FrameLayout massiveFrame;
    int seconds;
    String bannerAdUnitId;
    boolean gpsConnectedVibrate;
    TextView accuracyLabel;
    int speedUnit;
    String nativeAdUnitId;
    boolean gpsConnectedAlert;
    TextView bottomBar;
    private DrawerLayout drawerLayout;
    int launchCount;
    String appOpenAdUnitId;
    boolean turnOffScreen;
    TextView bearingLabel;
    private NotificationManager notificationManager;
    int layoutMode;
    String rewardedAdUnitId;
    boolean autoLaunchEnabled;
    TextView altitudeLabel;
    Intent serviceIntent;
    int densityDpi;
    String interstitialAdUnitId;
    boolean autoSave;
    TextView headingLabel;
    LocationManager locationManager;
    int userInsane;
    boolean countdownVibrate;
    TextView gpsLabel;
    int choice;
    boolean countdownEnabled;
    TextView maxSpeedLabel;
    TextView avgSpeedLabel;
    FloatingActionButton fabLocate;
    int hudAds;
    double movingAvgSpeed;
    TextView avgSpeedLabel2;
    boolean shouldShowShareApp;
    int flag1;
    double totalAvgSpeed;
    TextView timerView;
    boolean didPressShareApp;
    int flag2;
    double currentSpeed;
    TextView avgLabel;
    boolean didShareApp;
    double originalMaxSpeed;
    TextView elapsedLabel;
    String shareDialogTitle;
    int orientationCode;
    double maxSpeed2;
    TextView bigTimerView;
    String shareDialogBody;
    int landscapeFlipCount;
    double latitude;
    TextView altitudeView;
    String sharePositiveText;
    int portraitToggleCount;
    boolean dndAllowed;
    double longitude;
    TextView errorLabel;
    String shareNegativeText;
    int rotationY;
    boolean dndActivated;
    double speedInMps;
    TextView cellLabel;
    private UpdateManager updateManager;
    int swipeCounter;
    boolean adShownOnBack;
    double altitude;
    TextView landscapeSpeedView;
    boolean interstitialAdShown;
    double accuracy;
    AutoResizeTextView mainSpeedView;
    boolean hideStatusBar;
    double degree;
    AutoResizeTextView bigSpeedView;
    AutoResizeTextView countLeftView;
    boolean pendingFlag;
    double coveredCountdownDistance;
    AutoResizeTextView autoSizeSpeedText;
    String timerText;
    boolean reminderGps;
    double leftCountdownDistance;
    AutoResizeTextView distanceView;
    String bigTimerText;
    boolean exerciseShown;
    double totalDistance;
    AutoResizeTextView avgBigText;
    String satellitesText;
    boolean mirrored;
    MediaPlayer mediaPlayer;
    Bundle savedState;
    String layoutName;
    boolean hasLocation;
    Snackbar snackbar;
    Bundle savedState2;
    boolean isDisplayLocked;
    Snackbar connectSnackbar;
    LinearLayout contentLayout;
    String altitudeText;
    RelativeLayout mainLayout;
    Vibrator vibrator;
    String gpsStatusText;
    boolean flipOrientation;
    RelativeLayout bottomBarLayout;
    SharedPreferences preferences;
    String speedUnit2;
    boolean wasPauseIconPressed;
    SharedPreferences prefs;
    String distanceUnit;
    SharedPreferences prefsColors;
    String speedText;
    boolean pauseIconPressed;
    private FirebaseAnalytics analytics;
    Handler handler;
    String movingAvgText;
    boolean userEnabledGpsLater;
    View compassInflatedView;
    SQLiteDatabase database;
    String totalAvgText;
    boolean isRestoring;
    View compassView;
    Menu optionsMenu;
    String movingTimeText;
    boolean buttonTapped;
    ArrayList items;
    NavigationView navigationView;
    String idleTimeText;
    boolean averageChecked;
    int restTime;
    String decimalText;
    boolean gpsEnabled;
    Button buttonStart;
    long adShownDate;
    String displayText;
    boolean verticalSwipe;
    Button buttonUnits;
    long movingTime;
    int lastTextIndex;
    String altitudeUnit;
    boolean horizontalSwipe;
    Button buttonMap;
    long idleTime;
    int displayIndex;
    Button buttonLog;
    long differenceInTime;
    int unitMode;
    String distanceText;
    Button startButton;
    long totalSavedTime;
    int savedAd1;
    boolean checkBoxChecked;
    Button maxSpeedButton;
    long clockMode;
    int statusColor;
    String timeString;
    boolean fixedOrientation;
    Button minSpeedButton;
    /**
     * Interval in milliseconds. The "start now" shortcut lowers it to 1.
     */
    int updateIntervalMs = 5000;
    /**
     * -1 means no display mode has been chosen. On a restored portrait create, -1 hides
     * contentLayout, and a restored 3 is turned back into -1.
     */
    int displayMode = -1;
    String headingText = "0\u00b0 N";
    String decimalText2 = "0.00";
    /**
     * Limits are kept as strings. The restore code falls back to these same defaults ("5000" and
     * "0").
     */
    String speedLimit = "5000";
    String lowerLimit = "0";
    String maxSpeedText = "0 ";
    /**
     * Each suffix builder is reversed once per instance. Only its toString() result goes into the
     * ad unit ids.
     */
    private final StringBuilder adPrimarySuffixBuilder = new StringBuilder(
            "0000000000000000"
    ).reverse();
    private final StringBuilder adSecondarySuffixBuilder = new StringBuilder(
            "0000000000"
    ).reverse();
    private final StringBuilder adRewardedSuffixBuilder = new StringBuilder(
            "0000000000"
    ).reverse();
    private final StringBuilder adInterstitialSuffixBuilder = new StringBuilder(
            "0000000000"
    ).reverse();
    private final StringBuilder adNativeSuffixBuilder = new StringBuilder(
            "0000000000"
    ).reverse();
    private final StringBuilder adAppOpenSuffixBuilder = new StringBuilder(
            "0000000000"
    ).reverse();
    /**
     * False here and again near the end of onCreate.
     */
    boolean restartPending = false;
    /**
     * Countdown length in meters. The restore code uses the same 100.0 default.
     */
    double totalCountdownDistance = 100.0;
    ServiceConnection serviceConnection;
    PressFadeHelper adHelper;
    private final ResultLauncher introLauncher;
    GnssStatus.Callback gnssCallback;

    /**
     * Sets up the whole screen. The order matters: the locale is applied before setContentView,
     * views are looked up before listeners reference them, and everything from the package-name
     * comparison onward is skipped when that comparison fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before any view or window work.
        super.onCreate(savedInstanceState);

        // The ad is shown first. Its dismiss callback reads shouldShowShareApp, didPressShareApp,
        // didShareApp and firstRunFlag when the ad is dismissed, not now, so it sees the values
        // filled in further down and by remote config.
        FullScreenAd interstitialAd = new InterstitialLoader(this).getInterstitialAd();
        if (interstitialAd != null) {
            interstitialAd.show(MainActivity.this);
            interstitialAd.setContentCallback(new AdDismissCallback() {
                @Override
                public void onDismissed() {
                    super.onDismissed();
                    if (shouldShowShareApp && (!didPressShareApp) && (!didShareApp)) {
                        // Fires when the launch count is 2, 5, 8, 11 and so on. By the time of
                        // dismissal, firstRunFlag may already have been incremented further down.
                        if (firstRunFlag == 2 || (firstRunFlag % 3 == 2)) {
                            showInterstitialAd();
                        }
                    }
                }

            });
        }

        // Three preference files are used. "lang" holds counters and one-off flags, "file_theme"
        // holds colors, and the package-named file holds the settings-screen keys (listPref*,
        // checkBox*).
        prefs = getSharedPreferences("lang", MODE_PRIVATE);
        prefsColors = getSharedPreferences("file_theme", MODE_PRIVATE);

        preferences = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        language = preferences.getString("listPrefLanguage", "en");
        isRated = prefs.getBoolean("key_rated", false);
        appExiting = false;

        // The locale is set before setContentView so that inflated layouts and later getString
        // calls use the chosen language. The default is "en".
        Locale locale = new Locale(language);

        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocales(new LocaleList(locale));
        getBaseContext().getResources().updateConfiguration
                (config, getBaseContext().getResources().getDisplayMetrics());
        // Keeps the screen on and lets the activity show over the lock screen and wake the
        // display.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        );

        String name = getResources().getString(2131886246);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.d("Start_of_onCreate");

        // The banner id uses the primary suffix builder as publisher. The other four ids share
        // adPublisherId. Each id has the form "ca-app-pub-" + publisher + "/" + unit.
        bannerAdUnitId = "ca-app-pub-" + adPrimarySuffixBuilder.toString() + "/" + adSecondarySuffixBuilder.toString();
        nativeAdUnitId = "ca-app-pub-" + MainActivity.adPublisherId.toString() + "/" + adNativeSuffixBuilder.toString();
        appOpenAdUnitId = "ca-app-pub-" + MainActivity.adPublisherId + "/" + adAppOpenSuffixBuilder.toString();
        rewardedAdUnitId = "ca-app-pub-" + MainActivity.adPublisherId + "/" + adRewardedSuffixBuilder.toString();
        interstitialAdUnitId = "ca-app-pub-" + MainActivity.adPublisherId + "/" + adInterstitialSuffixBuilder.toString();

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        densityDpi = getResources().getDisplayMetrics().densityDpi;

        // Kept so that later code and lambdas can tell a fresh start (null) from recreation.
        savedState = savedInstanceState;

        StatusBarColors.setBarColorFromHex(getWindow(), "#FF6B44B6");

        // Both branches read the same counter. Only a fresh create resets defaultCode.
        if (savedState != null) {
            firstRunFlag = prefs.getInt("key_running", 1);
        } else {
            defaultCode = "1234";
            firstRunFlag = prefs.getInt("key_running", 1);
        }


        // Unit picker for the first launch. It is posted 1000 ms later, so it runs after onCreate
        // has returned, when mainSpeedView and avgSpeedLabel2 are assigned.
        if (firstRunFlag == 1) {
            Intent intent = new Intent(this, IntroActivity.class);
            introLauncher.launch(intent);
            new Handler().postDelayed(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.str_alert_default_units));
                String[] items = getResources().getStringArray(R.array.unitString);
                // Item index 0..3 maps to speedUnit 1..4. Only the unit string is persisted. On
                // the next create, speedUnit and distanceUnit are derived again from that string.
                builder.setItems(items, (dialog, which) -> {
                    SharedPreferences.Editor editor = preferences.edit();
                    switch (which) {
                        case 0:
                            speedUnit = 1;
                            speedUnit2 = getString(R.string.setting_mph);
                            distanceUnit = getString(R.string.feet);
                            break;
                        case 1:
                            speedUnit = 2;
                            speedUnit2 = getString(R.string.setting_kmph);
                            distanceUnit = getString(R.string.meter);
                            break;
                        case 2:
                            speedUnit = 3;
                            speedUnit2 = getString(R.string.setting_meterps);
                            distanceUnit = getString(R.string.m);
                            break;
                        case 3:
                            speedUnit = 4;
                            speedUnit2 = getString(R.string.setting_knots);
                            distanceUnit = getString(R.string.feet);
                            break;
                    }
                    editor.putString("listPrefSpeedUnit", speedUnit2);
                    editor.apply();
                    mainSpeedView.setText(getString(R.string.setting_currSpeed) + "0 " + speedUnit2);
                    avgSpeedLabel2.setText(getString(R.string.setting_avg) + "0 " + speedUnit2);
                });
                // Cannot be cancelled, so the user must pick a unit.
                builder.setCancelable(false);
                styleDialog(builder.show());
            }, 1000);
        }

        // Defaults to true, so this promo appears only when the flag was stored as false. It is
        // written back as true before the dialog shows, which limits it to one appearance.
        exerciseShown = prefs.getBoolean("key_isExerciseShown", true);
        if (!exerciseShown) {
            // Only on the 15th counted launch.
            if (firstRunFlag == 15) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("key_isExerciseShown", true);
                editor.apply();

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder
                        .setTitle("Get Fit in 7 Days")
                        .setMessage("Don't have time to go to Gym and still want to get fit?\n\nHere is what we brought for you. Get fit and fine in just 7 days. \n\nTry our amazing fitness app. Just click below to go to the Play Store and download it for free.\n\nFEATURES:\n\n" +
                                "- 7 Days plan\n" +
                                "- Includes Yoga\n" +
                                "- Includes Foods\n" +
                                "- Measures Calorie Burnt\n" +
                                "- Measures Exercise Time\n" +
                                "- Animated Exercises\n" +
                                "- Step by step voice tutorial\n" +
                                "- Just 3 MB in size\n" +
                                "   And a lot more..."
                        )
                        .setIcon(android.R.drawable.ic_media_play)
                        .setPositiveButton(getString(R.string.answer_yes), (dialog, id) -> {
                            try {
                                logButtonEvent(10, "Fitness_App_Automatically");

                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.loseweight")));
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.loseweight")));
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.no, (dialog, id) -> dialog.dismiss());

                styleDialog(alertDialogBuilder.show());
            }
        }

        // The counter advances only on a fresh create with fine location already granted. While
        // the permission is missing, firstRunFlag stays at 1 and the intro starts again on each
        // launch.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (savedState == null && permission == PackageManager.PERMISSION_GRANTED) {
            SharedPreferences.Editor editor = prefs.edit();
            // Pre-increment, so the checks below see the new count. For example, a stored 4
            // becomes 5 in memory and in prefs.
            editor.putInt("key_running", ++firstRunFlag);
            editor.apply();
        }
        fabLocate = findViewById(R.id.fabLocate);
        fabLocate.setVisibility(View.GONE);
        // The locate button and the back callback both go through handleBackPress.
        fabLocate.setOnClickListener(view -> handleBackPress());

        altitudeView = findViewById(R.id.altitudeView);
        distanceLabel = findViewById(2131296791);
        countdownView = findViewById(R.id.countdownView);
        errorLabel = findViewById(R.id.errorLabel);
        buttonStart = findViewById(R.id.buttonStart);
        buttonUnits = findViewById(R.id.buttonUnits);
        buttonMap = findViewById(R.id.buttonMap);
        buttonLog = findViewById(R.id.buttonLog);
        startButton = findViewById(R.id.startButton);
        maxSpeedLabel = findViewById(R.id.maxSpeedLabel);
        avgSpeedLabel2 = findViewById(R.id.avgSpeedLabel);
        mainSpeedView = findViewById(R.id.mainSpeedView);
        avgSpeedLabel = findViewById(R.id.avgLabelLeft);
        elapsedLabel = findViewById(R.id.elapsedLabel);
        timerView = findViewById(R.id.timerView);
        bigTimerView = findViewById(R.id.bigTimerView);

        maxSpeedButton = findViewById(R.id.maxSpeedButton);
        minSpeedButton = findViewById(R.id.minSpeedButton);
        buttonMapMode = findViewById(R.id.buttonMapMode);
        buttonCancel = findViewById(R.id.buttonCancel);
        retrieveButton = findViewById(R.id.retrieveButton);
        buttonReset = findViewById(R.id.buttonReset);
        avgLabel = findViewById(R.id.avgLabel);
        progressBar = findViewById(R.id.progressBar);
        gpsLabel = findViewById(R.id.gpsLabel);
        mainLayout = findViewById(R.id.mainLayout);

        contentLayout = findViewById(R.id.contentLayout);
        bottomBarLayout = findViewById(R.id.bottomBarLayout);

        // These ids are looked up inside contentLayout and bottomBarLayout, so they must sit in
        // those containers in every layout variant.
        bigSpeedView = contentLayout.findViewById(R.id.bigSpeedView);
        countLeftView = contentLayout.findViewById(R.id.countLeftView);
        autoSizeSpeedText = contentLayout.findViewById(R.id.autoSizeSpeedText);
        distanceView = contentLayout.findViewById(2131296416);
        avgBigText = contentLayout.findViewById(R.id.avgBigText);
        bearingLabel = contentLayout.findViewById(R.id.bearingLabel);
        bottomBar = contentLayout.findViewById(R.id.bottomBar);
        accuracyLabel = contentLayout.findViewById(R.id.accuracyLabel);
        altitudeLabel = contentLayout.findViewById(R.id.altitudeLabel);
        headingLabel = contentLayout.findViewById(R.id.headingLabel);
        cellLabel = bottomBarLayout.findViewById(R.id.cellLabel);
        landscapeSpeedView = bottomBarLayout.findViewById(R.id.currentSpeedLabel);

        // Inflated without a parent. Its three views are still mirrored together with the
        // landscape views on a swipe.
        compassView = View.inflate(this, R.layout.activity_compass, null);
        compassHeadingView = compassView.findViewById(R.id.compassHeadingView);
        compassDirectionView = compassView.findViewById(R.id.compassDirectionView);
        averageSpeedView = compassView.findViewById(R.id.averageSpeedView);

        serviceIntent = new Intent(this, DummyService.class);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // True whenever the current filter is anything other than INTERRUPTION_FILTER_ALL.
        dndAllowed = notificationManager.getCurrentInterruptionFilter() != NotificationManager.INTERRUPTION_FILTER_ALL;
        dndActivated = prefs.getBoolean("key_isDndActivated", false);

        // Setting the interruption filter requires notification policy access, so the stored
        // choice is applied again only when that access is granted.
        if (dndActivated && notificationManager.isNotificationPolicyAccessGranted()) {
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
        }

        typeface = Typeface.createFromAsset(getAssets(), "fonts/digital_fonts.ttf");
        // Every variant of activity_main must tag mainLayout "portraitLayout" or
        // "landscapeLayout". layoutName.equals(...) is called without a null check throughout.
        layoutName = (String) mainLayout.getTag();

        drawerLayout = findViewById(R.id.drawerLayout);
        navigationView = findViewById(R.id.navigationView);

        adHelper
                .applyPressFade(startButton)
                .applyPressFade(buttonStart)
                .applyPressFade(buttonMap)
                .applyPressFade(retrieveButton)
                .applyPressFade(minSpeedButton)
                .applyPressFade(maxSpeedButton)
                .applyPressFade(buttonMapMode)
                .applyPressFade(buttonCancel)
                .applyPressFade(buttonReset);

        String firstRunDate = prefs.getString("key_installedDate", null);
        // Written only when missing, so the first recorded value is never overwritten. Locale.US
        // keeps the digits ASCII whatever the app language.
        if (firstRunDate == null) {
            // Record the install date on first launch
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd:HHmm", Locale.US);
            String currentDate = dateFormat.format(new Date());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key_installedDate", currentDate);
            editor.apply();
        }

        savedState2 = new Bundle();
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // Indefinite, so it stays until code hides it.
        snackbar = Snackbar.make(mainLayout, getString(R.string.str_wait_please) +
                getString(R.string.str_wait_buildMap), Snackbar.LENGTH_INDEFINITE);

        connectSnackbar = Snackbar.make(mainLayout, getString(R.string.str_connecting),
                Snackbar.LENGTH_SHORT);

        // A long press on the map-mode button resets the trip.
        buttonMapMode.setOnLongClickListener(arg0 -> {
            resetTrip();
            return true;
        });

        // Odometer reset dialog
        maxSpeedLabel.setOnClickListener(view -> {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle("Reset odometer");

            // The keyboard is forced open so the number field is ready to type into. OK and Cancel
            // set the soft input mode back to hidden.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }

            EditText input = new EditText(this);
            input.requestFocus();
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setHint("Enter distance in meters");
            // At most 9 digits, so the largest input is 999,999,999, which is below
            // Integer.MAX_VALUE and cannot overflow parseInt. TYPE_CLASS_NUMBER allows no sign or
            // decimal point.
            InputFilter[] filterArray = new InputFilter[]{new InputFilter.LengthFilter(9)};
            input.setFilters(filterArray);
            alert.setView(input);

            alert.setPositiveButton(getString(R.string.answer_ok), (dialog, whichButton) -> {
                // Empty input leaves the odometer unchanged and shows no toast.
                if (input.getText().toString().isEmpty())
                    return;

                try {
                    // Shifts the base so that the odometer shows the typed value. Example: base
                    // 1000 m, trip 500 m, odometer 1500 m, input 20000 gives base 1000 + (20000 -
                    // 1500) = 19500 and odometer 19500 + 500 = 20000.
                    odometerBaseMeters = odometerBaseMeters + (Integer.parseInt(input.getText().toString()) - distanceTotal);
                    distanceTotal = odometerBaseMeters + (int) totalDistance;
                } catch (NumberFormatException e) {
                    Log.e("CoolTag", "onCreate: ", e);
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

                // The unit strings are matched literally. A unit that matches none of the four
                // cases leaves decimalText2 as it was.
                switch (speedUnit2) {
                    case "km/h":
                        // Example: 1,234,567 m becomes "1,234.57 ", with grouping and two
                        // decimals. The MPH and kts cases multiply the kilometres by 0.62, giving
                        // "765.43 ".
                        decimalText2 = String.format(Locale.US, "%1$,.2f ", distanceTotal / 1000.0);
                        break;
                    case "kts":
                        decimalText2 = String.format(Locale.US, "%1$,.2f ", (distanceTotal / 1000.0) * .62);
                        break;
                    case "MPH":
                        decimalText2 = String.format(Locale.US, "%1$,.2f ", (distanceTotal / 1000.0) * .62);
                        break;
                    case "m/s":
                        decimalText2 = distanceTotal + " ";
                        break;
                }
                Toast.makeText(this, getString(R.string.answer_ok), Toast.LENGTH_SHORT).show();
            });
            alert.setNegativeButton(getString(2131886165), (dialog, whichButton) -> {
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.cancel();
            });
            styleDialog(alert.show());
        });

        // On recreation, the static base already holds the current value, including unsaved edits.
        if (savedState == null) {
            odometerBaseMeters = prefs.getInt("odometerDistanceInMetersSaved", 0);
        }
        // A stored unit that matches none of the cases leaves speedUnit at 0 and distanceUnit
        // unset. The weather item treats speedUnit 0 as not ready.
        speedUnit2 = preferences.getString("listPrefSpeedUnit", getString(R.string.setting_mph));
        switch (speedUnit2) {
            case "km/h":
                speedUnit = 2;
                distanceUnit = getString(R.string.meter);
                decimalText2 = String.format(Locale.US, "%1$,.2f ", distanceTotal / 1000.0);
                break;
            case "MPH":
                speedUnit = 1;
                distanceUnit = getString(R.string.feet);
                decimalText2 = String.format(Locale.US, "%1$,.2f ", (distanceTotal / 1000.0) * .62);
                break;
            case "kts":
                speedUnit = 4;
                distanceUnit = getString(R.string.feet);
                decimalText2 = String.format(Locale.US, "%1$,.2f ", (distanceTotal / 1000.0) * .62);
                break;
            case "m/s":
                speedUnit = 3;
                distanceUnit = getString(R.string.m);
                decimalText2 = distanceTotal + " ";
                break;
        }

        mainSpeedView.setText(getString(R.string.setting_currSpeed) + "0 " + speedUnit2);
        avgSpeedLabel2.setText(getString(R.string.setting_avg) + "0 " + speedUnit2);

        altitudeUnit = preferences.getString("listPrefAltUnit", getString(R.string.setting_feet));
        displayText = preferences.getString("listPrefDisplay", getString(2131886445));
        if (displayText.equals(getString(2131886438))) displayIndex = 0;
        else if (displayText.equals(getString(2131886439))) displayIndex = 1;
        else if (displayText.equals(getString(2131886440))) displayIndex = 2;
        else if (displayText.equals(getString(2131886441))) displayIndex = 3;
        else if (displayText.equals(getString(2131886442))) displayIndex = 4;
        else if (displayText.equals(getString(2131886443))) displayIndex = 5;
        else if (displayText.equals(getString(2131886444))) displayIndex = 6;
        else displayIndex = -10; // default

        // An unknown value leaves unitMode as it was, which is 0 on a new instance.
        decimalText = preferences.getString("listPrefDecimal", "zero");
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

        autoLaunchEnabled = preferences.getBoolean("checkBoxAutoStart", true);
        autoSave = preferences.getBoolean("checkBoxAutoSave", true);
        // Starts from the checkbox as 0 or 1. The tap handlers below increment it, and a restored
        // create overwrites it from the bundle.
        if (preferences.getBoolean("checkBoxClock", false)) clockMode = 1;
        else clockMode = 0;
        averageChecked = preferences.getBoolean("checkBoxAverage", false);
        // The moving average is used only when speeds are rounded to whole numbers.
        if (unitMode != 0) averageChecked = false;

        verticalSwipe = preferences.getBoolean("verticalSwipe", false);
        horizontalSwipe = preferences.getBoolean("horizontalSwipe", true);

        // An unmatched value leaves lastTextIndex at 0.
        String lastText = preferences.getString("listPrefLastText", getString(R.string.str_last_reset));
        if (lastText.equals(getString(R.string.str_last_reset))) lastTextIndex = 0;
        else if (lastText.equals(getString(R.string.str_last_save))) lastTextIndex = 1;

        reminderGps = preferences.getBoolean("checkBoxReminderGps", false);

        hideStatusBar = preferences.getBoolean("hideStatusBar", false);
        // Cleared first, so turning the setting off takes effect when the activity is recreated.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (hideStatusBar) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }

        lowSpeedAlert = preferences.getBoolean("checkBoxLowSpeed", true);
        highSpeedAlert = preferences.getBoolean("checkBoxHighSpeed", true);
        gpsConnectedAlert = preferences.getBoolean("checkBoxGpsConnected", false);
        turnOffScreen = preferences.getBoolean("checkBoxTurnOff", false);
        countdownEnabled = preferences.getBoolean("checkBoxCountdown", true);

        lowSpeedVibrate = preferences.getBoolean("checkBoxLowSpeedVibrate", true);
        highSpeedVibrate = preferences.getBoolean("checkBoxHighSpeedVibrate", true);
        gpsConnectedVibrate = preferences.getBoolean("checkBoxGpsConnectedVibrate", true);
        countdownVibrate = preferences.getBoolean("checkBoxCountdownVibrate", true);

        maxSpeedLabel.setTypeface(typeface);
        avgSpeedLabel2.setTypeface(typeface);
        mainSpeedView.setTypeface(typeface);
        timerView.setTypeface(typeface);
        bigTimerView.setTypeface(typeface);
        cellLabel.setTypeface(typeface);
        landscapeSpeedView.setTypeface(typeface);
        handler = new Handler();
        databaseHelper = new DatabaseHelper(this);
        // The writable database is held for the activity's lifetime.
        database = databaseHelper.getWritableDatabase();


        if (getSupportActionBar() != null) {
            getSupportActionBar().r(new ColorDrawable(Color.parseColor("#7b4ed1")));
            getSupportActionBar().x(getString(R.string.app_name));
        }

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Scaled to zero, so the reset button is invisible until it is scaled up again.
        buttonReset.setScaleX(0);
        buttonReset.setScaleY(0);
        buttonUnits.setVisibility(View.GONE);

        // avgLabel and bottomBar show the same confirmation. "Yes" clears only maxSpeed2.
        avgLabel.setOnClickListener(arg0 -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.setting20))
                    .setMessage(getString(R.string.setting21))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(R.string.str_yes), (dialogInterface, i) -> maxSpeed2 = 0)
                    .setNegativeButton(getString(2131886524), (dialogInterface, i) -> dialogInterface.cancel());
            styleDialog(dialog.show());
        });

        bottomBar.setOnClickListener(arg0 -> {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.setting20))
                    .setMessage(getString(R.string.setting21))
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(getString(R.string.str_yes), (dialogInterface, i) -> maxSpeed2 = 0)
                    .setNegativeButton(getString(2131886524), (dialogInterface, i) -> dialogInterface.cancel());
            styleDialog(dialog.show());
        });

        mainLayout.setOnTouchListener(new SwipeTouchListener(MainActivity.this) {
            @Override
            public void onSwipeRight() {
                // Right and left swipes behave the same except that rotationY becomes 1 or 2. The
                // portrait part needs a chosen display mode and the verticalSwipe setting.
                if (displayMode != -1 && verticalSwipe) {
                    rotationY = 1;
                    if (layoutName.equals("portraitLayout")) {
                        if (displayMode == 1) {
                            // Counts only in display mode 1. An odd count clears fixedOrientation
                            // and an even count sets it, each time bracketed by setLayoutState(1)
                            // before and after the change.
                            portraitToggleCount++;
                        }
                        if (portraitToggleCount % 2 == 1) {
                            if (layoutMode == 1 && displayMode == 1 && fixedOrientation) {
                                setLayoutState(1);
                                fixedOrientation = false;
                                setLayoutState(1);
                            }

                        } else {
                            if (layoutMode == 1 && displayMode == 1 && !fixedOrientation) {
                                setLayoutState(1);
                                fixedOrientation = true;
                                setLayoutState(1);
                            }
                        }
                    }

                }
                // The landscape mirror toggle does not depend on displayMode.
                if (layoutName.equals("landscapeLayout")) {
                    if (verticalSwipe) {
                        landscapeFlipCount++;
                        // Odd counts mirror the views with scaleX -1, and even counts restore
                        // them. The result is saved as "bundle_isMirrored".
                        if (landscapeFlipCount % 2 == 1) {
                            cellLabel.setScaleX(-1);
                            landscapeSpeedView.setScaleX(-1);
                            bigSpeedView.setScaleX(-1);
                            countLeftView.setScaleX(-1);
                            distanceView.setScaleX(-1);
                            bearingLabel.setScaleX(-1);
                            altitudeLabel.setScaleX(-1);
                            bottomBar.setScaleX(-1);
                            mirrored = true;
                            compassHeadingView.setScaleX(-1);
                            compassDirectionView.setScaleX(-1);
                            averageSpeedView.setScaleX(-1);
                        } else {
                            cellLabel.setScaleX(1);
                            landscapeSpeedView.setScaleX(1);
                            bigSpeedView.setScaleX(1);
                            countLeftView.setScaleX(1);
                            distanceView.setScaleX(1);
                            bearingLabel.setScaleX(1);
                            altitudeLabel.setScaleX(1);
                            bottomBar.setScaleX(1);
                            mirrored = false;
                            compassHeadingView.setScaleX(1);
                            compassDirectionView.setScaleX(1);
                            averageSpeedView.setScaleX(1);
                        }

                    }

                }
            }

            @Override
            public void onSwipeLeft() {
                if (displayMode != -1 && verticalSwipe) {
                    rotationY = 2;
                    if (layoutName.equals("portraitLayout")) {
                        if (displayMode == 1) {
                            portraitToggleCount++;
                        }
                        if (portraitToggleCount % 2 == 1) {
                            if (layoutMode == 1 && displayMode == 1 && fixedOrientation) {
                                setLayoutState(1);
                                fixedOrientation = false;
                                setLayoutState(1);
                            }

                        } else {
                            if (layoutMode == 1 && displayMode == 1 && !fixedOrientation) {
                                setLayoutState(1);
                                fixedOrientation = true;
                                setLayoutState(1);
                            }
                        }
                    }
                }
                if (layoutName.equals("landscapeLayout")) {
                    if (verticalSwipe) {
                        landscapeFlipCount++;
                        if (landscapeFlipCount % 2 == 1) {
                            cellLabel.setScaleX(-1);
                            landscapeSpeedView.setScaleX(-1);
                            bigSpeedView.setScaleX(-1);
                            countLeftView.setScaleX(-1);
                            distanceView.setScaleX(-1);
                            bearingLabel.setScaleX(-1);
                            altitudeLabel.setScaleX(-1);
                            bottomBar.setScaleX(-1);
                            mirrored = true;
                            compassHeadingView.setScaleX(-1);
                            compassDirectionView.setScaleX(-1);
                            averageSpeedView.setScaleX(-1);
                        } else {
                            cellLabel.setScaleX(1);
                            landscapeSpeedView.setScaleX(1);
                            bigSpeedView.setScaleX(1);
                            countLeftView.setScaleX(1);
                            distanceView.setScaleX(1);
                            bearingLabel.setScaleX(1);
                            altitudeLabel.setScaleX(1);
                            bottomBar.setScaleX(1);
                            mirrored = false;
                            compassHeadingView.setScaleX(1);
                            compassDirectionView.setScaleX(1);
                            averageSpeedView.setScaleX(1);
                        }

                    }

                }
            }

            @Override
            public void onSwipeBottom() {
                if (horizontalSwipe) {
                    orientationCode = 1;
                    // A negative counter that has reached a multiple of 3 is reset first. A run of
                    // upward swipes therefore cycles -1, -2, -3, then -1 again instead of growing.
                    if (swipeCounter < 0) {
                        if ((swipeCounter * (-1)) % 3 == 0) {
                            swipeCounter = 0;
                        }
                    }
                    swipeCounter++;
                    int swipeCountMod3;
                    if (swipeCounter < 0) {
                        // This is the absolute value of the counter, so upward and downward runs
                        // index the same three states.
                        swipeCountMod3 = swipeCounter * -1;
                    } else {
                        swipeCountMod3 = swipeCounter;
                    }

                    if (layoutName.equals("portraitLayout")) {
                        // Example: downward swipes from 0 move the counter to 1, 2, 3, selecting
                        // cases 1, 2, 0.
                        switch (swipeCountMod3 % 3) {
                            case 0:
                                contentLayout.clearAnimation();
                                bottomBarLayout.clearAnimation();
                                if (layoutMode == 1 && displayMode == 0) {
                                    setLayoutState(0);
                                }
                                if (layoutMode == 1 && displayMode == 1 && fixedOrientation) {
                                    setLayoutState(1);
                                }
                                if (layoutMode == 1 && displayMode == 1 && !fixedOrientation) {
                                    setLayoutState(1);
                                }
                                break;
                            case 1:
                                if (layoutMode == 1 && displayMode == 1 && fixedOrientation) {
                                    setLayoutState(1);
                                }
                                if (layoutMode == 1 && displayMode == 1 && !fixedOrientation) {
                                    setLayoutState(1);
                                }
                                if (layoutMode == 0) setLayoutState(0);
                                break;
                            case 2:
                                if (layoutMode == 1 && displayMode == 0) setLayoutState(0);
                                if (layoutMode == 0) {
                                    fixedOrientation = true;
                                    setLayoutState(1);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Both cases do the same thing, so each swipe switches between
                        // contentLayout and bottomBarLayout. A downward swipe slides the new view
                        // in from +1800 px over 1000 ms.
                        switch (swipeCountMod3 % 2) {
                            case 0:
                                if (flipOrientation) {
                                    flipOrientation = false;

                                    contentLayout.setTranslationX(1800);
                                    contentLayout.animate().setDuration(1000).translationX(0);
                                    bottomBarLayout.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);
                                } else {
                                    flipOrientation = true;
                                    bottomBarLayout.setTranslationX(1800);
                                    bottomBarLayout.animate().setDuration(1000).translationX(0);
                                    bottomBarLayout.setVisibility(View.VISIBLE);
                                    contentLayout.setVisibility(View.GONE);
                                }

                                break;
                            case 1:
                                if (flipOrientation) {
                                    flipOrientation = false;

                                    contentLayout.setTranslationX(1800);
                                    contentLayout.animate().setDuration(1000).translationX(0);
                                    bottomBarLayout.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);

                                } else {
                                    flipOrientation = true;
                                    bottomBarLayout.setTranslationX(1800);
                                    bottomBarLayout.animate().setDuration(1000).translationX(0);
                                    bottomBarLayout.setVisibility(View.VISIBLE);
                                    contentLayout.setVisibility(View.GONE);
                                }

                                break;
                            default:
                                break;
                        }
                    }
                    // orientationCode is non-zero only while a swipe is being handled.
                    orientationCode = 0;
                }
            }

            @Override
            public void onSwipeTop() {
                if (horizontalSwipe) {
                    orientationCode = 2;
                    if (swipeCounter < 0) {
                        if ((swipeCounter * (-1)) % 3 == 0) {
                            swipeCounter = 0;
                        }
                    }
                    // Counts down for an upward swipe. The reset and the absolute-value rule above
                    // keep the portrait cycle in step with downward swipes.
                    swipeCounter--;
                    int swipeCountMod3;
                    if (swipeCounter < 0) {
                        swipeCountMod3 = swipeCounter * -1;
                    } else {
                        swipeCountMod3 = swipeCounter;
                    }

                    if (layoutName.equals("portraitLayout")) {
                        switch (swipeCountMod3 % 3) {
                            case 0:
                                contentLayout.clearAnimation();
                                bottomBarLayout.clearAnimation();
                                if (layoutMode == 1 && displayMode == 0) {
                                    setLayoutState(0);
                                }
                                if (layoutMode == 1 && displayMode == 1 && fixedOrientation) {
                                    setLayoutState(1);
                                }
                                if (layoutMode == 1 && displayMode == 1 && !fixedOrientation) {
                                    setLayoutState(1);
                                }
                                break;
                            case 1:
                                if (layoutMode == 1 && displayMode == 1 && fixedOrientation) {
                                    setLayoutState(1);
                                }
                                if (layoutMode == 1 && displayMode == 1 && !fixedOrientation) {
                                    setLayoutState(1);
                                }
                                if (layoutMode == 0) setLayoutState(0);
                                break;
                            case 2:
                                if (layoutMode == 1 && displayMode == 0) setLayoutState(0);
                                if (layoutMode == 0) {
                                    fixedOrientation = true;
                                    setLayoutState(1);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (swipeCountMod3 % 2) {
                            case 0:
                                if (flipOrientation) {
                                    flipOrientation = false;

                                    // An upward swipe slides the new view in from -1800 px, the
                                    // mirror of the downward case.
                                    contentLayout.setTranslationX(-1800);
                                    contentLayout.animate().setDuration(1000).translationX(0);
                                    bottomBarLayout.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);
                                } else {
                                    flipOrientation = true;
                                    bottomBarLayout.setTranslationX(-1800);
                                    bottomBarLayout.animate().setDuration(1000).translationX(0);
                                    bottomBarLayout.setVisibility(View.VISIBLE);
                                    contentLayout.setVisibility(View.GONE);
                                }

                                break;
                            case 1:
                                if (flipOrientation) {
                                    flipOrientation = false;

                                    contentLayout.setTranslationX(-1800);
                                    contentLayout.animate().setDuration(1000).translationX(0);
                                    bottomBarLayout.setVisibility(View.GONE);
                                    contentLayout.setVisibility(View.VISIBLE);

                                } else {
                                    flipOrientation = true;
                                    bottomBarLayout.setTranslationX(-1800);
                                    bottomBarLayout.animate().setDuration(1000).translationX(0);
                                    bottomBarLayout.setVisibility(View.VISIBLE);
                                    contentLayout.setVisibility(View.GONE);
                                }

                                break;
                            default:
                                break;
                        }
                    }
                    orientationCode = 0;
                }

            }
        });

        // Bind to the service.
        bindService(new Intent(this, NiksService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        // For Arabic, the side buttons are shifted 650 px to the opposite sides.
        if (language.equals("ar")) {
            buttonStart.setTranslationX(650);
            buttonCancel.setTranslationX(650);
            minSpeedButton.setTranslationX(650);
            buttonMap.setTranslationX(-650);
            maxSpeedButton.setTranslationX(-650);
            buttonMapMode.setTranslationX(-650);
        }

        gpsLabel.setText(getString(R.string.str_status) + " " + "0" + " / " + "0");
        String developer = getResources().getString(2131886247);
        avgBigText.setOnClickListener(view -> {
            // The raw count is stored under "key_whichTime", and its parity is stored as the clock
            // checkbox. Example: 0 becomes 1 (checked), and the next tap makes 2 (unchecked).
            clockMode++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("key_whichTime", clockMode);
            editor.apply();
            SharedPreferences.Editor editor4 = preferences.edit();
            editor4.putBoolean("checkBoxClock", clockMode % 2 != 0);
            editor4.apply();
        });
        timerView.setOnClickListener(view -> {
            clockMode++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("key_whichTime", clockMode);
            editor.apply();
            SharedPreferences.Editor editor4 = preferences.edit();
            editor4.putBoolean("checkBoxClock", clockMode % 2 != 0);
            editor4.apply();
        });
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The provider state is read once here. It only selects the prompt text and animation.
        boolean enabledA = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Starts at scale 0 and grows, to 2.3x while waiting for a fix or 3x when GPS is off.
        // Growth is animated only on a fresh create.
        avgSpeedLabel.setScaleX(0);
        avgSpeedLabel.setScaleY(0);
        final Handler handler1 = new Handler();
        if (enabledA) {
            gpsEnabled = true;
            avgSpeedLabel.setText(getString(R.string.str_wait_please) + getString(R.string.str_wait_buildMap));
            if (savedState == null) {
                avgSpeedLabel.animate().setDuration(1500).scaleX(2.3f).scaleY(2.3f);
            }
            if (layoutName.equals("portraitLayout")) snackbar.W();
        } else {
            avgSpeedLabel.setText(getString(R.string.alert_enable));
            if (savedState == null) {
                avgSpeedLabel.animate().setDuration(1500).scaleX(3f).scaleY(3f);
            }
        }
        // Runs after 1500 ms, when the growth animation ends. On recreation the label is set
        // straight back to scale 1.
        handler1.postDelayed(() -> {
            if (savedState == null) {
                avgSpeedLabel.animate().setDuration(1000).scaleX(1f).scaleY(1f);
            } else {
                avgSpeedLabel.setScaleX(1);
                avgSpeedLabel.setScaleY(1);
            }


        }, 1500);

        // Defaults: black status bar, toolbar and background, white text, dark grey buttons.
        statusColor = prefsColors.getInt
                ("key_status_color", Color.parseColor("#000000"));
        toolbarColor = prefsColors.getInt
                ("key_toolbar_color", Color.parseColor("#000000"));
        backColor = prefsColors.getInt
                ("key_back_color", Color.parseColor("#000000"));
        textColor = prefsColors.getInt
                ("key_text_color", Color.parseColor("#ffffff"));
        buttonColor = prefsColors.getInt
                ("key_button_color", Color.parseColor("#FF403F3F"));

        setStatusBarColor(statusColor);
        setToolbarColor(toolbarColor);
        setBackColor(backColor);
        setIconsColor(textColor);
        setButtonColor(buttonColor);

        // Inflated without a parent. massiveFrame is taken from this detached tree.
        compassInflatedView = View.inflate(this, R.layout.activity_main_massive, null);

        // MediaPlayer.create returns null if the player cannot be created.
        mediaPlayer = MediaPlayer.create(this, R.raw.doodoo);

        massiveFrame = compassInflatedView.findViewById(R.id.massive_container);

        showInterstitialAdPlaceholder();

        // Red "GPS" placeholders stay until a fix arrives. A restored connected session repaints
        // them with textColor.
        cellLabel.setText("GPS");
        cellLabel.setTextColor(Color.RED);
        bigSpeedView.setText("GPS");
        countLeftView.setText("GPS");
        distanceView.setText("GPS");
        bigSpeedView.setTextColor(Color.RED);
        countLeftView.setTextColor(Color.RED);
        distanceView.setTextColor(Color.RED);
        String appKey = getResources().getString(R.string.app_key);

        // The landscape container choice is read from the bundle before the early return below, so
        // the right container is visible even if the rest of setup is skipped.
        if ((layoutName.equals("landscapeLayout"))) {
            if (savedInstanceState != null) {
                flipOrientation = savedInstanceState.getBoolean("bundle_isMassiveDisplay");
            }

            if (flipOrientation) {
                bottomBarLayout.setVisibility(View.VISIBLE);
            } else contentLayout.setVisibility(View.VISIBLE);
            hasLocation = true;
        }

        // Everything below is skipped unless the three resource strings joined with dots equal the
        // package name. That includes state restore, shortcuts, the ad-free check, the drawer,
        // remote config and the back callback.
        if (!(name + "." + developer + "." + appKey).equals(getPackageName())) {
            return;
        }
        if (savedInstanceState != null) {
            crashlytics.d("onCreate_savedInstanceState");

            savedAd1 = savedInstanceState.getInt("bundle_ad1");
            launchCount = savedInstanceState.getInt("bundle_adCount");
            savedValueA = savedInstanceState.getInt("bundle_a");
            savedChoice = savedInstanceState.getInt("bundle_b");
            abcValue = savedInstanceState.getInt("bundle_abc");
            gpsStatus = savedInstanceState.getInt("bundle_gps");
            hours = savedInstanceState.getInt("bundle_h");
            minutes = savedInstanceState.getInt("bundle_min");
            seconds = savedInstanceState.getInt("bundle_s");
            userInsane = savedInstanceState.getInt("bundle_userInsane", 0);
            choice = savedInstanceState.getInt("bundle_choice");
            // Defaults to -1 when the key is missing. Mode 3 is meaningful only in landscape, so
            // it is cleared for portrait.
            displayMode = savedInstanceState.getInt("bundle_display", -1);
            if (displayMode == 3 && layoutName.equals("portraitLayout")) {
                displayMode = -1;
            }
            flag1 = savedInstanceState.getInt("bundle_flag1");
            flag2 = savedInstanceState.getInt("bundle_flag2");
            hudAds = savedInstanceState.getInt("bundle_hudAds");
            restTime = savedInstanceState.getInt("bundle_restTime");
            adFreeSession = savedInstanceState.getBoolean("bundle_isRewardedVideoAdShown");
            interstitialAdShown = savedInstanceState.getBoolean("bundle_isInterstitialAdShown");
            adShownOnBack = savedInstanceState.getBoolean("bundle_adShownOnBack");
            appInForeground = savedInstanceState.getBoolean("bundle_isAppOnForeground");
            checkBoxChecked = savedInstanceState.getBoolean("bundle_isCheckBoxChecked");
            fixedOrientation = savedInstanceState.getBoolean("bundle_isOnlySpeed");
            countdownVisible = savedInstanceState.getBoolean("bundle_isCountdownVisible");
            countdownReached = savedInstanceState.getBoolean("bundle_isCountdownReached");
            countdownMode = savedInstanceState.getBoolean("bundle_isCountdown");
            trackingActive = savedInstanceState.getBoolean("bundle_isGPSConnected");
            gpsEnabled = savedInstanceState.getBoolean("bundle_isGPSEnabled");
            buttonTapped = savedInstanceState.getBoolean("bundle_isButtonTap");
            userEnabledGpsLater = savedInstanceState.getBoolean("bundle_userNowEnabledGpsAfterDisablingInBetween");
            pauseIconPressed = savedInstanceState.getBoolean("bundle_isPauseIconPressed");
            flipOrientation = savedInstanceState.getBoolean("bundle_isMassiveDisplay");
            isDisplayLocked = savedInstanceState.getBoolean("bundle_isDisplayLocked");
            mirrored = savedInstanceState.getBoolean("bundle_isMirrored");
            isRated = savedInstanceState.getBoolean("bundle_isRated");
            // Stays true for 900 ms after recreation, giving other code a window in which to tell
            // restore from live updates.
            isRestoring = true;
            handler.postDelayed(() -> isRestoring = false, 900);
            startingLatLng = savedInstanceState.getString("bundle_startingLatLng");
            endingLatLng = savedInstanceState.getString("bundle_endingLatLng");
            speedLimit = savedInstanceState.getString("bundle_speedLimit", "5000");
            lowerLimit = savedInstanceState.getString("bundle_lowerLimit", "0");
            tripStart = savedInstanceState.getString("bundle_tripStart");
            tripStartOriginal = savedInstanceState.getString("bundle_tripStartOriginal");
            gpsStatusText = savedInstanceState.getString("bundle_stringGpsConnectivity");
            altitudeText = savedInstanceState.getString("bundle_stringAltitude");
            // A missing heading becomes "-" here, whereas the field starts as "0° N".
            headingText = savedInstanceState.getString("bundle_stringHeadingTowards", "-");
            satellitesText = savedInstanceState.getString("bundle_stringSatellitesNumber");
            timerText = savedInstanceState.getString("bundle_stringForTimer");
            bigTimerText = savedInstanceState.getString("bundle_stringForBigTimer");
            timeString = savedInstanceState.getString("bundle_timeString");
            movingTimeText = savedInstanceState.getString("bundle_movingTimeString");
            idleTimeText = savedInstanceState.getString("bundle_idleTimeString");
            totalDistance = savedInstanceState.getDouble("bundle_totalDistance");
            movingAvgSpeed = savedInstanceState.getDouble("bundle_movingAvgSpeed");
            totalAvgSpeed = savedInstanceState.getDouble("bundle_totalAvgSpeed");
            currentSpeed = savedInstanceState.getDouble("bundle_currentSpeed");
            originalMaxSpeed = savedInstanceState.getDouble("bundle_originalMaxSpeed");
            maxSpeed2 = savedInstanceState.getDouble("bundle_maxSpeed");
            latitude = savedInstanceState.getDouble("bundle_latitude");
            longitude = savedInstanceState.getDouble("bundle_longitude");
            speedInMps = savedInstanceState.getDouble("bundle_speedInMps");
            altitude = savedInstanceState.getDouble("bundle_alti");
            accuracy = savedInstanceState.getDouble("bundle_accuracy");
            degree = savedInstanceState.getDouble("bundle_degree");
            totalCountdownDistance = savedInstanceState.getDouble("bundle_totalCountdownDistanceMeter", 100.0);
            coveredCountdownDistance = savedInstanceState.getDouble("bundle_coveredCountdownDistanceMeter");
            leftCountdownDistance = savedInstanceState.getDouble("bundle_leftCountdownDistanceMeter");
            movingTime = savedInstanceState.getLong("bundle_movingTime");
            idleTime = savedInstanceState.getLong("bundle_idleTime");
            differenceInTime = savedInstanceState.getLong("bundle_differenceInTime");
            totalSavedTime = savedInstanceState.getLong("bundle_totalSavedTime");
            clockMode = savedInstanceState.getLong("bundle_whichTime");

            // A choice of 0 restores the waiting-for-fix presentation. Any other value restores
            // the connected look.
            if (savedChoice == 0) {
                progressBar.animate().setDuration(500).alpha(1f);
                avgSpeedLabel.setText(getString(R.string.str_wait_please) + getString(R.string.str_wait_buildMap));
                if (layoutName.equals("portraitLayout")) {
                    snackbar.W();
                }
            } else {
                cellLabel.setTextColor(textColor);
                bigSpeedView.setTextColor(textColor);
                countLeftView.setTextColor(textColor);
                distanceView.setTextColor(textColor);
                progressBar.setAlpha(0f);
                avgSpeedLabel.setText(getString(R.string.str_connecting));
                if (!buttonTapped) {
                    startButton.setBackgroundColor(Color.parseColor("#b95a11"));
                    startButton.setTextColor(Color.WHITE);
                }
                startButton.setText(getString(2131886648));
                snackbar.x();
                handler.postDelayed(() -> snackbar.x(), 100);
            }

            // Example for a speed of 12.347: unitMode 0 gives "12 ", 1 gives "12.3 ", and 2 gives
            // "12.35 ".
            if (unitMode == 0) {
                speedText = Math.round(currentSpeed) + " ";
                totalAvgText = Math.round(totalAvgSpeed) + " ";
                movingAvgText = Math.round(movingAvgSpeed) + " ";
                maxSpeedText = Math.round(maxSpeed2) + " ";
            } else if (unitMode == 1) {
                speedText = String.format(Locale.US, "%.1f ", currentSpeed);
                totalAvgText = String.format(Locale.US, "%.1f ", totalAvgSpeed);
                movingAvgText = String.format(Locale.US, "%.1f ", movingAvgSpeed);
                maxSpeedText = String.format(Locale.US, "%.1f ", maxSpeed2);
            } else {
                speedText = String.format(Locale.US, "%.2f ", currentSpeed);
                totalAvgText = String.format(Locale.US, "%.2f ", totalAvgSpeed);
                movingAvgText = String.format(Locale.US, "%.2f ", movingAvgSpeed);
                maxSpeedText = String.format(Locale.US, "%.2f ", maxSpeed2);
            }
            mainSpeedView.setText(getString(R.string.setting_currSpeed) + speedText + speedUnit2);
            if (displayMode == 0) {
                bigSpeedView.setText(speedText + speedUnit2);
            } else if (displayMode == 1) {
                bigSpeedView.setText("" + Math.round(currentSpeed));
            } else {
                cellLabel.setText("" + Math.round(currentSpeed));
            }
            cellLabel.setText("" + Math.round(currentSpeed));
            bigSpeedView.setText("" + Math.round(currentSpeed));
            autoSizeSpeedText.setTextSize(100f);
            if (averageChecked) {
                // Averages longer than 10 characters are replaced by "* " so the label does not
                // overflow.
                if (movingAvgText.length() <= 10) {
                    avgSpeedLabel2.setText(getString(R.string.setting_avg) + movingAvgText + speedUnit2);
                    autoSizeSpeedText.setText(movingAvgText + speedUnit2);
                } else {
                    avgSpeedLabel2.setText(getString(R.string.setting_avg) + "* " + speedUnit2);
                    autoSizeSpeedText.setText("* " + speedUnit2);
                }
            } else {
                avgSpeedLabel2.setText(getString(R.string.setting_avg) + totalAvgText + speedUnit2);
                autoSizeSpeedText.setText(totalAvgText + speedUnit2);
            }
            // MPH and knots share the mile conversion.
            switch (speedUnit2) {
                case "MPH":
                case "kts":
                    distanceUnit = getString(R.string.feet);
                    // Example: a totalDistance of 5000 m gives 5 km times 0.62, shown as "3.10 ".
                    distanceText = String.format(Locale.US, "%1$,.2f ", (totalDistance / 1000.0) * .62);
                    decimalText2 = String.format(Locale.US, "%1$,.2f ", (distanceTotal / 1000.0) * .62);
                    maxSpeedLabel.setText(distanceText + distanceUnit + " [" + decimalText2 + distanceUnit + "]");
                    // The landscape view omits the unit suffix.
                    if (layoutName.equals("landscapeLayout")) {
                        countLeftView.setText(distanceText);
                        break;
                    }
                    countLeftView.setText(distanceText + distanceUnit);
                    break;
                case "m/s":
                    distanceUnit = getString(R.string.m);
                    distanceText = String.format(Locale.US, "%1$,.2f ", totalDistance);
                    decimalText2 = distanceTotal + " ";
                    maxSpeedLabel.setText(distanceText + distanceUnit + " [" + decimalText2 + distanceUnit + "]");
                    if (layoutName.equals("landscapeLayout")) {
                        countLeftView.setText(distanceText);
                        break;
                    }
                    countLeftView.setText(distanceText + distanceUnit);
                    break;
                case "km/h":
                    distanceUnit = getString(R.string.meter);
                    distanceText = String.format(Locale.US, "%1$,.2f ", totalDistance / 1000.0);
                    decimalText2 = String.format(Locale.US, "%1$,.2f ", distanceTotal / 1000.0);
                    maxSpeedLabel.setText(distanceText + distanceUnit + " [" + decimalText2 + distanceUnit + "]");
                    if (layoutName.equals("landscapeLayout")) {
                        countLeftView.setText(distanceText);
                        break;
                    }
                    countLeftView.setText(distanceText + distanceUnit);
                    break;
                default:
                    break;
            }
            if (layoutName.equals("landscapeLayout")) {
                distanceView.setText(maxSpeedText);
            } else {
                distanceView.setText(maxSpeedText + speedUnit2);
            }
            timerView.setText(timerText);
            avgBigText.setTextSize(10f);
            avgBigText.setText("-");
            avgBigText.setText(timerText);
            errorLabel.setText(gpsStatusText);
            altitudeView.setText(altitudeText);
            elapsedLabel.setText("Direction \u27a0 " + headingText);
            // Falls back to "Satellites = 0 / 0" when no satellite text was saved.
            if (satellitesText != null) {
                gpsLabel.setText(satellitesText);
            } else {
                gpsLabel.setText("Satellites = 0 / 0");
            }
            wasPauseIconPressed = pauseIconPressed;
            // Tracking resumes only for choice 1. Display mode 3 is the mirrored landscape
            // variant, so its views get scaleX -1.
            if (savedChoice == 1) {
                done(startButton);
                resumeTracking();
                if (displayMode == 0 || displayMode == 1) {
                    bigSpeedView.setScaleX(1);
                    countLeftView.setScaleX(1);
                    distanceView.setScaleX(1);
                    bearingLabel.setScaleX(1);
                    altitudeLabel.setScaleX(1);
                    bottomBar.setScaleX(1);
                    bigSpeedView.setScaleY(1);
                    countLeftView.setScaleY(1);
                    distanceView.setScaleY(1);
                    bearingLabel.setScaleY(1);
                    altitudeLabel.setScaleY(1);
                    bottomBar.setScaleY(1);
                    setLayoutState(displayMode);
                } else if (displayMode == 3) {
                    bigSpeedView.setScaleX(-1);
                    countLeftView.setScaleX(-1);
                    distanceView.setScaleX(-1);
                    bearingLabel.setScaleX(-1);
                    altitudeLabel.setScaleX(-1);
                    bottomBar.setScaleX(-1);
                    landscapeSpeedView.setScaleX(-1);
                    cellLabel.setScaleX(-1);
                }
            }
            // Landscape fades out and removes every portrait control and hides both snackbars,
            // leaving only the digital-font readouts.
            if (layoutName.equals("landscapeLayout")) {
                altitudeView.animate().setDuration(500).alpha(0f);
                distanceLabel.animate().setDuration(500).alpha(0f);
                countdownView.animate().setDuration(500).alpha(0f);
                errorLabel.animate().setDuration(500).alpha(0f);
                avgLabel.animate().setDuration(500).alpha(0f);
                elapsedLabel.animate().setDuration(500).alpha(0f);
                buttonStart.setVisibility(View.GONE);
                buttonUnits.setVisibility(View.GONE);
                buttonMap.setVisibility(View.GONE);
                buttonLog.setVisibility(View.GONE);
                startButton.setVisibility(View.GONE);
                maxSpeedLabel.setVisibility(View.GONE);
                avgSpeedLabel2.setVisibility(View.GONE);
                mainSpeedView.setVisibility(View.GONE);
                avgSpeedLabel.setVisibility(View.GONE);
                headingLabel.setVisibility(View.GONE);
                timerView.setVisibility(View.GONE);
                bigTimerView.setVisibility(View.GONE);
                maxSpeedButton.setVisibility(View.GONE);
                minSpeedButton.setVisibility(View.GONE);
                buttonMapMode.setVisibility(View.GONE);
                buttonCancel.setVisibility(View.GONE);
                retrieveButton.setVisibility(View.GONE);
                buttonReset.setVisibility(View.GONE);
                avgLabel.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                gpsLabel.setVisibility(View.GONE);
                accuracyLabel.setVisibility(View.GONE);
                fabLocate.setVisibility(View.GONE);
                snackbar.x();
                connectSnackbar.x();
                bigSpeedView.setTypeface(typeface);
                countLeftView.setTypeface(typeface);
                distanceView.setTypeface(typeface);
                // Mode 1 without a fixed orientation gives labels weight 0.3 and values weight 1.0
                // in the shared LinearLayout.
                if (displayMode == 1 && !fixedOrientation) {
                    distanceView.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    bigSpeedView.setScaleX(-1);
                    countLeftView.setScaleX(-1);
                    bigSpeedView.setScaleY(1);
                    countLeftView.setScaleY(1);
                    distanceView.setScaleX(-1);
                    bearingLabel.setScaleX(-1);
                    altitudeLabel.setScaleX(-1);
                    bearingLabel.setScaleY(1);
                    altitudeLabel.setScaleY(1);
                    bottomBar.setScaleX(-1);
                    LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.3f);
                    LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
                    altitudeLabel.setLayoutParams(labelParams);
                    bottomBar.setLayoutParams(labelParams);
                    countLeftView.setLayoutParams(valueParams);
                    distanceView.setLayoutParams(valueParams);
                }
            } else {
                avgSpeedLabel.setScaleX(1);
                avgSpeedLabel.setScaleY(1);
                avgSpeedLabel.setVisibility(View.VISIBLE);
                distanceLabel.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.VISIBLE);
                distanceLabel.animate().setDuration(500).alpha(1f);
                countdownView.animate().setDuration(500).alpha(1f);
                errorLabel.animate().setDuration(500).alpha(1f);
                avgLabel.animate().setDuration(500).alpha(1f);
                altitudeView.animate().setDuration(500).alpha(1f);
                elapsedLabel.animate().setDuration(500).alpha(1f);
                gpsLabel.setVisibility(View.VISIBLE);
                if (displayMode == 0 || displayMode == 1) {
                    avgSpeedLabel.setVisibility(View.GONE);
                }
            }
            // A restored portrait screen with no display mode keeps the content panel hidden.
            if (displayMode == -1 && layoutName.equals("portraitLayout")) {
                contentLayout.setVisibility(View.GONE);
            }
            if (restartPending && differenceInTime > 660 && displayMode == -1 && appInForeground
                    && layoutName.equals("portraitLayout")) {
                requestAd();
            }
        }

        // Shortcut and notification extras are honoured only on a fresh create, so rotation does
        // not trigger them again.
        if (savedState == null && getIntent().getExtras() != null
                && getIntent().getBooleanExtra("fromShortcutMaps", false)) {
            driveWithMaps();
        }
        if (savedState == null && getIntent().getBooleanExtra("fromShortcutStartNow", false)) {
            // The "start now" shortcut opens location settings when GPS was off at launch.
            updateIntervalMs = 1;
            if (!gpsEnabled) {
                startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                Toast toast = Toast.makeText(this, getString(2131886338), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0, 100);
                toast.show();
            }
        }
        if (savedState == null && getIntent().getExtras() != null
                && getIntent().getBooleanExtra("fromNotification", false)) {
            // Counts notification-opened launches from 1. The turn-off offer appears only when the
            // stored count is exactly 3.
            int openedCount = prefs.getInt("key_notificationAppOpened", 1);
            if (openedCount == 3) {
                styleDialog(new AlertDialog.Builder(this)
                        .setTitle(getString(2131886357))
                        .setMessage(getString(2131886358))
                        .setPositiveButton("Turn Off Notifications",
                                (dialog, which) -> preferences.edit().putBoolean("notificationKey", false).apply())
                        .setNeutralButton("Cancel", null)
                        .show());
            }
            prefs.edit().putInt("key_notificationAppOpened", openedCount + 1).apply();
        }

        // The ad-free session lasts until the stored date, at most 30 days ahead
        long now = new Date().getTime() / 1000L;
        // Stored and compared in seconds.
        long storedAdDate = prefs.getLong("key_adShownDate", 0L);
        adShownDate = storedAdDate;
        // Ad-free only when the stored time lies within the next 30 days (30 × 86,400 = 2,592,000
        // s). Example: with now = 1,000,000, values 1,000,000 to 3,592,000 qualify. A past value,
        // or one further ahead, does not.
        if (storedAdDate >= now && storedAdDate <= now + 2592000L) {
            adFreeSession = true;
            if (savedState == null) {
                Toast.makeText(this, "Ads free session", Toast.LENGTH_SHORT).show();
            }
        } else {
            adFreeSession = false;
        }
        if (!adFreeSession) {
            layoutName.equals("portraitLayout");
        }
        // Devices without a compass sensor lose the compass drawer item.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            navigationView.getMenu().findItem(2131296482).setVisible(false);
        }
        didPressShareApp = prefs.getBoolean("didUserPressShareAppButtonKey", false);
        didShareApp = prefs.getBoolean("didUserShareAppKey", false);
        // Checked after 1000 ms. Remote config may later set the same item's visibility again.
        new Handler().postDelayed(() -> {
            if (didShareApp) {
                navigationView.getMenu().findItem(2131296918).setVisible(false);
            }
        }, 1000);
        updateNavigationMenu();
        navigationView.setNavigationItemSelectedListener(item -> {
            // The chosen action runs 150 ms after the listener returns.
            handler.postDelayed(() -> {
                int itemId = item.getItemId();
                if (itemId == 2131297104) {
                    startActivity(new Intent(this, TroubleshootingActivity.class));
                } else if (itemId == 2131296640) {
                    logButtonEvent(0, "Help_Navigation");
                    startActivity(new Intent(this, HelpActivity.class));
                } else if (itemId == 2131296967) {
                    logButtonEvent(1, "Settings_Navigation");
                    startActivity(new Intent(this, SettingsActivity.class));
                    overridePendingTransition(2130772017, 2130772018);
                } else if (itemId == 2131296403) {
                    logButtonEvent(optionsMenu.findItem(2131296668).getItemId(), "Background_Location");
                    requestBackgroundLocation();
                } else if (itemId == 2131297075) {
                    logButtonEvent(2, "Themes_Navigation");
                    showThemeDialog();
                } else if (itemId == 2131296482) {
                    logButtonEvent(3, "Compass_Navigation");
                    startActivity(new Intent(this, CompassActivity.class));
                    overridePendingTransition(2130772020, 2130772019);
                } else if (itemId == 2131297133) {
                    logButtonEvent(4, "Quick_Tutorial_Navigation");
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/n7g_oMZdztg"));
                    appIntent.setPackage("com.google.android.youtube");
                    try {
                        startActivity(appIntent);
                    } catch (Exception e) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://youtu.be/n7g_oMZdztg")));
                        } catch (Exception e2) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "EXAMPLE APPS");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://youtu.be/n7g_oMZdztg");
                            startActivity(Intent.createChooser(shareIntent, getString(2131886564)));
                        }
                        Log.e("CoolTag", "onCreate: ", e);
                    }
                } else if (itemId == 2131297134) {
                    logButtonEvent(5, "WeFliq_App_Navigation");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.store.zzkomo")));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Problem occurred!", Toast.LENGTH_SHORT).show();
                    }
                } else if (itemId == 2131296711) {
                    logButtonEvent(6, "Language_Navigation");
                    showLanguageDialog();
                } else if (itemId == 2131296487) {
                    logButtonEvent(7, "ContactUs_Navigation");
                    sendFeedbackEmail(getString(2131886213), "How can we help you?", "Developer");
                } else if (itemId == 2131296900) {
                    logButtonEvent(8, "Pro_Version");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.speedometerandodometerpro")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.speedometerandodometerpro")));
                    }
                } else if (itemId == 2131296574) {
                    logButtonEvent(9, "Drive_With_Maps");
                    driveWithMaps();
                } else if (itemId == 2131296342) {
                    logButtonEvent(24, "Weather_Report");
                    // Weather needs a known unit and an active session (choice 1). Otherwise a
                    // hint is shown that matches the current state.
                    if (speedUnit != 0 && savedChoice == 1) {
                        try {
                            fetchWeather("http://api.openweathermap.org/data/2.5/weather?lat=" + latitude
                                            + "&lon=" + longitude + "&APPID=YOUR_OPENWEATHERMAP_API_KEY",
                                    new WeatherCallback(this));
                        } catch (Exception e) {
                            Toast.makeText(this, "Error occurred. Please try again later", Toast.LENGTH_SHORT).show();
                            Log.e("CoolTag", "onCreate: ", e);
                        }
                    } else if (savedChoice != 0) {
                        Toast.makeText(this,
                                getString(2131886178) + " \"" + getString(2131886668) + "\"",
                                Toast.LENGTH_SHORT).show();
                    } else if (gpsEnabled) {
                        if (layoutName.equals("portraitLayout")) {
                            Toast.makeText(this,
                                    getString(R.string.str_wait_please) + getString(R.string.str_wait_buildMap),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else if (layoutName.equals("portraitLayout")) {
                        Toast.makeText(this, getString(R.string.alert_enable), Toast.LENGTH_SHORT).show();
                    }
                } else if (itemId == 2131296366) {
                    showPromoApp(false);
                    logButtonEvent(88, "Version_2");
                } else if (itemId == 2131296918) {
                    logButtonEvent(89, "Remove_Ads_Navigation");
                    startActivity(new Intent(this, ShareAppActivity.class));
                    overridePendingTransition(2130772017, 2130772018);
                } else if (itemId == 2131296970) {
                    logButtonEvent(90, "Share_App_Navigation");
                    startActivity(Intent.createChooser(createShareIntent(), "Share using"));
                    overridePendingTransition(2130772017, 2130772018);
                }
            }, 150);
            drawerLayout.h();
            return true;
        });
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 2131886550, 2131886184) {
            @Override
            public void a(View view) {
                super.a(view);
            }

            @Override
            public void b(View view) {
                super.b(view);
            }
        };
        drawerLayout.a(toggle);
        toggle.i();
        // A fresh create starts the trip at zero. A restored create keeps the bundle values read
        // above.
        if (savedState == null) {
            totalDistance = 0.0;
            odometerReset = false;
            drawerLayout.h();
            invalidateOptionsMenu();
        }
        // Only from the fourth counted launch, and only while not rated.
        if (!isRated && firstRunFlag > 3) {
            // Set at once, so the requestAd call near the end of onCreate is skipped in this same
            // create.
            rateDialogShown = true;
            handler.postDelayed(() -> {
                if (!isFinishing() && appInForeground) {
                    try {
                        // The background color is read again at show time, so a theme changed
                        // during the delay is used.
                        backColor = prefsColors.getInt("key_back_color", Color.parseColor("#000000"));
                        Dialog dialog = new FeedbackDialog(this, backColor);
                        dialog.show();
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        Window window = dialog.getWindow();
                        if (window != null) {
                            layoutParams.copyFrom(window.getAttributes());
                            layoutParams.gravity = Gravity.BOTTOM;
                            layoutParams.dimAmount = 0.3f;
                            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(layoutParams);
                        }
                        // Only the in-memory flag is set here.
                        isRated = true;
                    } catch (Exception e) {
                        Log.e("CoolTag", "onCreate: ", e);
                    }
                }
            }, 2000);
        }
        crashlytics.d("End_of_onCreate");
        // Only returning users on a fresh create.
        if (firstRunFlag > 1 && savedState == null) {
            handleReturningUser();
        }
        // Local defaults apply until fetched values are available.
        Map defaults = new HashMap<>();
        defaults.put("app1_showInDrawer", Boolean.TRUE);
        defaults.put("app1_showInMiddle", Boolean.FALSE);
        defaults.put("should_show_share_app", Boolean.FALSE);
        defaults.put("app_promo_title", "Ads: Buy/Sell used phones");
        defaults.put("share_app_dialog_title", "Remove ads (for FREE)");
        defaults.put("share_app_dialog_body",
                "Share the app with your friends to remove all ads.\n\n- Only takes 10 seconds.\n- Limited time offer!!!");
        defaults.put("share_app_dialog_negative_button_text", "REMIND ME LATER");
        defaults.put("share_app_dialog_positive_button_text", "SHARE APP");
        canShowApp2InMiddle = prefs.getBoolean("canShowApp2InMiddle", true);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        RemoteSettings settings = new RemoteSettings.Builder().build();
        remoteConfig.setDefaultsAsync(defaults);
        remoteConfig.q(settings);
        remoteConfig.i().d(task -> {
            showAppInDrawer = remoteConfig.j("app1_showInDrawer");
            boolean showInMiddle = remoteConfig.j("app1_showInMiddle");
            navigationView.getMenu().findItem(2131296366).setVisible(showAppInDrawer);
            shouldShowShareApp = remoteConfig.j("should_show_share_app");
            shareDialogTitle = remoteConfig.n("share_app_dialog_title");
            // Remote text may contain a literal backslash followed by n. It is turned into a real
            // line break.
            shareDialogBody = remoteConfig.n("share_app_dialog_body").replace("\\n", "\n");
            shareNegativeText = remoteConfig.n("share_app_dialog_negative_button_text");
            sharePositiveText = remoteConfig.n("share_app_dialog_positive_button_text");
            navigationView.getMenu().findItem(2131296918).setVisible(shouldShowShareApp);
            String promoTitle = remoteConfig.n("app_promo_title");
            navigationView.getMenu().findItem(2131297134).setTitle(promoTitle);
            // The middle promo needs the fourth launch or later, a fresh create, the remote flag
            // and the local allowance. canShowApp2InMiddle is cleared before showing, so it
            // appears once per process.
            if (firstRunFlag > 3 && savedState == null && showInMiddle && canShowApp2InMiddle && !isFinishing()) {
                canShowApp2InMiddle = false;
                showPromoApp(true);
            }
        });
        restartPending = false;
        // No ad on the first launch or when the rating dialog is pending.
        if (firstRunFlag > 1 && !rateDialogShown) {
            requestAd();
        }
        // The notification permission exists only from API 33. Request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
        }
        // Back presses take the same path as the locate button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MainActivity.this.handleBackPress();
            }
        });
        updateManager = UpdateManagerFactory.create(this);
        checkForAppUpdate();
    }
}
