package com.gallalix.niksgps;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import app.dialog.DatabaseHelper;
import app.dialog.DeviceInfo;
import util.NetworkUtils;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;

public class MainActivity extends AppCompatActivity {

    static String defaultCode = "1234";

    /**
     * These are static, so they outlive activity recreation and are shared by every instance in
     * the process.
     */
    public static int gpsFixCount;
    public static int gpsTotalCount;
    public static int distanceTotal;
    public static int odometerBaseMeters;
    public static int firstRunFlag;
    public static boolean trackingActive;
    public static boolean appInForeground;
    public static boolean adFreeSession;
    public static boolean odometerReset;

    static LocationListener locationListener;

    // publisher id, stored reversed
    public static final StringBuilder adPublisherId = new StringBuilder("0000000000000000").reverse();

    public static boolean appExiting = false;
    public static boolean showAppInDrawer = false;
    public static boolean canShowApp2InMiddle = true;
    public static boolean canStartFloating = true;

    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    int unitMode;
    String tripName;
    boolean serviceBound;
    Button buttonMapMode;
    Toast speedToast;

    int backgroundColor;
    boolean isRunning;
    Button buttonCancel;
    Location currentLocation;

    int textColor;
    boolean lowSpeedAlert;
    Button buttonShare;
    Location previousLocation;

    int savedSecond;
    String startTime;
    boolean lowSpeedVibrate;
    Button buttonReset;
    ProgressBar progressBar;

    int savedRestTime;
    String endTime;
    boolean showToasts;
    DatabaseHelper databaseHelper;
    private Typeface typeface;

    int savedChoice;
    boolean highSpeedAlert;
    TextView compassDirectionView;
    Toolbar toolbar;

    int savedValue;
    String language;
    boolean highSpeedVibrate;
    TextView compassHeadingView;

    int handledFlag;
    String displayText;
    boolean countdownReached;
    TextView bottomBar;
    MenuItem lockMenuItem;

    int rotationY;
    String maxSpeedText;
    boolean gpsConnectedVibrate;
    TextView distanceLabel;
    MenuItem pauseMenuItem;

    int connectedFlag;
    String lowerLimitText;
    boolean countdownEnabled;
    TextView countdownView;
    private FrameLayout exitAdFrame;

    int densityDpi;
    String maxSpeedText2;
    boolean countdownVibrate;
    TextView headingLabel;
    private RewardedAd rewardedAd;

    int lockState;
    String lastTimestamp;
    boolean verticalSwipe;
    TextView altitudeLabel;
    private DrawerLayout drawerLayout;

    int gpsStatus;
    String sharePositiveText;
    boolean voiceEnabled;
    TextView bearingLabel;
    private NotificationManager notificationManager;

    int elapsedSeconds;
    String shareNegativeText;
    boolean horizontalSwipe;
    TextView accuracyLabel;
    Intent serviceIntent;

    int savedAd;
    String lastLocation1;
    boolean turnOffScreen;
    TextView cellLabel;
    LocationManager locationManager;

    int speedUnit;
    boolean isDndAsked;
    TextView gpsLabel;

    int layoutMode;
    boolean suggestionsEnabled;
    TextView maxSpeedLabel;
    TextView avgSpeedLabel;
    FloatingActionButton fabLocate;

    int speedLimit;
    double accuracy;
    TextView avgSpeedLabel2;
    boolean permissionAsked;

    int orientationCode;
    double currentSpeed;
    TextView timerView;
    boolean firstLaunch;

    int eventCount;
    double altitude;
    TextView avgLabel;
    boolean adsInitialized;

    int lastTextIndex;
    boolean gpsDisabled;
    double latitude;
    TextView elapsedLabel;
    String installDate;

    int displayIndex;
    boolean shouldShowShareApp;
    double longitude;
    TextView bigTimerView;
    String placeName;

    int minutes;
    boolean didShareApp;
    double maxSpeed;
    TextView altitudeView;
    String travelMode;

    int hours;
    boolean didPressShareApp;
    double maxSpeed2;
    TextView errorLabel;
    String lastDisplayText;

    int swipeCounter;
    boolean countdownRunning;
    double degree;
    TextView speedUnitLabel;
    private V2.b_2 playClient;

    int portraitToggleCount;
    boolean isPremium;
    double totalDistance;
    TextView satelliteLabel;

    String lastLocation2;
    boolean countdownRunning2;
    double averageSpeed;
    AutoResizeTextView mainSpeedView;

    String daysText;
    boolean rateDialogShown;
    double totalAvgSpeed;
    AutoResizeTextView bigSpeedView;

    String speedText;
    boolean checkBoxChecked;
    AutoResizeTextView landscapeSpeedView;

    String distanceText;
    boolean interstitialAdShown;
    double movingAvgSpeed;
    AutoResizeTextView avgBigText;

    String altitudeText;
    boolean gpsTurnedOn;
    double averageSpeed2;
    AutoResizeTextView landscapeDistanceView;

    String movingTimeText;
    boolean isRated;
    double deltaValue;
    AutoResizeTextView landscapeTimerView;

    String idleTimeText;
    boolean flipOrientation;
    MediaPlayer mediaPlayer;
    Bundle savedState;

    String layoutName;
    boolean autoMode;
    Snackbar gpsSnackbar;
    Bundle savedState2;

    boolean hideStatusBar;
    Snackbar infoSnackbar;
    LinearLayout contentLayout;
    int selectedStop;

    String bigTimerText;
    RelativeLayout bottomBarLayout;
    Vibrator vibrator;
    String savedPlaces;

    String unitText;
    boolean hasSpeedControls;
    RelativeLayout topBarLayout;
    SharedPreferences preferences;
    String pendingQuery;

    String avgSpeedText;
    boolean buttonPressed;
    SharedPreferences adPreferences;
    y1.f_2 adLoader;

    String movingAvgText;
    boolean adShownOnBack;
    SharedPreferences secondaryPreferences;
    View adContainerView;

    String decimalText3;
    boolean isOrientationLocked;
    private FirebaseAnalytics firebaseAnalytics;
    Handler handler;
    FrameLayout adContainer;

    String stopLabel;
    boolean averageChecked;
    View exitDialogView;
    SQLiteDatabase database;

    String bigSpeedLabel;
    boolean locationReady;
    View compassView;
    Menu menu;
    CustomAutoCompleteTextView stopInput1;

    String altitudeUnit;
    boolean isPaused;
    ArrayList savedPlaceList;
    NavigationView navigationView;
    CustomAutoCompleteTextView stopInput2;

    String distanceUnit;
    boolean isPlaying;
    ArrayList items;
    CustomAutoCompleteTextView stopInput3;

    int landscapeFlipCount;
    String lastQuery;
    boolean reminderGps;
    Button buttonStart;
    long totalSavedTime;
    CustomAutoCompleteTextView stopInput4;

    int shakeCount;
    String gpsStatusText;
    boolean dndAllowed;
    Button buttonUnits;
    long differenceInTime;
    CustomAutoCompleteTextView stopInput5;

    int progress;
    String satellitesText;
    boolean dndActivated;
    Button buttonMap;
    long movingTime;
    CustomAutoCompleteTextView stopInput6;

    int unitsCounter;
    String startLatLng;
    boolean showExitAd;
    Button buttonLog;
    long idleTime;
    CustomAutoCompleteTextView stopInput7;

    int floatingFlag;
    String endLatLng;
    boolean rewardedAdLoaded;
    Button startButton;
    long startTimeMillis;
    CustomAutoCompleteTextView stopInput8;

    int tripCount;
    boolean exerciseShown;
    Button maxSpeedButton;
    long lastUpdateMillis;
    CustomAutoCompleteTextView stopInput9;

    int alertCount;
    String currentTime;
    boolean isDisplayLocked;
    Button minSpeedButton;
    Toast infoToast;
    PlacesAdapter placesAdapter;

    /**
     * The interval is in milliseconds, so 5000 is 5 seconds.
     */
    int updateIntervalMs = 5000;
    int selectedIndex = -1;
    String defaultHeading = "0\u00b0 N";
    String decimalText2 = "0.00";
    String limitText = "5000";
    String timeText = "0";
    String initialDistanceText = "0 ";

    // ad unit id parts, stored reversed
    private final StringBuilder adPrimarySuffixBuilder = new StringBuilder("0000000000000000").reverse();
    private final StringBuilder adSecondarySuffixBuilder = new StringBuilder("0000000000").reverse();
    private final StringBuilder adRewardedSuffixBuilder = new StringBuilder("0000000000").reverse();
    private final StringBuilder adInterstitialSuffixBuilder = new StringBuilder("0000000000").reverse();
    private final StringBuilder adNativeSuffixBuilder = new StringBuilder("0000000000").reverse();
    private final StringBuilder adAppOpenSuffixBuilder = new StringBuilder("0000000000").reverse();

    boolean keepRunning = true;
    boolean horizontalRotation = false;
    double countdownDistance = 100.0;
    final int requestCodeFirst;
    final int requestCodeSecond;
    ServiceConnection serviceConnection;
    ClickEffect clickEffect;
    OkHttpClient httpClient;
    int requestCode;
    private final ActivityResultLauncher<Intent> introLauncher;
    private final ActivityResultLauncher<Intent> dataLauncher;
    private final ActivityResultLauncher<Intent> settingsLauncher;
    private final ActivityResultLauncher<Intent> secondSettingsLauncher;
    private final ActivityResultLauncher<Intent> thirdSettingsLauncher;
    private final ActivityResultLauncher<Intent> overlayPermissionLauncher;
    OnUserEarnedRewardListener rewardListener;
    boolean rewardedAdLoading;
    GnssStatus.Callback gnssCallback;
    int stopCount;

    public MainActivity() throws KeyStoreException, NoSuchAlgorithmException {
        requestCodeFirst = 692;
        requestCodeSecond = 1233;
        // serviceBound is changed only by these two callbacks. It becomes true when the bind
        // succeeds and false when the connection drops.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
            }
        };
        clickEffect = new ClickEffect();
        httpClient = new OkHttpClient();
        requestCode = 12321;
        // The launchers are registered while the activity is being constructed. AndroidX requires
        // registerForActivityResult before the activity reaches STARTED, so moving these calls
        // into a later lifecycle method would throw.
        introLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onIntroResult(this, result));
        dataLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onDataResult(this, result));
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onSettingsResult(this, result));
        secondSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onSecondSettingsResult(this, result));
        thirdSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onThirdSettingsResult(this, result));
        overlayPermissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onOverlayPermissionResult(this, result));
        rewardListener = new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                adFreeSession = true;
                // Stores an expiry time, not the time the ad was watched: seconds since the epoch
                // plus 172800 (48 h × 3600). For example, if now is 1,000,000 s, the stored value
                // is 1,172,800. adFreeSession covers only the current process.
                long nowSeconds = new Date().getTime() / 1000L;
                // reward lasts two days
                adPreferences.edit().putLong("key_adShownDate", nowSeconds + 172800L).apply();
                logEvent(31, "Video_Ad_Watched");
            }
        };
        rewardedAdLoading = false;
        gnssCallback = new GnssStatus.Callback() {
            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                super.onSatelliteStatusChanged(status);

                // Written into static fields, so the latest counts can be read from anywhere in
                // the process. Each callback overwrites them completely, and the labels are
                // refreshed right after.
                gpsTotalCount = status.getSatelliteCount();
                int usedSats = 0;
                for (int i = 0; i < gpsTotalCount; i++) {

                    if (status.usedInFix(i)) {
                        usedSats += 1;
                        gpsFixCount = usedSats;
                    }
                }
                // Assigned after the loop so that a status with no satellites in use gives 0.
                // Inside the loop the count is only written when a satellite is used, so the
                // previous callback's value would otherwise remain.
                gpsFixCount = usedSats;

                if (gpsFixCount > gpsTotalCount)
                    gpsFixCount = gpsTotalCount;

                updateSpeedLabels();
            }
        };
        stopCount = 2;
    }

    /**
     * Every view field listed here must already be bound; calling this earlier throws
     * NullPointerException.
     */
    private void clearAllAnimations()
    {

        timerView.clearAnimation();
        errorLabel.clearAnimation();
        altitudeView.clearAnimation();
        elapsedLabel.clearAnimation();
        mainSpeedView.clearAnimation();
        avgSpeedLabel2.clearAnimation();
        maxSpeedLabel.clearAnimation();
        bigTimerView.clearAnimation();
        avgSpeedLabel.clearAnimation();
        gpsLabel.clearAnimation();
        avgLabel.clearAnimation();
        distanceLabel.clearAnimation();
        countdownView.clearAnimation();
        startButton.clearAnimation();
        buttonStart.clearAnimation();
        buttonReset.clearAnimation();
        buttonMap.clearAnimation();

        minSpeedButton.clearAnimation();
        maxSpeedButton.clearAnimation();
        buttonMapMode.clearAnimation();
        buttonCancel.clearAnimation();
    }

    public static void onOverlayPermissionResult(MainActivity activity, ActivityResult result) {
        Log.i("CoolTag", "overlayPermissionLauncher, result: " + result.getResultCode());
        // The decision rests on the current overlay permission, not on the result code, which is
        // only logged. Leaving the settings screen does not report the grant through the result.
        if (Settings.canDrawOverlays(activity)) {
            FirebaseCrashlytics.getInstance().log("starting_floating_service_on_activity_result");
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent floatingIntent = new Intent(activity, FloatingService.class);
            // Cleared before the service is started, so the flag is already false even if the
            // start call throws.
            canStartFloating = false;
            // From API 26 a service started this way must be started as a foreground service. It
            // must then call startForeground within a few seconds, or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                activity.startForegroundService(floatingIntent);
            } else {
                activity.startService(floatingIntent);
            }
            // Starting the home screen moves this app to the background, leaving the floating
            // service running.
            activity.startActivity(homeIntent);
            FirebaseCrashlytics.getInstance().log("floating_service_started_on_activity_result");
            return;
        }
        // The permission is still missing, so the service is not started and only a message is
        // shown.
        Toast.makeText(activity, activity.getString(2131886560), Toast.LENGTH_SHORT).show();
    }

    private void showFeedbackDialog(String text, String subX, String subY) {

        EditText box = new EditText(this);
        box.requestFocus();
        box.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        box.setSingleLine(false);
        box.setGravity(Gravity.TOP | Gravity.START);
        box.setHeight(320);
        // subX is used only as the hint for the input box. text is the dialog title, and subY
        // starts the mail subject.
        box.setHint(subX);

        AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle(text)
                .setView(box)
                .setPositiveButton(getString(R.string.send), (d, w) -> {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
                    // The subject is built from the caller's text, the static firstRunFlag and a
                    // device description. For example, "Feedback", flag 3 and a device string give
                    // "Feedback (3) <device>".
                    i.putExtra(Intent.EXTRA_SUBJECT, subY + " (" + firstRunFlag + ") " + DeviceInfo.describeDevice(this));
                    i.putExtra(Intent.EXTRA_TEXT, box.getText().toString());
                    // Addressed to one mail app package. If that app cannot be started, the catch
                    // below tries a chooser, and if that also fails, a toast is shown.
                    i.setPackage("com.google.android.gm");
                    try {
                        startActivity(i);
                    } catch (Exception ex) {
                        try {
                            startActivity(Intent.createChooser(i, getString(R.string.send_mail)));
                        } catch (ActivityNotFoundException eg) {
                            Toast.makeText(this, getString(R.string.no_mail_client), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.close), null)
                .show();
        styleDialog(dlg);


        // disable "SEND" until at least 5 characters are typed
        Button sendBtn = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton returns the button only after the dialog has been shown, which is why this
        // code comes after show().
        sendBtn.setEnabled(false);
        box.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int b, int c, int a) {
            }

            public void onTextChanged(CharSequence s, int b, int c, int a) {
                // The threshold includes 5, and it is checked on every edit. For example, "Hello"
                // enables SEND, and deleting back to "Hell" disables it again.
                sendBtn.setEnabled(s.length() >= 5);
            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void showExitDialog() {
        logEvent(20, "ExitDialog");
        // The exit ad is enabled only for non-premium users, in portrait layout, with no active
        // reward. Once showExitAd is true, this method never sets it back to false.
        if (!isPremium && !showExitAd && layoutName.equals("portraitLayout") && !adFreeSession) {
            showExitAd = true;
        }
        AlertDialog dialog;
        // The same exitDialogView is reused for every exit dialog. A view can only have one
        // parent, so it is detached from the previous dialog's container before setView. Otherwise
        // showing the dialog again throws IllegalStateException.
        if (exitDialogView.getParent() == null) {
            dialog = new AlertDialog.Builder(this).setView(exitDialogView).show();
        } else {
            ((ViewGroup) exitDialogView.getParent()).removeView(exitDialogView);
            dialog = new AlertDialog.Builder(this).setView(exitDialogView).show();
        }
        Window window = dialog.getWindow();
        if (window != null) {
            // This edits the window's attribute object directly. The change is applied together
            // with the size changes by setAttributes below.
            window.getAttributes().windowAnimations = 2131951925;
        }
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Dialog width is 360 dp converted to pixels. For example, at density 2.75 it is 990
            // px; the height follows the content.
            attributes.width = (int) (getResources().getDisplayMetrics().density * 360.0F);
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            attributes.dimAmount = 0.8F;
            window.setAttributes(attributes);
        }
        new Paint().setAntiAlias(true);
        TextView videoAdButton = exitDialogView.findViewById(2131297060);
        Button yesButton = exitDialogView.findViewById(2131296436);
        Button backgroundButton = exitDialogView.findViewById(2131296434);
        Button noButton = exitDialogView.findViewById(2131296435);
        clickEffect.attach(yesButton).attach(backgroundButton).attach(noButton).attach(videoAdButton);
        LinearLayout dialogLayout = exitDialogView.findViewById(2131296603);
        TextView titleView = exitDialogView.findViewById(2131297106);
        yesButton.setTextColor(textColor);
        noButton.setTextColor(textColor);
        backgroundButton.setTextColor(textColor);
        titleView.setTextColor(textColor);
        // background color with fixed alpha
        String translucentBackground = "#E6" + String.format("%06X", Integer.valueOf(0xffffff & backgroundColor));
        // Worked example for translucentBackground: backgroundColor 0xFF123456 masks to 123456 and
        // becomes "#E6123456". E6 is 230 out of 255, about 90% opacity, and the original alpha
        // byte is always dropped.
        if (showExitAd && !adFreeSession) {
            exitAdFrame.setVisibility(View.VISIBLE);
            dialogLayout.setBackgroundColor(Color.parseColor("#f5f3f6"));
            // A pure black theme gets a fixed dark grey instead of the translucent copy of its own
            // colour.
            if (backgroundColor == Color.parseColor("#000000")) {
                yesButton.setBackgroundColor(Color.parseColor("#F7373535"));
                noButton.setBackgroundColor(Color.parseColor("#F7373535"));
                backgroundButton.setBackgroundColor(Color.parseColor("#F7373535"));
                titleView.setBackgroundColor(Color.parseColor("#F7373535"));
                videoAdButton.setBackgroundColor(Color.parseColor("#F7373535"));
            } else {
                yesButton.setBackgroundColor(Color.parseColor(translucentBackground));
                noButton.setBackgroundColor(Color.parseColor(translucentBackground));
                backgroundButton.setBackgroundColor(Color.parseColor(translucentBackground));
                titleView.setBackgroundColor(Color.parseColor(translucentBackground));
                videoAdButton.setBackgroundColor(Color.parseColor(translucentBackground));
            }
        } else {
            exitAdFrame.setVisibility(View.GONE);
            exitDialogView.findViewById(2131296560).setVisibility(View.GONE);
            if (backgroundColor == Color.parseColor("#000000")) {
                dialogLayout.setBackgroundColor(Color.parseColor("#F7373535"));
            } else {
                dialogLayout.setBackgroundColor(Color.parseColor(translucentBackground));
            }
        }
        AlertDialog exitDialog = dialog;
        // keepRunning is set before dismiss() because dismissing fires the dismiss listener below.
        // That listener reads keepRunning to decide whether to show the exit ad again, so YES and
        // BACKGROUND turn it off and NO leaves it on.
        yesButton.setOnClickListener(v -> {
            logEvent(21, "ExitDialog_YES");
            keepRunning = false;
            View toastView = getLayoutInflater().inflate(2131493053, (ViewGroup) findViewById(2131297081));
            ((ImageView) toastView.findViewById(2131296693)).setImageResource(2131230884);
            ((TextView) toastView.findViewById(2131297065)).setText(getString(2131886251));
            Toast toast = new Toast(this);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            // The settings redirect and voice prompt run only when the GPS reminder is on and
            // gpsTurnedOn is set. The voice plays only for English, and the player releases itself
            // when it finishes.
            if (reminderGps && gpsTurnedOn) {
                if ((language.equals("en") || language.equals("English")) && voiceEnabled) {
                    MediaPlayer player = MediaPlayer.create(this, 2131820550);
                    player.start();
                    player.setOnCompletionListener(MediaPlayer::release);
                }
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                toast.show();
                startActivity(intent);
            }
            exitDialog.dismiss();
            // Set before finish(), so it is already true when the teardown callbacks run.
            appExiting = true;
            finish();
        });
        backgroundButton.setOnClickListener(v -> {
            logEvent(20, "ExitDialog_BACKGROUND");
            keepRunning = false;
            // Unlike YES, this does not call finish(); the activity stays alive behind other apps.
            moveToBackground(false);
            exitDialog.dismiss();
        });
        noButton.setOnClickListener(v -> {
            logEvent(22, "ExitDialog_NO");
            keepRunning = true;
            exitDialog.dismiss();
        });
        // The video-ad button needs a loaded ad and no active reward. The landscape check below
        // runs afterwards, so landscape always hides the button.
        if (rewardedAdLoaded && !adFreeSession) {
            videoAdButton.setVisibility(View.VISIBLE);
        } else {
            videoAdButton.setVisibility(View.GONE);
        }
        if (layoutName.equals("landscapeLayout")) {
            videoAdButton.setVisibility(View.GONE);
        }
        videoAdButton.setOnClickListener(v -> {
            logEvent(59, "Video_Ads_Back_Button");
            View adDialogView = View.inflate(this, 2131492920, null);
            AlertDialog adDialog = new AlertDialog.Builder(this).setView(adDialogView).show();
            styleDialog(adDialog);
            Button watchButton = adDialogView.findViewById(2131296442);
            watchButton.setOnClickListener(view -> {
                adDialog.dismiss();
                // Read into a local once. If no ad has been loaded, the user gets an error toast
                // instead.
                RewardedAd ad = rewardedAd;
                if (ad != null) {
                    ad.show(this, rewardListener);
                    return;
                }
                Toast.makeText(this, "Error occurred. Please try again later", Toast.LENGTH_LONG).show();
            });
            Button cancelButton = adDialogView.findViewById(2131296440);
            cancelButton.setOnClickListener(view -> adDialog.dismiss());
            clickEffect.attach(watchButton).attach(cancelButton);
            // The exit dialog closes when the ad dialog opens. keepRunning is not changed here, so
            // the dismiss listener may still turn the exit ad back on.
            exitDialog.dismiss();
        });
        // Runs on every way the dialog closes, including back press, touching outside and the
        // video-ad path. So the ad is shown again only when the user stayed in the app, is online,
        // is in portrait and has no reward.
        dialog.setOnDismissListener(d -> {
            if (keepRunning && !isPremium && NetworkUtils.isOnline(this) && layoutName.equals("portraitLayout") && !adFreeSession) {
                showExitAd = true;
            }
        });
    }

    /**
     * Static and independent of any context. The caller must start it or wrap it in a chooser.
     */
    private static Intent buildShareIntent() {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Speedometer App");
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                "Rev up your journey with the ultimate GPS Speedometer app! \uD83D\uDE97\uD83C\uDFCD\uFE0F" + "\n\n" +
                        "Track your" + "\n" +
                        "- Current speed" + "\n" +
                        "- Mileage " + "\n" +
                        "- Top speed and more ..." + "\n\n" +
                        "Avoid speeding tickets and stay safe on the road while enjoying the drive." + "\n\n" +
                        "\u2b07 Download the app now" + "\n" +
                        "https://play.google.com/store/apps/details?id=com.gallalix.niksgps");
        return shareIntent;


    }
}
