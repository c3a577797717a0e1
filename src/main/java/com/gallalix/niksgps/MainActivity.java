package com.gallalix.niksgps;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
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
import android.Manifest;
import android.widget.RatingBar;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import app.dialog.StatusBarColors;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import android.content.IntentSender;
import android.graphics.drawable.ColorDrawable;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import androidx.appcompat.widget.PopupMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import java.util.Collections;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.util.TypedValue;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import android.text.InputFilter;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import static android.util.TypedValue.COMPLEX_UNIT_SP;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Display;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import java.text.ParseException;
import utils.GpsUtils;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.LocaleList;
import android.view.inputmethod.InputMethodManager;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import java.util.HashMap;
import java.util.Map;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import app.dialog.FeedbackDialog;
import app.dialog.InterstitialLoader;
import app.dialog.SwipeTouchListener;
import android.view.Surface;
import androidx.annotation.NonNull;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
    boolean pulseEnlarged;
    Button buttonCancel;
    Location lastLocation;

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
    String maxSpeedText = "5000";
    boolean gpsConnectedVibrate;
    TextView distanceLabel;
    MenuItem pauseMenuItem;

    int connectedFlag;
    String lowerLimitText = "0";
    boolean countdownEnabled;
    TextView countdownView;
    private FrameLayout exitAdFrame;

    int densityDpi;
    String maxSpeedText2 = "0 ";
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

    int orientationCode = -1;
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
    private AppUpdateManager playClient;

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
    double countdownMetersCovered;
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
    AdLoader adLoader;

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
    String timeText;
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
    final int fineLocationRequestCode;
    final int backgroundLocationRequestCode;
    ServiceConnection serviceConnection;
    // NiksService reports the first fix of its connection here, and the screen runs its connected path.
    final BroadcastReceiver gpsConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("connected".equals(intent.getStringExtra("gps_connection"))) gpsGotConnected();
        }
    };
    PressFadeHelper clickEffect;
    OkHttpClient httpClient;
    int locationSettingsRequestCode;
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
        fineLocationRequestCode = 692;
        backgroundLocationRequestCode = 1233;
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
        clickEffect = new PressFadeHelper();
        httpClient = new OkHttpClient();
        locationSettingsRequestCode = 12321;
        // The launchers are registered while the activity is being constructed. AndroidX requires
        // registerForActivityResult before the activity reaches STARTED, so moving these calls
        // into a later lifecycle method would throw.
        introLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onInitDataConsentResult(this, result));
        dataLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onThemeResult(this, result));
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onDndPermissionResult(this, result));
        secondSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onBackgroundLocationPermissionResult(this, result));
        thirdSettingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onBackgroundLocationResult(this, result));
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
                prefs.edit().putLong("key_adShownDate", nowSeconds + 172800L).apply();
                logButtonEvent(31, "Video_Ad_Watched");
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

                updateSatelliteLabels();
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
        logButtonEvent(20, "ExitDialog");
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
        clickEffect.applyPressFade(yesButton).applyPressFade(backgroundButton).applyPressFade(noButton).applyPressFade(videoAdButton);
        LinearLayout dialogLayout = exitDialogView.findViewById(2131296603);
        TextView titleView = exitDialogView.findViewById(2131297106);
        yesButton.setTextColor(textColor);
        noButton.setTextColor(textColor);
        backgroundButton.setTextColor(textColor);
        titleView.setTextColor(textColor);
        // background color with fixed alpha
        String translucentBackground = "#E6" + String.format("%06X", Integer.valueOf(0xffffff & backColor));
        // Worked example for translucentBackground: backColor 0xFF123456 masks to 123456 and
        // becomes "#E6123456". E6 is 230 out of 255, about 90% opacity, and the original alpha
        // byte is always dropped.
        if (showExitAd && !adFreeSession) {
            exitAdFrame.setVisibility(View.VISIBLE);
            dialogLayout.setBackgroundColor(Color.parseColor("#f5f3f6"));
            // A pure black theme gets a fixed dark grey instead of the translucent copy of its own
            // colour.
            if (backColor == Color.parseColor("#000000")) {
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
            if (backColor == Color.parseColor("#000000")) {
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
            logButtonEvent(21, "ExitDialog_YES");
            keepRunning = false;
            View toastView = getLayoutInflater().inflate(2131493053, findViewById(2131297081));
            ((ImageView) toastView.findViewById(2131296693)).setImageResource(2131230884);
            ((TextView) toastView.findViewById(2131297065)).setText(getString(2131886251));
            Toast toast = new Toast(this);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastView);
            // The settings redirect and voice prompt run only when the GPS reminder is on and
            // GPS is still on. The voice plays only for English, and the player releases itself
            // when it finishes.
            if (reminderGps && gpsEnabled) {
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
            logButtonEvent(20, "ExitDialog_BACKGROUND");
            keepRunning = false;
            // Unlike YES, this does not call finish(); the activity stays alive behind other apps.
            moveTaskToBack(false);
            exitDialog.dismiss();
        });
        noButton.setOnClickListener(v -> {
            logButtonEvent(22, "ExitDialog_NO");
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
            logButtonEvent(59, "Video_Ads_Back_Button");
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
            clickEffect.applyPressFade(watchButton).applyPressFade(cancelButton);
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
    TextView gpsInfoView;
    TextView infoLabel;
    AutoResizeTextView countLeftView;
    AutoResizeTextView autoSizeSpeedText;
    AutoResizeTextView distanceView;
    Bundle eventParams;
    String adUnitId;

    private FirebaseAnalytics analytics;
    /**
     * -1 means no full-size state is pending. It holds the last newOrientation while the full-size
     * readout is up and goes back to -1 on restore.
     */
    int pendingState = -1;
    int backColor;
    boolean gpsEnabled;
    boolean fixedOrientation;
    String avgSpeed;
    String speedUnit2;

    SharedPreferences prefs;

    /**
     * Shows the background-location menu entry only while that permission is denied. Before API 29
     * it is always hidden, because that permission only exists from API 29 on.
     */
    private void updateBackgroundLocationItem() {
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_set_locBackKey);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The entry disappears once the permission is granted.
            item.setVisible(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_DENIED);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * Switches between the normal screen and the full-size readout. newOrientation 0 and 1 pick
     * the full-size style, and 2 and 3 also force a landscape orientation. It only changes views
     * when speedUnit is non-zero; in the full-size direction connectedFlag must also be 1.
     * Otherwise it shows a toast in portraitLayout and returns quietly in other layouts.
     */
    private void setLayoutState(int newOrientation) {
        // eventCount and displayMode change on every call that meets this test, in either
        // direction, not just when entering the full-size view.
        if (this.speedUnit != 0 && this.connectedFlag == 1) {
            this.eventCount++;
            this.displayMode = newOrientation;
        }
        // layoutMode 0 is the normal screen, so this branch builds the full-size view. The else
        // branch further down restores the normal one.
        if (this.layoutMode == 0) {
            if (this.speedUnit != 0 && this.connectedFlag == 1) {
                this.gpsLabel.animate().setDuration(500L).alpha(0.0f);
                this.progressBar.animate().setDuration(500L).alpha(0.0f);
                this.distanceLabel.animate().setDuration(500L).alpha(0.0f);
                this.countdownView.animate().setDuration(500L).alpha(0.0f);
                // GONE views take no space, while INVISIBLE ones keep theirs.
                this.elapsedLabel.setVisibility(View.GONE);
                this.altitudeView.setVisibility(View.GONE);
                // Resets every scale to 1 first, because style 1 flips several views to -1.
                // Without this, a flip could carry over into style 0.
                if (newOrientation == 0 || newOrientation == 1) {
                    this.bigSpeedView.setScaleX(1.0f);
                    this.countLeftView.setScaleX(1.0f);
                    this.distanceView.setScaleX(1.0f);
                    this.bearingLabel.setScaleX(1.0f);
                    this.altitudeLabel.setScaleX(1.0f);
                    this.bottomBar.setScaleX(1.0f);
                    this.bigSpeedView.setScaleY(1.0f);
                    this.countLeftView.setScaleY(1.0f);
                    this.distanceView.setScaleY(1.0f);
                    this.bearingLabel.setScaleY(1.0f);
                    this.altitudeLabel.setScaleY(1.0f);
                    this.bottomBar.setScaleY(1.0f);
                }
                if (newOrientation == 0) {
                    this.timerView.setVisibility(View.INVISIBLE);
                    this.contentLayout.setVisibility(View.VISIBLE);
                    // Bold on the current font. Style 1 uses the custom typeface instead.
                    this.bigSpeedView.setTypeface(null, Typeface.BOLD);
                    this.countLeftView.setTypeface(null, Typeface.BOLD);
                    this.autoSizeSpeedText.setTypeface(null, Typeface.BOLD);
                    this.distanceView.setTypeface(null, Typeface.BOLD);
                    this.avgBigText.setTypeface(null, Typeface.BOLD);
                    // orientationCode picks a horizontal slide-in: 1 enters from the right at
                    // +1500 px, 2 from the left. Either one clears rotationY, so the vertical
                    // check below is skipped and the horizontal slide wins.
                    if (this.orientationCode == 1) {
                        this.rotationY = 0;
                        this.contentLayout.setTranslationX(1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationX(0.0f);
                    } else if (this.orientationCode == 2) {
                        this.rotationY = 0;
                        this.contentLayout.setTranslationX(-1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationX(0.0f);
                    }
                    // rotationY picks a vertical slide-in: 1 enters from above, 2 from below. It
                    // also clears orientationCode, so the next call does not slide sideways.
                    if (this.rotationY == 1) {
                        this.orientationCode = 0;
                        this.contentLayout.setTranslationY(-1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationY(0.0f);
                    } else if (this.rotationY == 2) {
                        this.orientationCode = 0;
                        this.contentLayout.setTranslationY(1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationY(0.0f);
                    }
                    this.mainSpeedView.setVisibility(View.GONE);
                    this.buttonReset.setVisibility(View.GONE);
                    this.fabLocate.setVisibility(View.VISIBLE);
                    this.maxSpeedLabel.setVisibility(View.GONE);
                    this.avgSpeedLabel2.setVisibility(View.GONE);
                    this.bigTimerView.setVisibility(View.GONE);
                    this.avgLabel.setVisibility(View.GONE);
                    this.startButton.setVisibility(View.GONE);
                    this.buttonStart.setVisibility(View.GONE);
                    this.buttonMap.setVisibility(View.GONE);
                    this.minSpeedButton.setVisibility(View.GONE);
                    this.maxSpeedButton.setVisibility(View.GONE);
                    this.buttonMapMode.setVisibility(View.GONE);
                    this.buttonCancel.setVisibility(View.GONE);
                    this.altitudeLabel.setText(getString(R.string.altitude_label));
                    this.bigSpeedView.setTextSize(100.0f);
                    this.countLeftView.setTextSize(100.0f);
                    this.autoSizeSpeedText.setTextSize(100.0f);
                    this.distanceView.setTextSize(100.0f);
                    if (this.speedText == null) {
                        this.bigSpeedView.setText("0 " + this.speedUnit2);
                    } else {
                        this.bigSpeedView.setText(this.speedText + this.speedUnit2);
                    }
                    if (this.averageChecked) {
                        if (this.movingAvgText == null) {
                            this.autoSizeSpeedText.setText("0 " + this.speedUnit2);
                        } else if (this.movingAvgText.length() <= 10) {
                            this.autoSizeSpeedText.setText(this.movingAvgText + this.speedUnit2);
                        } else {
                            this.autoSizeSpeedText.setText("* " + this.speedUnit2);
                        }
                    } else if (this.avgSpeed == null) {
                        this.autoSizeSpeedText.setText("0 " + this.speedUnit2);
                    } else {
                        this.autoSizeSpeedText.setText(this.avgSpeed + this.speedUnit2);
                    }
                    // landscapeLayout shows bare numbers; every other layout appends the speed and
                    // distance units.
                    if (this.layoutName.equals("landscapeLayout")) {
                        this.distanceView.setText(this.maxSpeedText2);
                        this.countLeftView.setText(this.distanceText);
                    } else {
                        this.distanceView.setText(this.maxSpeedText2 + this.speedUnit2);
                        this.countLeftView.setText(this.distanceText + this.distanceUnit);
                    }
                    // The countdown label replaces the altitude label only when both countdown
                    // flags are set.
                    if (this.countdownRunning2 && this.countdownRunning) {
                        this.altitudeLabel.setText(getString(R.string.countdown_running_label));
                    }
                }
                if (newOrientation == 1) {
                    // A scaleY of -1 mirrors a view vertically. The fixedOrientation branch leaves
                    // the large views unmirrored, while the else branch mirrors them too.
                    this.mainSpeedView.setScaleY(-1.0f);
                    this.timerView.setScaleY(-1.0f);
                    this.bigSpeedView.setTypeface(this.typeface);
                    this.countLeftView.setTypeface(this.typeface);
                    this.autoSizeSpeedText.setTypeface(this.typeface);
                    this.distanceView.setTypeface(this.typeface);
                    this.avgBigText.setTypeface(this.typeface);
                    this.timerView.setVisibility(View.INVISIBLE);
                    this.contentLayout.setVisibility(View.VISIBLE);
                    if (this.orientationCode == 1) {
                        this.rotationY = 0;
                        this.contentLayout.setTranslationX(1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationX(0.0f);
                    } else if (this.orientationCode == 2) {
                        this.rotationY = 0;
                        this.contentLayout.setTranslationX(-1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationX(0.0f);
                    }
                    if (this.rotationY == 1) {
                        this.orientationCode = 0;
                        this.contentLayout.setTranslationY(-1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationY(0.0f);
                    } else if (this.rotationY == 2) {
                        this.orientationCode = 0;
                        this.contentLayout.setTranslationY(1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationY(0.0f);
                    }
                    // With fixedOrientation set, the speed is rounded to a whole number, e.g.
                    // currentSpeed 57.6 shows "58". It is drawn at 500 sp above max speed and
                    // distance.
                    if (this.fixedOrientation) {
                        this.distanceView.setTextSize(100.0f);
                        this.countLeftView.setTextSize(100.0f);
                        this.bearingLabel.setTextSize(20.0f);
                        this.bottomBar.setTextSize(20.0f);
                        this.altitudeLabel.setTextSize(20.0f);
                        String roundedSpeed = ("" + Math.round(this.currentSpeed));
                        String roundedMaxSpeed = Math.round(this.maxSpeed2) + " ";
                        this.bigSpeedView.setTextSize(500.0f);
                        this.bigSpeedView.setText(roundedSpeed);
                        if (this.layoutName.equals("landscapeLayout")) {
                            this.distanceView.setText(roundedMaxSpeed);
                            this.countLeftView.setText(this.distanceText);
                        } else {
                            this.distanceView.setText(roundedMaxSpeed + this.speedUnit2);
                            this.countLeftView.setText(this.distanceText + this.distanceUnit);
                        }
                        // Height 0 with a weight splits the column by ratio. Weights 8+1+2+1+2+1 =
                        // 15, so bigSpeedView gets 8/15 of the height.
                        LinearLayout.LayoutParams layoutParams31 = new LinearLayout.LayoutParams(-1, 0, 8.0f);
                        LinearLayout.LayoutParams layoutParams32 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        LinearLayout.LayoutParams layoutParams33 = new LinearLayout.LayoutParams(-1, 0, 2.0f);
                        LinearLayout.LayoutParams layoutParams34 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        LinearLayout.LayoutParams layoutParams35 = new LinearLayout.LayoutParams(-1, 0, 2.0f);
                        LinearLayout.LayoutParams layoutParams36 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        layoutParams32.setMargins(0, 45, 0, 0);
                        this.bearingLabel.setLayoutParams(layoutParams32);
                        this.bigSpeedView.setLayoutParams(layoutParams31);
                        this.bottomBar.setLayoutParams(layoutParams34);
                        this.distanceView.setLayoutParams(layoutParams33);
                        this.altitudeLabel.setLayoutParams(layoutParams36);
                        this.countLeftView.setLayoutParams(layoutParams35);
                    } else {
                        // Four weighted rows, 7+1+3+1 = 12, so bigSpeedView gets 7/12 of the
                        // height. distanceView and bottomBar are hidden below.
                        LinearLayout.LayoutParams layoutParams43 = new LinearLayout.LayoutParams(-1, 0, 7.0f);
                        LinearLayout.LayoutParams layoutParams44 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        LinearLayout.LayoutParams layoutParams45 = new LinearLayout.LayoutParams(-1, 0, 3.0f);
                        LinearLayout.LayoutParams layoutParams46 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        layoutParams44.setMargins(0, 45, 0, 0);
                        this.bigSpeedView.setLayoutParams(layoutParams43);
                        this.bearingLabel.setLayoutParams(layoutParams44);
                        this.countLeftView.setLayoutParams(layoutParams45);
                        this.altitudeLabel.setLayoutParams(layoutParams46);
                        this.bigSpeedView.setScaleY(-1.0f);
                        this.countLeftView.setScaleY(-1.0f);
                        this.bearingLabel.setScaleY(-1.0f);
                        this.altitudeLabel.setScaleY(-1.0f);
                        this.countLeftView.setTextSize(300.0f);
                        this.bearingLabel.setTextSize(25.0f);
                        this.altitudeLabel.setTextSize(25.0f);
                        String roundedSpeed = ("" + Math.round(this.currentSpeed));
                        // Only the text before the first space is shown, e.g. "12.4 km" gives
                        // "12.4". The unit moves to altitudeLabel and the speed unit to
                        // bearingLabel.
                        String ds[] = this.distanceText.split(" ");
                        this.bigSpeedView.setTextSize(500.0f);
                        this.bigSpeedView.setText(roundedSpeed);
                        this.countLeftView.setText(ds[0]);
                        this.distanceView.setVisibility(View.GONE);
                        this.bottomBar.setVisibility(View.GONE);
                        this.bearingLabel.setText(this.speedUnit2);
                        this.altitudeLabel.setText(this.distanceUnit);
                    }
                    this.countLeftView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    this.bigSpeedView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    this.autoSizeSpeedText.setVisibility(View.GONE);
                    this.avgBigText.setVisibility(View.GONE);
                    this.avgSpeedLabel.setVisibility(View.GONE);
                    this.headingLabel.setVisibility(View.GONE);
                    this.fabLocate.setVisibility(View.VISIBLE);
                    this.mainSpeedView.setVisibility(View.GONE);
                    this.buttonReset.setVisibility(View.GONE);
                    this.maxSpeedLabel.setVisibility(View.GONE);
                    this.avgSpeedLabel2.setVisibility(View.GONE);
                    this.bigTimerView.setVisibility(View.GONE);
                    this.avgLabel.setVisibility(View.GONE);
                    this.startButton.setVisibility(View.GONE);
                    this.buttonStart.setVisibility(View.GONE);
                    this.buttonMap.setVisibility(View.GONE);
                    this.minSpeedButton.setVisibility(View.GONE);
                    this.maxSpeedButton.setVisibility(View.GONE);
                    this.buttonMapMode.setVisibility(View.GONE);
                    this.buttonCancel.setVisibility(View.GONE);
                }
                // layoutMode must be 1 before the options menu is rebuilt for the new state, and
                // before the next call, which relies on it to choose the restore branch.
                this.layoutMode = 1;
                this.retrieveButton.setVisibility(View.GONE);
                invalidateOptionsMenu();
                // delayOrientationUnlock follows each request.
                if (newOrientation == 2) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    delayOrientationUnlock();
                }
                if (newOrientation == 3) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    delayOrientationUnlock();
                    return;
                }
                return;
            } else if (this.connectedFlag == 0) {
                if (this.gpsEnabled) {
                    if (this.layoutName.equals("portraitLayout")) {
                        Toast.makeText(this, getString(R.string.location_updates_off_message) + getString(R.string.enable_locationMode), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                } else if (this.layoutName.equals("portraitLayout")) {
                    Toast.makeText(this, getString(R.string.turn_on_gps), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    return;
                }
            } else if (this.layoutName.equals("portraitLayout")) {
                Toast.makeText(this, getString(R.string.def_speed_sensor) + " \"" + getString(R.string.save) + "\"", Toast.LENGTH_SHORT).show();
                return;
            } else {
                return;
            }
        } else if (this.speedUnit != 0) {
            this.errorLabel.setVisibility(View.VISIBLE);
            this.gpsLabel.animate().setDuration(500L).alpha(1.0f);
            this.errorLabel.animate().setDuration(500L).alpha(1.0f);
            this.avgLabel.animate().setDuration(500L).alpha(1.0f);
            this.altitudeView.animate().setDuration(500L).alpha(1.0f);
            this.distanceLabel.animate().setDuration(500L).alpha(1.0f);
            this.countdownView.animate().setDuration(500L).alpha(1.0f);
            this.elapsedLabel.animate().setDuration(500L).alpha(1.0f);
            // The progress bar fades back in only while connectedFlag is 0.
            if (this.connectedFlag == 0) {
                this.progressBar.animate().setDuration(500L).alpha(1.0f);
            }
            if (newOrientation == 0) {
                this.contentLayout.setVisibility(View.GONE);
                this.mainSpeedView.setVisibility(View.VISIBLE);
                this.buttonReset.setVisibility(View.VISIBLE);
                // The locate button is shown only when savedState is set. In portraitLayout it is
                // hidden again at the end anyway.
                if (this.savedState == null) {
                    this.fabLocate.setVisibility(View.GONE);
                } else {
                    this.fabLocate.setVisibility(View.VISIBLE);
                }
                this.timerView.setVisibility(View.VISIBLE);
                this.elapsedLabel.setVisibility(View.VISIBLE);
                this.altitudeView.setVisibility(View.VISIBLE);
                this.elapsedLabel.setAlpha(0.0f);
                this.elapsedLabel.animate().setDuration(500L).alpha(1.0f);
                this.altitudeView.setAlpha(0.0f);
                this.altitudeView.animate().setDuration(500L).alpha(1.0f);
                this.errorLabel.setAlpha(0.0f);
                this.errorLabel.animate().setDuration(500L).alpha(1.0f);
                this.avgLabel.setAlpha(0.0f);
                this.avgLabel.animate().setDuration(500L).alpha(1.0f);
            }
            if (newOrientation == 1) {
                this.contentLayout.setVisibility(View.GONE);
                this.countLeftView.setTextSize(100.0f);
                this.bigSpeedView.setScaleY(1.0f);
                this.countLeftView.setScaleY(1.0f);
                this.autoSizeSpeedText.setVisibility(View.VISIBLE);
                this.avgBigText.setVisibility(View.VISIBLE);
                this.distanceView.setVisibility(View.VISIBLE);
                this.avgSpeedLabel.setVisibility(View.VISIBLE);
                this.headingLabel.setVisibility(View.VISIBLE);
                this.bottomBar.setVisibility(View.VISIBLE);
                this.bearingLabel.setVisibility(View.VISIBLE);
                this.altitudeLabel.setVisibility(View.VISIBLE);
                this.elapsedLabel.setVisibility(View.VISIBLE);
                this.altitudeView.setVisibility(View.VISIBLE);
                this.elapsedLabel.setAlpha(0.0f);
                this.elapsedLabel.animate().setDuration(500L).alpha(1.0f);
                this.altitudeView.setAlpha(0.0f);
                this.altitudeView.animate().setDuration(500L).alpha(1.0f);
                this.errorLabel.setAlpha(0.0f);
                this.errorLabel.animate().setDuration(500L).alpha(1.0f);
                this.avgLabel.setAlpha(0.0f);
                this.avgLabel.animate().setDuration(500L).alpha(1.0f);
                this.bearingLabel.setTextSize(18.0f);
                this.altitudeLabel.setTextSize(18.0f);
                this.bearingLabel.setScaleY(1.0f);
                this.altitudeLabel.setScaleY(1.0f);
                this.bearingLabel.setText(getString(R.string.bearing_label));
                this.altitudeLabel.setText(getString(R.string.altitude_label));
                if (this.savedState == null) {
                    this.fabLocate.setVisibility(View.GONE);
                } else {
                    this.fabLocate.setVisibility(View.VISIBLE);
                }
                this.timerView.setVisibility(View.VISIBLE);
                this.mainSpeedView.setVisibility(View.VISIBLE);
                this.buttonReset.setVisibility(View.VISIBLE);
                // One params object is shared by five views, so each gets weight 4.5 against 1.5
                // for the four label rows.
                LinearLayout.LayoutParams layoutParams47 = new LinearLayout.LayoutParams(-1, 0, 4.5f);
                this.bigSpeedView.setLayoutParams(layoutParams47);
                this.distanceView.setLayoutParams(layoutParams47);
                this.autoSizeSpeedText.setLayoutParams(layoutParams47);
                this.countLeftView.setLayoutParams(layoutParams47);
                this.avgBigText.setLayoutParams(layoutParams47);
                LinearLayout.LayoutParams layoutParams48 = new LinearLayout.LayoutParams(-1, 0, 1.5f);
                LinearLayout.LayoutParams layoutParams49 = new LinearLayout.LayoutParams(-1, 0, 1.5f);
                layoutParams49.setMargins(0, 45, 0, 0);
                this.bearingLabel.setLayoutParams(layoutParams49);
                this.altitudeLabel.setLayoutParams(layoutParams48);
                this.avgSpeedLabel.setLayoutParams(layoutParams48);
                this.bottomBar.setLayoutParams(layoutParams48);
                this.headingLabel.setLayoutParams(layoutParams48);
                // fixedOrientation is cleared here, so the next style-1 switch takes the mirrored
                // layout unless something sets it again.
                if (this.fixedOrientation) {
                    this.fixedOrientation = false;
                    this.distanceView.setTextSize(100.0f);
                    this.bottomBar.setTextSize(18.0f);
                }
            }
            // 35 dp rather than sp.
            this.mainSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35.0f);
            this.mainSpeedView.setScaleY(1.0f);
            this.timerView.setScaleY(1.0f);
            RelativeLayout.LayoutParams layoutParams53 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams53.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            this.mainSpeedView.setLayoutParams(layoutParams53);
            this.maxSpeedLabel.setVisibility(View.VISIBLE);
            this.avgSpeedLabel2.setVisibility(View.VISIBLE);
            this.bigTimerView.setVisibility(View.VISIBLE);
            this.timerView.setVisibility(View.VISIBLE);
            this.avgLabel.setVisibility(View.VISIBLE);
            this.startButton.setVisibility(View.VISIBLE);
            this.buttonStart.setVisibility(View.VISIBLE);
            this.buttonMap.setVisibility(View.VISIBLE);
            this.minSpeedButton.setVisibility(View.VISIBLE);
            this.maxSpeedButton.setVisibility(View.VISIBLE);
            this.buttonMapMode.setVisibility(View.VISIBLE);
            this.buttonCancel.setVisibility(View.VISIBLE);
            // Clears the pending state set when the full-size view was entered.
            this.displayMode = -1;
            if (this.autoMode) {
                // requestAd runs only in autoMode, when differenceInTime exceeds 660 and the app is
                // in the foreground. adShownOnBack records that it ran.
                if (this.differenceInTime > 660 && appInForeground) {
                    requestAd();
                    this.adShownOnBack = true;
                }
            }
            this.retrieveButton.setVisibility(View.VISIBLE);
            this.layoutMode = 0;
            // portraitLayout always hides the locate button, overriding the savedState check
            // above.
            if (this.layoutName.equals("portraitLayout")) {
                this.fabLocate.setVisibility(View.GONE);
                return;
            }
            return;
        } else if (this.connectedFlag == 0) {
            if (this.gpsEnabled) {
                if (this.layoutName.equals("portraitLayout")) {
                    Toast.makeText(this, getString(R.string.location_updates_off_message) + getString(R.string.enable_locationMode), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            } else if (this.layoutName.equals("portraitLayout")) {
                Toast.makeText(this, getString(R.string.turn_on_gps), Toast.LENGTH_SHORT).show();
                return;
            } else {
                return;
            }
        } else if (this.layoutName.equals("portraitLayout")) {
            Toast.makeText(this, getString(R.string.def_speed_sensor) + " \"" + getString(R.string.save) + "\"", Toast.LENGTH_SHORT).show();
            return;
        } else {
            return;
        }
    }

    /**
     * Only logs the consent flag. A missing key counts as no consent.
     */
    private void initXmode() {
        if (prefs.getBoolean("key_hasDataConsent", false)) {
            Log.i("CoolTag", "initXmode: hasDataConsent");
        } else {
            Log.i("CoolTag", "initXmode: !hasDataConsent");
        }
    }

    /**
     * Loads the rewarded video that the exit dialog and the menu offer, once at a time.
     */
    private void requestAd() {
        if (rewardedAdLoading || rewardedAd != null) return;
        rewardedAdLoading = true;
        RewardedAd.load(this, rewardedAdUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                rewardedAdLoaded = true;
                rewardedAdLoading = false;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                rewardedAdLoading = false;
            }
        });
    }

    /**
     * Builds a loader for two native ads: the first fills adContainer, the second exitAdFrame, when
     * they arrive. adContainer is reassigned on every call.
     */
    private void loadNativeAd() {
        this.adContainerView = View.inflate(this, R.layout.nativeadslayout, null);
        this.adContainer = adContainerView.findViewById(R.id.native_ad_container);
        AdLoader.Builder builder =
                new AdLoader.Builder(this, nativeAdUnitId);
        MainActivity activity = MainActivity.this;
        builder.forNativeAd(unifiedNativeAd -> {
            LinearLayout contentLayout = activity.findViewById(R.id.contentLayout);
            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, contentLayout, false);
            TextView headlineView = adView.findViewById(R.id.ad_headline);
            Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
            ImageView iconView = adView.findViewById(R.id.ad_icon);
            TextView priceView = adView.findViewById(R.id.ad_price);
            RatingBar starRatingView = adView.findViewById(R.id.ad_stars);
            TextView bodyView = adView.findViewById(R.id.ad_body);
            LinearLayout adLayout = adView.findViewById(R.id.nativeAdView);
            adLayout.setBackgroundColor(activity.backColor);

            headlineView.setText(unifiedNativeAd.getHeadline());

            callToActionView.setText(unifiedNativeAd.getCallToAction());

            NativeAd.Image icon = unifiedNativeAd.getIcon();
            if (icon != null) {
                iconView.setImageDrawable(icon.getDrawable());
            } else {
                // A missing icon is GONE and gives up its space.
                iconView.setVisibility(View.GONE);
            }
            Double starRating = unifiedNativeAd.getStarRating();
            if (starRating != null) {
                starRatingView.setRating(starRating.floatValue());
            } else {
                // A missing rating is INVISIBLE, so the row keeps its height.
                starRatingView.setVisibility(View.INVISIBLE);
            }

            priceView.setText(unifiedNativeAd.getPrice());

            bodyView.setText(unifiedNativeAd.getBody());

            adView.setHeadlineView(headlineView);
            adView.setCallToActionView(callToActionView);
            adView.setIconView(iconView);
            adView.setPriceView(priceView);
            adView.setBodyView(bodyView);

            // The rating view is registered only when the ad carries a rating.
            if (starRating != null) {
                adView.setStarRatingView(starRatingView);
            }

            // Asset views are registered before setNativeAd binds the ad. The container is then
            // emptied, so each loaded ad replaces the previous one instead of stacking.
            adView.setNativeAd(unifiedNativeAd);

            // Display the native ad: the first one in the navigation dialog, the second in the
            // exit dialog's frame.
            FrameLayout adFrame = activity.adContainer.getChildCount() == 0 ? activity.adContainer : activity.exitAdFrame;
            adFrame.removeAllViews();
            adFrame.addView(adView);
        });
        adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * The result value is not used. The menu entry is refreshed from the current permission state.
     */
    public static void onBackgroundLocationPermissionResult(MainActivity mainActivity, ActivityResult result) {
        mainActivity.updateBackgroundLocationItem();
    }

    // Centralized log for UI button events
    private void logButtonEvent(int buttonId, String eventName) {
        // eventParams is one shared Bundle, so ButtonId is overwritten on each call and any other
        // keys carry over to later events.
        eventParams.putInt("ButtonId", buttonId);
        analytics.logEvent(eventName, eventParams);
    }

    public static void onUpdateInfoReceived(MainActivity mainActivity, AppUpdateInfo updateInfo) {
        // A flexible update starts only when an update is available; any other value is ignored.
        if (updateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            mainActivity.startFlexibleUpdate(updateInfo);
        }
    }

    private void playNotifySound() {
        FirebaseCrashlytics.getInstance().log("notifying_sound");
        // MediaPlayer.create returns null when the player cannot be created. In that case nothing
        // plays and "notified_sound" is not logged.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.notify_sound);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // The player frees itself when playback ends, since no reference to it is kept.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            FirebaseCrashlytics.getInstance().log("notified_sound");
        }
    }
    /**
     * "1234" marks a trip saved without the secure flag. saveTripData sets it to "1234" or to a
     * formatted save time.
     */
    static String tripSavedTime = "1234";
    public static int fixCount;
    public static int satelliteCount;
    int toolbarColor;
    Button actionButton;
    int buttonColor;
    String timestampFormat;
    boolean relativeAltitudeMode;
    String tripStart;
    int trackingState;
    int maxSpeedPromptShown;
    TextView titleView;
    String startingLatLng;
    String endingLatLng;
    int second;
    TextView speedTitleLabel;
    private DrawerLayout navigationDrawer;
    int minSpeedPromptShown;
    int panelState;
    boolean useGps;
    TextView infoView;
    int pauseFlag;
    TextView satView;
    int savedChoiceFlag;
    TextView statusView;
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
    double forTrip_currentSpeed;
    TextView noteView;
    double locationAccuracy;
    AutoResizeTextView tripSpeedLabel;
    String savedPlacesText;
    AutoResizeTextView satelliteRatioLabel;
    AutoResizeTextView fixCountLabel;
    double ac_currentSpeed;
    AutoResizeTextView speedDetailLabel;
    double totalSheetTime;
    AutoResizeTextView distanceLabelReference;
    String onOptionsItemSelectedTimeText;
    double tripDistance;
    AutoResizeTextView speedSummaryLabel;
    String satelliteText;
    MediaPlayer soundPlayer;
    boolean isReady;
    Snackbar snackbar;
    LinearLayout contentLinearLayout;
    String altitudeLabelText;
    RelativeLayout contentRelativeLayout;
    SharedPreferences defaultPreferences;
    String mode;
    boolean isHorizontalAccuracy;
    String ac_distanceLabelText;
    String distanceLabelText;
    Menu optionsMenu;
    boolean isActive;
    int tripCounter;
    boolean showSatelliteInfo;
    int shakeTicks;
    Button optionButton;
    long currTripTime;
    Button toggleButton;
    long timeDuration;
    long tripTimeResult;
    int decimalPlaces;
    Button navigateButton;
    long savedTimeDiff;
    int themeChanged;
    int statusColor;
    String totalTimeText;
    /**
     * The speed alert dialogs only appear while this is -1.
     */
    int currentScreen = -1;
    String inStatusBar = "0° N";
    String odometerReading = "0.00";
    String speedLimitMarker = "0";
    String distanceLabelReferenceText = "0 ";
    /**
     * resetTripData restores this to the same 100.
     */
    double distanceTraveled = 100.0;
    int stopInputId;

    /**
     * Handles back button press behavior.
     */
    final void onBackPressLogic() {
        // When this drawer test passes, the press is consumed here and no panel or exit logic
        // runs.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        // Panels close on back only in the portrait layout, and only for screens 0, 1 and 3. Every
        // other case falls through to the exit dialog.
        if (displayMode == 0 && layoutMode == 1 && layoutName.equals("portraitLayout")) {
            contentLayout.clearAnimation();
            bottomBarLayout.clearAnimation();
            // Relative altitude mode is dropped only when leaving screen 0.
            if (relativeAltitudeMode)
                relativeAltitudeMode = false;

            setLayoutState(0);
            return;
        }
        if (displayMode == 1 && layoutMode == 1 && layoutName.equals("portraitLayout")) {
            contentLayout.clearAnimation();
            bottomBarLayout.clearAnimation();
            setLayoutState(1);
            return;
        }
        if (displayMode == 3 && layoutMode == 1 && layoutName.equals("portraitLayout")) {
            setLayoutState(3);
            return;
        }
        showExitDialog();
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
        FirebaseCrashlytics.getInstance().log("playing_sound");
        // The dialog appears at most once while maxSpeedPromptShown is 1. Only the positive button
        // or resetTripData clears it. The sound below plays on every call, dialog or not.
        if (displayMode == -1 && layoutName.equals("portraitLayout") && maxSpeedPromptShown == 0) {
            maxSpeedPromptShown = 1;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(getString(2131886582))
                    .setPositiveButton(getString(2131886739), (dialogInterface, which) -> {
                        // This writes the default back to key_maxSpeed and reapplies all five
                        // saved theme colors.
                        maxSpeedText = "5000";
                        maxSpeedPromptShown = 0;
                        prefs.edit()
                                .putString(
                                        "key_maxSpeed",
                                        maxSpeedText)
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
                .log("played_sound");

    }

    public static void onDndPermissionResult(
            MainActivity activity, ActivityResult result) {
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
            activity.prefs.edit()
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
        FirebaseCrashlytics.getInstance().log("playing_sound_2");
        // Same once-only rule as the maximum prompt. resetTripData does not clear
        // minSpeedPromptShown, so only the positive button re-arms this dialog.
        if (displayMode == -1 && layoutName.equals("portraitLayout") && minSpeedPromptShown == 0) {
            minSpeedPromptShown = 1;
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setMessage(getString(2131886583))
                    .setPositiveButton(getString(2131886739), (dialogInterface, which) -> {
                        lowerLimitText = "0";
                        minSpeedPromptShown = 0;
                        prefs.edit()
                                .putString(
                                        "key_minSpeed",
                                        lowerLimitText)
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
        // not soundPlayer, so stopSound does not stop it.
        MediaPlayer player = MediaPlayer.create(this,
                2131820549);
        player.start();
        player.setOnCompletionListener(MediaPlayer::release);

        FirebaseCrashlytics.getInstance()
                .log("played_sound_2");

    }

    /**
     * Resets trip data to default values.
     */
    private void resetTripData() {
        maxSpeedPromptShown = 0;
        hours = 0;
        minutes = 0;
        savedSecond = 0;
        savedChoiceFlag = 0;
        tripCounter = 0;
        startLatLng = null;
        endLatLng = null;
        // The start stamp uses the same pattern as the end stamp in saveTripData: month/day/year,
        // an arrow, then 12-hour time with AM/PM. Locale.US keeps the digits and AM/PM the same on
        // every device.
        startTime = lastTimestamp = new SimpleDateFormat("MM/dd/yyyy➠hh:mm:ss a", Locale.US).format(new Date());
        gpsStatusText = null;
        altitudeText = null;
        defaultHeading = "0° N";
        satellitesText = null;
        timeText = null;
        currentTime = null;
        movingTime = 0;
        idleTime = 0;
        distance = 0;
        maxSpeed = 0;
        maxSpeed2 = 0;
        currentSpeed = 0;
        totalDistance = 0;
        distanceTraveled = 100;
        ac_currentSpeed = 0;
        totalSheetTime = 0;
        differenceInTime = 0;
        timeDuration = 0;
        totalSavedTime = 0;
        savedTimeDiff = 0;

        avgSpeedLabel2.setText(getString(2131886139) + "0 " + speedUnit2);
        mainSpeedView.setText(getString(2131886222) + "0 " + speedUnit2);
        // The odometer keeps the distance of the trip that is reset: its base takes the current
        // reading, so the next fix adds to it from a trip distance of 0.
        odometerBaseMeters = distanceTotal;
        // The text reads "0.00 <unit> [<odometer><unit>]", with no space between the odometer
        // value and its unit.
        maxSpeedLabel.setText("0.00 " + distanceUnit + " [" + decimalText2 + distanceUnit + "]");

        avgLabel.setText(getString(2131886427) + " = 0 " + speedUnit2);
        vibrator.cancel();
    }

    /**
     * Handles activity result for theme selection.
     */
    public static void onThemeResult(
            MainActivity activity, ActivityResult result) {
        // The colors change only for an OK result that carries extras.
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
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
        savedPlaces = prefs.getString("key_savedPlaces", "");
        savedPlaceList = new ArrayList<>();
        // An empty preference leaves the list empty. Splitting "" would instead give one empty
        // entry.
        if (!savedPlaces.isEmpty()) {
            String[] places = savedPlaces.split(separator);
            List<String> placeList = new ArrayList<>(
                    Arrays.asList(places));
            // Newest place first
            for (int i = placeList.size() - 1, index = 0; i >= 0; --i, ++index) {
                savedPlaceList.add(index, placeList.get(i));
            }
        }
        if (placesAdapter != null) {
            placesAdapter = null;
        }
        placesAdapter = new PlacesAdapter(this,
                savedPlaceList, place, backColor, textColor);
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
            defaultCode = endTime;
        } else {
            defaultCode = "1234";
        }
        // This is stored as "lat,lng", using Java's default double formatting.
        endLatLng = latitude + "," + longitude;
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
        values.put("colTotalTime", timeText);
        values.put("colTripStartTime", startTime);
        values.put("colTripName", tripName);
        // Every trip saved here gets the same fixed category.
        values.put("colCategoryName", "unknown691");
        values.put("colStartingLatLng", startLatLng);
        values.put("colEndingLatLng", endLatLng);
        values.put("colMovingTime", movingTimeText);
        values.put("colIdleTime", idleTimeText);
        values.put(
                "colDistance",
                distanceText + distanceUnit);
        values.put("colAvgSpeed", avgSpeed + speedUnit2);
        values.put(
                "colMovingAvgSpeed",
                movingAvgText + speedUnit2);
        values.put(
                "colMaxSpeed",
                maxSpeedText2 + speedUnit2);
        // unitMode 0 rounds, 1 keeps one decimal and any other value keeps two. For 42.456
        // the results are "42", "42.5" and "42.46", each followed by a space and the mode.
        // Locale.US keeps the dot as the decimal separator.
        if (unitMode == 0) {
            values.put(
                    "colMaxSpeedOriginal",
                    Math.round(maxSpeed) + " " + speedUnit2);
        } else if (unitMode == 1) {
            values.put(
                    "colMaxSpeedOriginal",
                    String.format(Locale.US, "%.1f ", maxSpeed) + speedUnit2);
        } else {
            values.put(
                    "colMaxSpeedOriginal",
                    String.format(Locale.US, "%.2f ", maxSpeed) + speedUnit2);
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
    private void updateSatelliteLabels() {
        satellitesText = getString(2131886604)
                + " " + gpsFixCount
                + " / "
                + gpsTotalCount;
        gpsLabel.setText(satellitesText);

        avgSpeedLabel.setText(getString(2131886603)
                + gpsFixCount
                + "/"
                + gpsTotalCount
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
                    accuracy >= 1.0
                            && accuracy < 50.0) {

                // The blink started below is cleared here only when isHorizontalAccuracy is false.
                // Otherwise it keeps running until tracking stops.
                if (!isHorizontalAccuracy) {
                    errorLabel.clearAnimation();
                    avgSpeedView.clearAnimation();
                    cellLabel.clearAnimation();
                    satelliteRatioLabel.clearAnimation();
                    fixCountLabel.clearAnimation();
                    distanceLabelReference.clearAnimation();
                    speedDetailLabel.clearAnimation();
                    speedSummaryLabel.clearAnimation();
                }

                gpsStatusText = getString(2131886313)
                        + " "
                        + (int) (100.0 - accuracy * 2.0)
                        + " % ("
                        + getString(2131886604)
                        + " " + gpsFixCount + "/" + gpsTotalCount + ")";
                errorLabel.setText(
                        gpsStatusText);
            } else {
                gpsStatusText = getString(2131886568)
                        + " ("
                        + getString(2131886604)
                        + " " + gpsFixCount
                        + "/"
                        + gpsTotalCount
                        + ")";
                errorLabel.setText(
                        gpsStatusText);

                // Blink the signal warning
                Animation animation = new AlphaAnimation(0f,
                        1f);
                animation.setDuration(100);
                animation.setStartOffset(20);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                errorLabel.startAnimation(animation);
            }
        } else {
            // When not tracking, any blink is stopped and the signal text is blanked.
            errorLabel.clearAnimation();
            errorLabel.setText("");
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
                        gpsFixCount + "/" + gpsTotalCount);
                satelliteRatioLabel.setText(
                        gpsFixCount + "/" + gpsTotalCount);
                fixCountLabel.setText(
                        "" + gpsFixCount);
                distanceLabelReference.setText(
                        "" + gpsTotalCount);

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
            if (soundPlayer == null || !soundPlayer
                    .isPlaying()) {
                if (soundPlayer == null) {
                    // A player from create() is already prepared. A reused one is reset, given the
                    // raw resource again and prepared synchronously before start.
                    soundPlayer = MediaPlayer.create(
                            this, resourceId);
                } else {
                    soundPlayer.reset();
                    AssetFileDescriptor descriptor = getResources()
                            .openRawResourceFd(
                                    resourceId);

                    soundPlayer.setDataSource(
                            descriptor.getFileDescriptor(),
                            descriptor.getStartOffset(),
                            descriptor.getLength());

                    // The descriptor may be closed once setDataSource returns, because the player
                    // keeps its own reference to the data.
                    descriptor.close();

                    soundPlayer.prepare();

                }
                // create() returns null when the player cannot be built, hence the check.
                if (soundPlayer != null) {
                    soundPlayer.start();
                }
            }
        } catch (Exception e) {
            // On any failure the old player is released and a fresh one is built. That one may
            // also be null.
            if (soundPlayer != null) {
                soundPlayer.release();
            }
            soundPlayer =
                    MediaPlayer.create(this,
                            resourceId);
            if (soundPlayer != null) {
                soundPlayer.start();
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
                    soundPlayer == null
                            || !soundPlayer.isPlaying()) {
                return;
            }
            soundPlayer.stop();
            soundPlayer.reset();
        } catch (
                Exception e) {
            // If stopping throws, the player is released and nulled so the next playRawSound
            // builds a new one.
            if (soundPlayer != null) {
                soundPlayer.release();
                soundPlayer = null;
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
                new PlacesAdapter(this, savedPlaceList,
                        autoCompleteTextView, backColor,
                        textColor);

        autoCompleteTextView.setId(
                stopInputId);
        // 18 dp, not sp.
        autoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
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
        drawerLayout.setStatusBarBackgroundColor(color);

    }

    /**
     * Applies shake animation to a view.
     */
    private void shakeView(View target) {
        // shakeTicks is both the tick counter and the busy flag. Any nonzero value means a
        // shake is already running, so the call returns and no second runnable is posted.
        Handler handler = new Handler();
        if (shakeTicks != 0) {
            return;
        }
        // Ticks come every 52 ms. Ticks 1 to 10 alternate +30 px (odd) and -30 px (even) in 50 ms
        // steps, about 520 ms of shaking. Later ticks only repost until the cleanup below runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                shakeTicks++;
                if (shakeTicks < 11) {
                    if (shakeTicks % 2 == 0) {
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
            shakeTicks = 0;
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

                    prefs.edit()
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
                        prefs.edit()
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
                    .log("starting_floating_service");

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
                    .log("floating_service_started");

            // When idle, this only sets useGps. While tracking and not paused, it calls done.
            if (
                    trackingState == 0) {

                useGps = true;
            } else if (
                    trackingState == 1 && pauseFlag == 0) {
                MainActivity.this.done(navigateButton);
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
                        Toast toast =
                                Toast.makeText(MainActivity.this, getString(2131886118), Toast.LENGTH_SHORT);
                        toast.setGravity(
                                Gravity.CENTER, 0, 0);

                        toast.show();

                        // When openHome is true, the settings screen is started directly and no
                        // result comes back. Otherwise it goes through overlayPermissionLauncher.
                        if (openHome) {
                            startActivity(intent);
                        } else {
                            overlayPermissionLauncher.launch(intent);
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
    TextView locationInfo;
    String shareDialogTitle;
    String shareDialogBody;
    TextView aboutText;
    AutoResizeTextView addressInfoText;
    double lastAltitude;
    boolean hasLocation;
    String themeAHexColor;
    boolean canFocus;
    String themeBHexColor;
    SharedPreferences prefsColors;
    String themesList;
    int statusBarColor;
    int spinnerPos = -1;
    PressFadeHelper pressFadeHelper;
    int request;

    /**
     * Checks the device location switch before location is used. If the helper reports it
     * unavailable, the system settings screen opens directly; otherwise Play services is asked and
     * may offer an in-app prompt.
     */
    private void checkLocationSettings() {
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(MainActivity.this) != ConnectionResult.SUCCESS) {
            openLocationSettings();
        } else {
            try {
                // Build a location request
                LocationRequest locationRequest = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 30000L)
                        .setMinUpdateIntervalMillis(5000L)
                        .build();
                // Build a location settings request
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                        .setAlwaysShow(true);
                SettingsClient client = LocationServices.getSettingsClient(MainActivity.this);
                Task task = client.checkLocationSettings(builder.build());

                task.addOnSuccessListener(result -> {
                    // Handle successful task
                    setLocationListener();
                });
                // Only a resolvable failure shows the enable-location prompt. Any other failure
                // leaves the settings as they are, with no message.
                task.addOnFailureListener(result -> {
                    // GPS OFF, show enable location dialog
                    if (result instanceof ResolvableApiException) {
                        ResolvableApiException resolvable = (ResolvableApiException) result;
                        try {
                            // Show the enable location prompt instead of default settings
                            resolvable.startResolutionForResult(MainActivity.this, locationSettingsRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("CoolTag", "Error showing location dialog", e);
                        }
                    }
                });
            } catch (Exception e) {
                openLocationSettings();
            }
        }
    }


    /**
     * Asks the user to share the app. The integers passed to logButtonEvent pair with the event
     * names beside them.
     */
    private void showShareAppDialog() {

        logButtonEvent(17, "share_app_dialog_shown");

        Window win = new AlertDialog.Builder(this)
                .setTitle(shareDialogTitle)
                .setMessage(shareDialogBody)
                .setPositiveButton(sharePositiveText, (dialog, which) -> {
                    // The flag is stored before ShareAppActivity starts, so it stays set even if
                    // the user leaves that screen without sharing.
                    didPressShareApp = true;
                    prefs.edit().putBoolean("didUserPressShareAppButtonKey", didPressShareApp).apply();
                    startActivity(new Intent(MainActivity.this, ShareAppActivity.class));
                    logButtonEvent(18, "share_app_dialog_action_yes");
                })
                .setCancelable(false)
                .setNegativeButton(shareNegativeText, (dialog, which) -> {
                    dialog.dismiss();
                    logButtonEvent(19, "share_app_dialog_action_no");
                })
                .show().getWindow();
        // getWindow can return null, so styling is skipped in that case.
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            // dialog animation style
            params.windowAnimations = 2131951925;
            win.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#006DFF")));
            params.dimAmount = 0.85f;
            win.setAttributes(params);
        }
    }

    /**
     * Builds the theme picker: the black preset, two presets whose text colour is user-chosen, and
     * the saved custom themes. Each choice both recolours the screen and persists the palette.
     */
    private void showThemeDialog() {

        // theme picker layout
        View layout = View.inflate(this, 2131492926, null);

        ListView lv1 = layout.findViewById(R.id.theme_list);

        TextView buttonAdd = layout.findViewById(R.id.themes_add_button);
        TextView buttonBlack = layout.findViewById(R.id.black_theme);
        TextView buttonThemeA = layout.findViewById(R.id.themeButtonA);
        TextView buttonThemeB = layout.findViewById(R.id.themeButtonB);

        // These hex strings live in prefs, not prefsColors; the defaults apply until a custom
        // colour is saved.
        themeAHexColor = prefs.getString("key_themeAHexColor", "#730000");
        themeBHexColor = prefs.getString("key_themeBHexColor", "#FF00E5FF");

        clickEffect.applyPressFade(buttonAdd)
                .applyPressFade(buttonBlack)
                .applyPressFade(buttonThemeA)
                .applyPressFade(buttonThemeB);

        // Masking with 0xFFFFFF drops the alpha byte, so any fully black back colour (e.g.
        // 0xFF000000) formats as "#000000". On black, the picker gets a dark grey background so it
        // stands out from the screen behind it.
        String backHexColor = String.format("#%06X", (0xFFFFFF & backColor));

        if (backHexColor.equals("#000000")) {
            layout.setBackgroundColor(Color.parseColor("#F7373535"));
            lv1.setBackgroundColor(Color.parseColor("#F7373535"));
        } else {
            layout.setBackgroundColor(backColor);
            lv1.setBackgroundColor(backColor);
        }

        themesList = prefsColors.getString("key_themes", "");
        // Saved theme names are one string joined by "-", with a trailing dash, e.g. "Day-Night-".
        // String.split drops trailing empty pieces, so this gives ["Day", "Night"]. An empty
        // string gives [""], one blank entry, which is why later checks test themesList.isEmpty()
        // rather than items.size().
        String[] savedThemeNames = themesList.split("-");
        items = new ArrayList<>();
        Collections.addAll(items, savedThemeNames);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(layout)
                .show();

        styleDialog(dialog);

        // The setters recolour the visible views, and the fields are updated too so later code
        // (such as the black check above) sees the current palette.
        buttonBlack.setOnClickListener(v -> {
            setStatusBarColor(Color.parseColor("#000000"));
            setToolbarColor(Color.parseColor("#000000"));
            setBackColor(Color.parseColor("#000000"));
            setIconsColor(Color.parseColor("#ffffff"));
            setButtonColor(Color.parseColor("#FF403F3F"));
            backColor = Color.parseColor("#000000");
            statusColor = Color.parseColor("#000000");
            toolbarColor = Color.parseColor("#000000");
            textColor = Color.parseColor("#ffffff");
            buttonColor = Color.parseColor("#FF403F3F");

            // All five colours go through one editor so they are saved together.
            SharedPreferences.Editor editor = prefsColors.edit();
            editor.putInt("key_status_color", statusColor);
            editor.putInt("key_toolbar_color", toolbarColor);
            editor.putInt("key_back_color", backColor);
            editor.putInt("key_text_color", textColor);
            editor.putInt("key_button_color", buttonColor);
            editor.apply();

            dialog.dismiss();
        });

        // Theme A: black bars and background, #212121 buttons, and text and icons in
        // themeAHexColor.
        buttonThemeA.setOnClickListener(v -> {
            setStatusBarColor(Color.parseColor("#000000"));
            setToolbarColor(Color.parseColor("#000000"));
            setBackColor(Color.parseColor("#000000"));
            setIconsColor(Color.parseColor(themeAHexColor));
            setButtonColor(Color.parseColor("#212121"));
            backColor = Color.parseColor("#000000");
            statusColor = Color.parseColor("#000000");
            toolbarColor = Color.parseColor("#000000");
            textColor = Color.parseColor(themeAHexColor);
            buttonColor = Color.parseColor("#212121");

            SharedPreferences.Editor editor = prefsColors.edit();
            editor.putInt("key_status_color", statusColor);
            editor.putInt("key_toolbar_color", toolbarColor);
            editor.putInt("key_back_color", backColor);
            editor.putInt("key_text_color", textColor);
            editor.putInt("key_button_color", buttonColor);
            editor.apply();

            dialog.dismiss();
        });
        // Same as theme A but using themeBHexColor.
        buttonThemeB.setOnClickListener(v -> {
            setStatusBarColor(Color.parseColor("#000000"));
            setToolbarColor(Color.parseColor("#000000"));
            setBackColor(Color.parseColor("#000000"));
            setIconsColor(Color.parseColor(themeBHexColor));
            setButtonColor(Color.parseColor("#212121"));
            backColor = Color.parseColor("#000000");
            statusColor = Color.parseColor("#000000");
            toolbarColor = Color.parseColor("#000000");
            textColor = Color.parseColor(themeBHexColor);
            buttonColor = Color.parseColor("#212121");

            SharedPreferences.Editor editor = prefsColors.edit();
            editor.putInt("key_status_color", statusColor);
            editor.putInt("key_toolbar_color", toolbarColor);
            editor.putInt("key_back_color", backColor);
            editor.putInt("key_text_color", textColor);
            editor.putInt("key_button_color", buttonColor);
            editor.apply();

            dialog.dismiss();
        });
        buttonAdd.setOnClickListener(v -> {
            dialog.dismiss();
            Intent i = new Intent(MainActivity.this,ThemeActivity.class);
            // An empty themesList still splits into one blank item, so 0 is passed explicitly
            // instead of items.size().
            if (themesList.isEmpty()) {
                i.putExtra("SizeOfArray", 0);
            }
            else {
                i.putExtra("SizeOfArray", items.size());
            }
            // The raw joined string is passed along with the count.
            i.putExtra("TotalThemes",themesList);
            dataLauncher.launch(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
        buttonThemeA.setOnLongClickListener(v -> {
            EditText input = new EditText(MainActivity.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setHint(getString(2131886272));

            AlertDialog dialog2 = new AlertDialog.Builder(this)
                    .setTitle(getString(2131886169))
                    .setView(input)
                    .setPositiveButton(getString(2131886131), (dialog1, which) -> {
                        String query = input.getText().toString();
                        // Only "#RRGGBB" (7 chars) or "#AARRGGBB" (9 chars) lengths pass. The "#"
                        // may sit anywhere, so Color.parseColor is what actually validates the
                        // text.
                        if (query.length() == 7 || query.length() == 9) {
                            if (query.contains("#")) {
                                try {
                                    Color.parseColor(query);
                                    themeAHexColor = query;
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Wrong hex color code", Toast.LENGTH_SHORT).show();
                                    themeAHexColor = "#730000";
                                }
                                // Reached for any 7 or 9 character input containing "#", with a
                                // valid colour or the default.
                                setStatusBarColor(Color.parseColor("#000000"));
                                setToolbarColor(Color.parseColor("#000000"));
                                setBackColor(Color.parseColor("#000000"));
                                setIconsColor(Color.parseColor(themeAHexColor));
                                setButtonColor(Color.parseColor("#212121"));
                                backColor = Color.parseColor("#000000");
                                statusColor = Color.parseColor("#000000");
                                toolbarColor = Color.parseColor("#000000");
                                textColor = Color.parseColor(themeAHexColor);
                                buttonColor = Color.parseColor("#212121");

                                SharedPreferences.Editor editor = prefsColors.edit();
                                editor.putInt("key_status_color", statusColor);
                                editor.putInt("key_toolbar_color", toolbarColor);
                                editor.putInt("key_back_color", backColor);
                                editor.putInt("key_text_color", textColor);
                                editor.putInt("key_button_color", buttonColor);
                                editor.apply();
                                // Saves the chosen hex so the next opening of the picker starts
                                // from it.
                                prefs.edit().putString("key_themeAHexColor", themeAHexColor).apply();
                            } else {
                                Toast.makeText(MainActivity.this, "Enter a valid hex color", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Enter a valid hex color", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(getString(2131886165), null)
                    .setNeutralButton(getString(2131886185), (dialog12, which) -> {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        // Opens a colour reference page in a browser.
                        myIntent.setData(Uri.parse("https://material-ui.com/style/color"));
                        startActivity(myIntent);
                    }).show();

            styleDialog(dialog2);
            // Returning false leaves the long press unconsumed, so the button's click listener can
            // also run when the finger lifts.
            return false;
        });
        buttonThemeB.setOnLongClickListener(v -> {
            EditText input = new EditText(MainActivity.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setHint(getString(2131886272));

            AlertDialog dialog3 = new AlertDialog.Builder(this)
                    .setTitle(getString(2131886169))
                    .setView(input)
                    .setPositiveButton(getString(2131886131), (dialog1, which) -> {
                        String query = input.getText().toString();
                        if (query.length() == 7 || query.length() == 9) {
                            if (query.contains("#")) {
                                try {
                                    Color.parseColor(query);
                                    themeBHexColor = query;
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Wrong hex color code", Toast.LENGTH_SHORT).show();
                                    themeBHexColor = "#FF00E5FF";
                                }
                                setStatusBarColor(Color.parseColor("#000000"));
                                setToolbarColor(Color.parseColor("#000000"));
                                setBackColor(Color.parseColor("#000000"));
                                setIconsColor(Color.parseColor(themeBHexColor));
                                setButtonColor(Color.parseColor("#212121"));
                                backColor = Color.parseColor("#000000");
                                statusColor = Color.parseColor("#000000");
                                toolbarColor = Color.parseColor("#000000");
                                textColor = Color.parseColor(themeBHexColor);
                                buttonColor = Color.parseColor("#212121");

                                SharedPreferences.Editor editor = prefsColors.edit();
                                editor.putInt("key_status_color", statusColor);
                                editor.putInt("key_toolbar_color", toolbarColor);
                                editor.putInt("key_back_color", backColor);
                                editor.putInt("key_text_color", textColor);
                                editor.putInt("key_button_color", buttonColor);
                                editor.apply();
                                prefs.edit().putString("key_themeBHexColor", themeBHexColor).apply();
                            } else {
                                Toast.makeText(MainActivity.this, "Enter a valid hex color", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Enter a valid hex color", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(getString(2131886165), null)
                    .setNeutralButton(getString(2131886185), (dialog12, which) -> {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse("https://material-ui.com/style/color"));
                        startActivity(myIntent);
                    }).show();

            styleDialog(dialog3);
            return false;
        });

        //INSERT ARRAY TO LISTVIEW
        if (themesList.isEmpty()) {
            lv1.setVisibility(View.GONE);
        } else {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
            lv1.setAdapter(arrayAdapter);
            lv1.setVisibility(View.VISIBLE);
            lv1.setOnItemClickListener((parent, view, position, id) -> {
                dialog.dismiss();
                // Per-theme keys are 1-based: list row 0 reads "key_theme 1_status" and so on. The
                // fallbacks are the same palette as the black preset.
                statusColor = prefsColors.getInt("key_theme " + (position+1) + "_status", Color.parseColor("#000000"));
                toolbarColor = prefsColors.getInt("key_theme " + (position+1) + "_toolbar", Color.parseColor("#000000"));
                backColor = prefsColors.getInt("key_theme " + (position+1) + "_back", Color.parseColor("#000000"));
                textColor = prefsColors.getInt("key_theme " + (position+1) + "_text", Color.parseColor("#ffffff"));
                buttonColor = prefsColors.getInt("key_theme " + (position+1) + "_button", Color.parseColor("#FF403F3F"));

                // Applies and stores the picked theme's five colours as the current palette.
                saveColors(statusColor, toolbarColor, backColor, textColor, buttonColor);

            });
            lv1.setOnItemLongClickListener((parent, view, position, id) -> {
                PopupMenu popup = new PopupMenu(MainActivity.this, view);
                // edit / rename / delete menu
                popup.getMenuInflater().inflate(2131623940, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_edit: {
                            Intent i = new Intent(MainActivity.this,ThemeActivity.class);
                            // Add the Extras
                            int newPos = position + 1;

                            int statusColor = prefsColors.getInt("key_theme " + newPos + "_status", Color.parseColor("#000000"));
                            int newToolbar = prefsColors.getInt("key_theme " + newPos + "_toolbar", Color.parseColor("#000000"));
                            int newBack = prefsColors.getInt("key_theme " + newPos + "_back", Color.parseColor("#000000"));
                            int newText = prefsColors.getInt("key_theme " + newPos + "_text", Color.parseColor("#ffffff"));
                            int newButton = prefsColors.getInt("key_theme " + newPos + "_button", Color.parseColor("#FF403F3F"));
                            // "Theme" is the fallback name when the slot has none stored.
                            String themeName = prefsColors.getString("key_theme " + newPos + "_name", "Theme");

                            // Puts stuff into the bundle from variable
                            i.putExtra("EditThemes", true);
                            i.putExtra("PositionOfTheme",newPos);
                            i.putExtra("StatusBarColor", statusColor);
                            i.putExtra("ToolbarColor", newToolbar);
                            i.putExtra("BackColor", newBack);
                            i.putExtra("TextColor", newText);
                            i.putExtra("ButtonColor", newButton);
                            i.putExtra("ThemeName", themeName);
                            i.putExtra("TotalThemes",themesList);
                            // items.size() is the real count here because the list is only shown
                            // when themesList is non-empty.
                            i.putExtra("SizeOfArray",items.size());
                            // Bundle up the intent and send it
                            dataLauncher.launch(i);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            // The picker closes 200 ms after the editor is launched rather than at
                            // once.
                            handler.postDelayed(dialog::dismiss, 200);
                            break;
                        }
                        case R.id.menu_delete: {
                            int deletePos = position + 1;

                            // Shift every following theme one slot down
                            for (int i=deletePos;i<items.size();i++) {
                                int newColor = prefsColors.getInt("key_theme "+(i+1)+"_status",Color.parseColor("#000000"));
                                int newToolbar = prefsColors.getInt("key_theme "+(i+1)+"_toolbar",Color.parseColor("#000000"));
                                int newBack = prefsColors.getInt("key_theme "+(i+1)+"_back",Color.parseColor("#000000"));
                                int textColor = prefsColors.getInt("key_theme "+(i+1)+"_text",Color.parseColor("#ffffff"));
                                int buttonColor = prefsColors.getInt("key_theme "+(i+1)+"_button",Color.parseColor("#FF403F3F"));
                                String themeName = prefsColors.getString("key_theme "+(i+1)+"_name","Theme");

                                SharedPreferences.Editor editor = prefsColors.edit();
                                editor.putInt("key_theme "+i+"_status",newColor);
                                editor.putInt("key_theme "+i+"_toolbar",newToolbar);
                                editor.putInt("key_theme "+i+"_back",newBack);
                                editor.putInt("key_theme "+i+"_text",textColor);
                                editor.putInt("key_theme "+i+"_button",buttonColor);
                                editor.putString("key_theme "+i+"_name", themeName);
                                editor.apply();
                            }
                            // Removed only after the shift so the loop above used the old count.
                            items.remove(position);
                            StringBuilder themeNames = new StringBuilder();
                            // Rebuilds the joined form with a trailing dash after every name, e.g.
                            // ["Day"] gives "Day-". An empty list gives "", which hides the list
                            // next time.
                            for (Object theme : items) {
                                themeNames.append((String) theme);
                                themeNames.append("-");
                            }
                            themesList = themeNames.toString();

                            SharedPreferences.Editor editor = prefsColors.edit();
                            editor.putString("key_themes", themesList);
                            editor.apply();
                            // SharedPreferences.apply updates the in-memory values at once, so the
                            // reopened picker reads the new key_themes. When the last theme was
                            // deleted, the screen falls back to the default black palette first.
                            handler.postDelayed(() -> {
                                if (items.isEmpty()) {
                                    saveColors(Color.parseColor("#000000"), Color.parseColor("#000000"), Color.parseColor("#000000"), Color.parseColor("#ffffff"), Color.parseColor("#FF403F3F"));
                                    backColor = Color.parseColor("#000000");
                                }
                                dialog.dismiss();
                                showThemeDialog();
                            }, 500);
                            break;
                        }
                        case R.id.menu_rename: {
                            EditText input = new EditText(MainActivity.this);
                            input.setHint(getString(2131886267));
                            input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
                            AlertDialog dialog4 = new AlertDialog.Builder(this)
                                    .setView(input)
                                    .setTitle(getString(2131886584))
                                    .setPositiveButton(getString(2131886249), (dialog1, which) -> {
                                        String query = input.getText().toString();
                                        // A dash would split this name into two entries the next
                                        // time key_themes is split, so names containing "-" are
                                        // refused.
                                        if (query.contains("-")) {
                                            Toast.makeText(getBaseContext(), "Please don't use any special character in name", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Empty names are refused so the joined list gets no
                                            // blank entries.
                                            if (!query.isEmpty()) {
                                                // set keeps the index, so this row still maps to
                                                // slot position + 1, and the per-slot name key below
                                                // stays in step with key_themes.
                                                items.set(position, query);
                                                StringBuilder themeNames = new StringBuilder();
                                                for (Object theme : items) {
                                                    themeNames.append((String) theme);
                                                    themeNames.append("-");
                                                }
                                                themesList = themeNames.toString();

                                                SharedPreferences.Editor editor = prefsColors.edit();
                                                editor.putString("key_themes", themesList);
                                                // The name is kept both in the joined list and in
                                                // the slot's own key.
                                                editor.putString("key_theme " + (position + 1) + "_name", query);
                                                editor.apply();
                                                dialog.dismiss();
                                                // Reopened so the list shows the new name.
                                                showThemeDialog();
                                            } else {
                                                Toast.makeText(MainActivity.this, "No input detected", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(2131886165), null)
                                    .show();
                            styleDialog(dialog4);
                            break;
                        }
                    }

                    // Consumes the menu click for every item, including ids with no case.
                    return true;
                });
                popup.show();
                // Consumes the long press so the row's click listener does not also apply the
                // theme.
                return true;
            });
        }
    }
    int intervalMillis = 5000;
    // When positive, the speed is shown in large digits
    int bigDigitsMode = -1;
    double remainingDistance;

    RelativeLayout mainLayout;
    Button retrieveButton;

    private AppUpdateManager appUpdateManager;

    private void showUpdatePrompt() {
        Snackbar snackbar = Snackbar.make(mainLayout, getString(R.string.update_ready), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.parseColor("#FF5142FF"));
        snackbar.setActionTextColor(Color.parseColor("#FFFF22"));
        // The VIEW action reuses the retrieve handler, passing retrieveButton as its view.
        snackbar.setAction("VIEW", v -> MainActivity.this.retrieve(retrieveButton));
        snackbar.show();
    }
    // Prompt user to turn on GPS via a Snackbar
    final void showGpsSnackbar() {
        // Any failure while building or styling the bar is only logged; the screen carries on
        // without the prompt.
        try {
            // This will display a notification to suggest that the GPS needs to be turned on for apps to work
            Snackbar snackbar = Snackbar.make(mainLayout, getString(R.string.gps_message), Snackbar.LENGTH_INDEFINITE);
            // This is the Snackbar's own action button, styled here before setAction gives it a
            // label.
            @SuppressLint("RestrictedApi") Button turnOn = snackbar.getView().findViewById(R.id.snackbar_action);
            turnOn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            // "textColor" makes the animator call setTextColor(int). ArgbEvaluator blends the
            // channels; plain int interpolation would pass through unrelated colors.
            ObjectAnimator colorFade = ObjectAnimator.ofInt(turnOn, "textColor", Color.YELLOW, Color.GREEN);
            colorFade.setEvaluator(new ArgbEvaluator());
            colorFade.setRepeatCount(ValueAnimator.INFINITE);
            // This makes the repeated "on" "off" appear to switch colors rather than repeat from yellow to green
            colorFade.setRepeatMode(ValueAnimator.REVERSE);
            // This is the duration of the pulse effect
            colorFade.setDuration(2500);
            colorFade.start();
            // Reposts itself every 500 ms, so each 490 ms scale animation ends just before the
            // next starts, alternating between 1.4x and 0.9x.
            Runnable pulse = new Runnable() {
                @Override
                public void run() {
                    // Toggle scaling between enlarged and shrunk
                    pulseEnlarged = !pulseEnlarged;

                    // Animate to larger size
                    if (pulseEnlarged) {
                        turnOn.animate()
                                .setDuration(490)
                                .scaleX(1.4f)
                                .scaleY(1.4f);

                    } else {
                        // Animate to smaller size
                        turnOn.animate()
                                .setDuration(490)
                                .scaleX(0.9f)
                                .scaleY(0.9f);

                    }
                    turnOn.postDelayed(this, 500 );
                }
            };
            turnOn.post(pulse);
            View snackbarView = snackbar.getView();
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            // Negative padding pulls the 18dp text closer to the edges so the larger text fits the
            // bar.
            textView.setPadding(0,-10,-20,-5);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setTextColor(textColor);
            snackbarView.setBackgroundColor(buttonColor);
            snackbar.setAction(getString(R.string.turn_on_txt), v -> {
                turnOn.removeCallbacks(pulse);
                checkLocationSettings();
            });
            snackbar.show();

        } catch (Exception l) {
            Log.e("CoolTag", "showTurnOnGpsSnackbar: ", l);
        }
    }

    /**
     * Refreshes the speed, average, max and distance labels; does nothing unless trackingActive is
     * set. The first argument is the suffix after speed values, the second the unit after distance
     * values.
     */
    final void updateDisplay(String speedSuffix, String distanceSuffix, int metersPerUnit) {

        distanceUnit = distanceSuffix;
        if (trackingActive) {
            speedText = Math.round(currentSpeed) + " ";
            if (layoutMode == 0) {
                if (unitMode == 0) {
                    speedText = Math.round(currentSpeed) + " ";
                } else if (unitMode == 1)
                    speedText = String.format(Locale.US, "%.1f ", currentSpeed);
                else speedText = String.format(Locale.US, "%.2f ", currentSpeed);
                mainSpeedView.setText(getString(R.string.current_speed) + speedText + speedSuffix);
                // Averages appear only after more than 3 time units and once a max speed of at
                // least 1 exists; until then the label keeps its old text.
                if (differenceInTime > 3 && maxSpeed >= 1) {
                    if (unitMode == 0) {
                        avgSpeed = Math.round(totalAvgSpeed) + " ";
                        movingAvgText = Math.round(movingAvgSpeed) + " ";
                    } else if (unitMode == 1) {
                        avgSpeed = String.format(Locale.US, "%.1f ", totalAvgSpeed);
                        movingAvgText = String.format(Locale.US, "%.1f ", movingAvgSpeed);
                    } else {
                        avgSpeed = String.format(Locale.US, "%.2f ", totalAvgSpeed);
                        movingAvgText = String.format(Locale.US, "%.2f ", movingAvgSpeed);
                    }
                    if (averageChecked) {
                        // Long averages are replaced by "*" so the label keeps its width; "12.34 "
                        // is 6 characters and fits.
                        if (movingAvgText.length()<=10)
                            avgSpeedLabel2.setText(getString(R.string.ave_speed) + movingAvgText + speedSuffix);
                        else avgSpeedLabel2.setText(getString(R.string.ave_speed)+"* "+speedSuffix);
                    }
                    else avgSpeedLabel2.setText(getString(R.string.ave_speed) + avgSpeed + speedSuffix);
                }
                if (deltaValue < metersPerUnit) {
                    if (maxSpeed<1) {
                        maxSpeedLabel.setText("0.00 " + distanceSuffix + " [" + decimalText2 + distanceSuffix + "]");
                        // deltaValue is reset whenever maxSpeed is below 1, so the interval check
                        // starts again once movement begins.
                        deltaValue=0;
                    }
                    else maxSpeedLabel.setText(distanceText + distanceSuffix + " [" + decimalText2 + distanceSuffix + "]");
                }
                else
                {
                    // Past the interval with no real movement yet, both labels are forced back to
                    // zero at the precision of the current unit mode.
                    if (maxSpeed<1) {
                        maxSpeedLabel.setText("0.00 " + distanceSuffix + " [" + decimalText2 + distanceSuffix + "]");
                        if (unitMode==0) avgSpeedLabel2.setText(getString(R.string.ave_speed)+"0 "+speedSuffix);
                        else if (unitMode==1) avgSpeedLabel2.setText(getString(R.string.ave_speed)+"0.0 "+speedSuffix);
                        else avgSpeedLabel2.setText(getString(R.string.ave_speed)+"0.00 "+speedSuffix);
                        deltaValue=0;
                    }
                    else maxSpeedLabel.setText(distanceText + distanceSuffix + " [" + decimalText2 + distanceSuffix + "]");
                }

                if (unitMode == 0) maxSpeedText2 = Math.round(maxSpeed2) + " ";
                else if (unitMode == 1) maxSpeedText2 = String.format(Locale.US, "%.1f ", maxSpeed2);
                else maxSpeedText2 = String.format(Locale.US, "%.2f ", maxSpeed2);
                avgLabel.setText(getString(R.string.max_speed) + " = " + maxSpeedText2 + speedSuffix);
            } else {
                // Sizes are reset on every call so the 500 and 300 sizes set for big digits do not
                // persist after that mode is turned off.
                bigSpeedView.setTextSize(100);
                countLeftView.setTextSize(100);
                distanceView.setTextSize(100);
                if (unitMode == 0) {
                    speedText = Math.round(currentSpeed) + " ";
                } else if (unitMode == 1)
                    speedText = String.format(Locale.US, "%.1f ", currentSpeed);
                else speedText = String.format(Locale.US, "%.2f ", currentSpeed);
                bigSpeedView.setText(speedText + speedSuffix);
                if (differenceInTime > 3)
                {
                    if (unitMode == 0) {
                        avgSpeed = Math.round(totalAvgSpeed) + " ";
                        movingAvgText = Math.round(movingAvgSpeed) + " ";
                    } else if (unitMode == 1) {
                        avgSpeed = String.format(Locale.US, "%.1f ", totalAvgSpeed);
                        movingAvgText = String.format(Locale.US, "%.1f ", movingAvgSpeed);
                    } else {
                        avgSpeed = String.format(Locale.US, "%.2f ", totalAvgSpeed);
                        movingAvgText = String.format(Locale.US, "%.2f ", movingAvgSpeed);
                    }
                    if (averageChecked) {
                        if (movingAvgText.length()<=10)autoSizeSpeedText.setText(movingAvgText + speedSuffix);
                            else autoSizeSpeedText.setText("* "+speedSuffix);}
                    else autoSizeSpeedText.setText(avgSpeed + speedSuffix);
                }
// This zeroing runs after the average block, so with no max speed yet it overrides any average
// written above.
if (maxSpeed<1) { countLeftView.setText("0.00 " + distanceSuffix);
    deltaValue=0;
    if (unitMode==0) autoSizeSpeedText.setText("0 "+speedSuffix);
    else if (unitMode==1) autoSizeSpeedText.setText("0.0 "+speedSuffix);
    else autoSizeSpeedText.setText("0.00 "+speedSuffix);}
else countLeftView.setText(distanceText + distanceSuffix);

                if (unitMode == 0) {
                    maxSpeedText2 = Math.round(maxSpeed2) + " ";
                    distanceView.setText(maxSpeedText2 + speedSuffix);
                } else if (unitMode == 1) {
                    maxSpeedText2 = String.format(Locale.US, "%.1f ", maxSpeed2);
                    distanceView.setText(maxSpeedText2 + speedSuffix);
                } else {
                    maxSpeedText2 = String.format(Locale.US, "%.2f ", maxSpeed2);
                    distanceView.setText(maxSpeedText2 + speedSuffix);
                }
                // Big digits (display mode 1) drop the unit: token [0] of "12 " is "12", and of
                // distanceText its leading number.
                if (displayMode == 1) {
                    speedText = Math.round(currentSpeed) + " ";
                    String[] speedParts = speedText.split(" ");
                    String[] distParts = distanceText.split(" ");
                    // This path always shows max speed as a whole number, whatever the unit mode.
                    if (fixedOrientation && layoutName.equals("portraitLayout")) {
                        bigSpeedView.setTextSize(500);
                        bigSpeedView.setText(speedParts[0]);
                        maxSpeedText2 = Math.round(maxSpeed2) + " ";
                        distanceView.setText(maxSpeedText2 + speedSuffix);
                        if (maxSpeed<1) {
                            countLeftView.setText("0.00 "+distanceSuffix);
                            deltaValue=0;}
                        else countLeftView.setText(distanceText + distanceSuffix);
                    } else {
                        bigSpeedView.setTextSize(500);
                        bigSpeedView.setText(speedParts[0]);
                        countLeftView.setTextSize(300);
                        if (maxSpeed<1) {
                            countLeftView.setText("0");
                            deltaValue=0;}
                        else countLeftView.setText(distParts[0]);
                    }
                }
            }
            cellLabel.setText("" + Math.round(currentSpeed));
            // Landscape overrides the branches above with bare rounded numbers.
            if (layoutName.equals("landscapeLayout")) {
                bigSpeedView.setTextSize(500);
                bigSpeedView.setText(Math.round(currentSpeed) + "");
                countLeftView.setText(distanceText);
                distanceView.setText(Math.round(maxSpeed2) + "");
            }
            // A negative deltaValue means the target was passed. Dividing by
            // -metersPerUnit keeps the shown figure positive behind a "+ " prefix, e.g. -3 / 2
            // gives "+ 1.50".
            if (countdownRunning && countdownRunning2) {
                String s = "";
                if (deltaValue > 0)
                    s = String.format(Locale.US, "%.2f", deltaValue / metersPerUnit);
                else {
                    s = "+ "+String.format(Locale.US, "%.2f", deltaValue / -metersPerUnit);
                    altitudeLabel.setText(getString(R.string.altz));
                }
// Landscape shows the bare number with no unit, matching the other landscape labels.
if (layoutName.equals("landscapeLayout"))countLeftView.setText(s);
else countLeftView.setText(s+" "+distanceSuffix);
            }
        }
    }

    // Starts a flexible in-app update
    private void startFlexibleUpdate(AppUpdateInfo info) {
        try {
            AppUpdateOptions options = AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build();
            // FLEXIBLE lets the update download in the background while the app stays usable.
            appUpdateManager.startUpdateFlow(info, MainActivity.this, options);
            } catch (Exception e) {
            Log.e("CoolTag", "startFlexibleUpdate: ", e);
        }
    }
    PressFadeHelper adHelper;
    TextWatcher destinationWatcher, stopWatcher;

    private void showNavigationDialog() {

        // The same view is handed to setView on every call, and a view can have only one parent.
        // Detaching it from the previous dialog's container first avoids an IllegalStateException
        // when it is added again.
        if (adContainerView.getParent() != null) {
            ((ViewGroup) adContainerView.getParent()).removeAllViews();
        }
        // The ad area is hidden when there is no loader, the ad is still loading, or this session
        // is ad-free.
        if (adLoader == null || adLoader.isLoading() || adFreeSession) {
            adContainer.setVisibility(View.GONE);
        }

        View view = adContainerView;
        LinearLayout stopsLayout = view.findViewById(R.id.layout_stops);

        Button removeStopBtn = view.findViewById(R.id.button_removeStop);
        Button addStopBtn = view.findViewById(R.id.button_addStop);

        Button infoBtn = view.findViewById(R.id.button_info);
        Button startBtn = view.findViewById(R.id.button_start);
        Button mapBtn = view.findViewById(R.id.button_maps);

        suggestionsEnabled = prefs.getBoolean("key_checkboxSuggestion", true);

        stopInput1 = view.findViewById(R.id.etxt_stop1);

        startBtn.setTextColor(textColor);
        infoBtn.setTextColor(textColor);
        mapBtn.setTextColor(textColor);
        startBtn.setBackgroundColor(buttonColor);
        infoBtn.setBackgroundColor(buttonColor);
        mapBtn.setBackgroundColor(buttonColor);

        clickEffect.applyPressFade(addStopBtn).applyPressFade(removeStopBtn).applyPressFade(startBtn).applyPressFade(mapBtn);

        savedPlaces = prefs.getString("key_savedPlaces", "");

        // Most recently saved place first
        savedPlaceList = new ArrayList();
        if (!savedPlaces.isEmpty()) {
            // split takes a regular expression, so the caret separator has to be escaped.
            String[] items = savedPlaces.split("\\^");
            ArrayList<String> originalList = new ArrayList<>(Arrays.asList(items));
            int insertIndex = 0;

            // Reverses the stored order. For example, "A^B^C" becomes [C, B, A].
            for (int i = originalList.size() - 1; i >= 0; i--) {
                savedPlaceList.add(insertIndex++, originalList.get(i));
            }
        }

        removeStopBtn.setOnClickListener(v -> {
            // At 10 all nine fields exist and the add button is hidden, so removing one makes room
            // to add again.
            if (stopCount == 10) {
                addStopBtn.setVisibility(View.VISIBLE);
            }
            // Each case nulls the field that is about to be removed and moves focus to the one
            // before it. For example, 4 nulls stopInput3 and focuses stopInput2, and the count
            // then drops to 3.
            switch (stopCount) {
                case 3:
                    stopInput2 = null;
                    stopInput1.requestFocus();
                    break;
                case 4:
                    stopInput3 = null;
                    stopInput2.requestFocus();
                    break;
                case 5:
                    stopInput4 = null;
                    stopInput3.requestFocus();
                    break;
                case 6:
                    stopInput5 = null;
                    stopInput4.requestFocus();
                    break;
                case 7:
                    stopInput6 = null;
                    stopInput5.requestFocus();
                    break;
                case 8:
                    stopInput7 = null;
                    stopInput6.requestFocus();
                    break;
                case 9:
                    stopInput8 = null;
                    stopInput7.requestFocus();
                    break;
                case 10:
                    stopInput9 = null;
                    stopInput8.requestFocus();
                    break;
            }

            // The layout holds one child per count, so a second tap during the animation below
            // takes the stop before the one that is still shrinking.
            int lastIndex = stopCount - 1;
            // Three children before this removal leaves two afterwards. In that case the remove
            // button is hidden and the first stop goes back to its unnumbered hint.
            if (lastIndex == 2) {
                removeStopBtn.setVisibility(View.GONE);
                stopInput1.setHint("Add stop Ex. Mountain View, California");
            }

            stopCount--;

            View lastStop = stopsLayout.getChildAt(lastIndex);
            if (lastStop != null) {
                // The view is captured before the 100 ms shrink animation, and it is only taken
                // out of the layout when the animation ends.
                lastStop.animate().scaleY(0f).setDuration(100)
                        .withEndAction(() -> stopsLayout.removeView(lastStop));
            }
        });

        addStopBtn.setOnClickListener(v -> {
            // Once a second stop exists, the first one is shown as numbered "stop-1".
            if (stopCount >= 2) {
                removeStopBtn.setVisibility(View.VISIBLE);
                stopInput1.setHint("Add stop-1 Ex. Mountain View, California");
            }

            if (stopCount < 10) {
                switch (stopCount) {
                    case 2:
                        stopInput2 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput2.setHint("Add stop-2 Ex. Daly City, California");
                        // A new field takes the suggestion setting that is current when it is
                        // created. It is not updated if the checkbox was toggled earlier.
                        setupAutoComplete(stopInput2, suggestionsEnabled);
                        stopsLayout.addView(stopInput2);
                        break;
                    case 3:
                        stopInput3 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput3.setHint("Add stop-3 Ex. El Granada, California");
                        setupAutoComplete(stopInput3, suggestionsEnabled);
                        stopsLayout.addView(stopInput3);
                        break;
                    case 4:
                        stopInput4 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput4.setHint("Add stop-4 Ex. Lobitos, California");
                        setupAutoComplete(stopInput4, suggestionsEnabled);
                        stopsLayout.addView(stopInput4);
                        break;
                    case 5:
                        stopInput5 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput5.setHint("Add stop-5 Ex. San Gregorio, California");
                        setupAutoComplete(stopInput5, suggestionsEnabled);
                        stopsLayout.addView(stopInput5);
                        break;
                    case 6:
                        stopInput6 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput6.setHint("Add stop-6 Ex. Pescadero, California");
                        setupAutoComplete(stopInput6, suggestionsEnabled);
                        stopsLayout.addView(stopInput6);
                        break;
                    case 7:
                        stopInput7 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput7.setHint("Add stop-7 Ex. Santa Cruz, California");
                        setupAutoComplete(stopInput7, suggestionsEnabled);
                        stopsLayout.addView(stopInput7);
                        break;
                    case 8:
                        stopInput8 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput8.setHint("Add stop-8 Ex. Watsonville, California");
                        setupAutoComplete(stopInput8, suggestionsEnabled);
                        stopsLayout.addView(stopInput8);
                        break;
                    // Creating the ninth field fills every slot, so the add button is hidden. The
                    // count then becomes 10.
                    case 9:
                        stopInput9 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput9.setHint("Add stop-9 Ex. Gilroy, California 95020");
                        setupAutoComplete(stopInput9, suggestionsEnabled);
                        stopsLayout.addView(stopInput9);
                        addStopBtn.setVisibility(View.GONE);
                        break;
                }
            } else {
                Toast.makeText(MainActivity.this, "Max limit reached", Toast.LENGTH_SHORT).show();

            }
            stopCount++;

        });

        RadioGroup travelModeGroup = view.findViewById(R.id.radioGroup);
        RadioButton cyclingBtn = view.findViewById(R.id.radioButton3);
        RadioButton walkingBtn = view.findViewById(R.id.radioButton4);

        // The view is reused, so the radio buttons keep their last choice. The mode is read from
        // that state here, and the listener below keeps it current.
        if (travelModeGroup.getCheckedRadioButtonId() == cyclingBtn.getId()) {
            travelMode = "bicycling";
        } else if (travelModeGroup.getCheckedRadioButtonId() == walkingBtn.getId()) {
            travelMode = "walking";
        } else {
            travelMode = "driving";
        }

        travelModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == cyclingBtn.getId()) {
                travelMode = "bicycling";
            } else if (checkedId == walkingBtn.getId()) {
                travelMode = "walking";
            } else {
                travelMode = "driving";
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setView(view).show();
        // Dismissing puts the stop state back to one stop. The start button and the suggestion
        // toggle both stop reading at the first null field, so the extra fields have to be nulled
        // here.
        dialog.setOnDismissListener(d -> {
            stopCount = 2;
            stopInput9 = null;
            stopInput8 = null;
            stopInput7 = null;
            stopInput6 = null;
            stopInput5 = null;
            stopInput4 = null;
            stopInput3 = null;
            stopInput2 = null;
            // The view is reused, so the added stop fields leave it too.
            stopsLayout.removeViews(2, stopsLayout.getChildCount() - 2);
            stopInput1.setHint("Add stop Ex. Mountain View, California");
            removeStopBtn.setVisibility(View.GONE);
            addStopBtn.setVisibility(View.VISIBLE);
        });
        styleDialog(dialog);

        CustomAutoCompleteTextView destinationInput = view.findViewById(R.id.etxt_destination);
        destinationInput.animate().
                setDuration(1000)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));

        EditText maxSpeedInput = view.findViewById(R.id.txtLimit);
        // At most five characters can be typed into the speed limit field.
        maxSpeedInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        String savedMaxSpeed = prefs.getString("key_maxSpeed", "5000");

        placesAdapter = new PlacesAdapter(this, savedPlaceList, destinationInput, backColor, textColor);
        destinationInput.setAdapter(placesAdapter);
        destinationInput.setDropDownVerticalOffset(-342);
        destinationInput.setDropDownHeight(252);

        // The view is reused, so the watcher of an earlier opening is taken off first.
        destinationInput.removeTextChangedListener(destinationWatcher);
        destinationInput.addTextChangedListener(destinationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field is cleared, the saved places are loaded into it again so the
                // dropdown can show them.
                if (s.length() == 0) {
                    loadSavedPlaces(destinationInput);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        destinationInput.setOnClickListener(v -> destinationInput.showDropDown());

        // This replaces the field's reference. The destination field keeps the adapter it was
        // already given, and placesAdapter now refers to stopInput1's adapter.
        placesAdapter = new PlacesAdapter(this, savedPlaceList, stopInput1, backColor, textColor);
        stopInput1.setAdapter(placesAdapter);
        stopInput1.setDropDownVerticalOffset(-342);
        stopInput1.setDropDownHeight(252);
        stopInput1.setDropDownAnchor(R.id.txtLimit);

        stopInput1.removeTextChangedListener(stopWatcher);
        stopInput1.addTextChangedListener(stopWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    loadSavedPlaces(stopInput1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // "5000" is the stored default, so the field is filled only when a different limit was
        // saved. The cursor is placed at the end of the text.
        if (!savedMaxSpeed.equals("5000")) {
            maxSpeedInput.setText(savedMaxSpeed);
            maxSpeedInput.setSelection(savedMaxSpeed.length());
        }

        startBtn.setOnClickListener(v -> {

            Intent navigation = new Intent(Intent.ACTION_VIEW);
            String destination = destinationInput.getText().toString();
            // Rejects an empty destination, one that is exactly a single space, and any text
            // containing two spaces in a row. For example, "a  b" is refused.
            if (!destination.isEmpty() && !destination.equals(" ") && !destination.contains("  ")) {
                String stop1 = "", stop2 = "", stop3 = "", stop4 = "", stop5 = "", stop6 = "", stop7 = "", stop8 = "", stop9 = "";
                // Stops not added are null: reading ends at the first missing one, the rest stay empty
                try {
                    stop1 = stopInput1.getText().toString();
                    stop2 = stopInput2.getText().toString();
                    stop3 = stopInput3.getText().toString();
                    stop4 = stopInput4.getText().toString();
                    stop5 = stopInput5.getText().toString();
                    stop6 = stopInput6.getText().toString();
                    stop7 = stopInput7.getText().toString();
                    stop8 = stopInput8.getText().toString();
                    stop9 = stopInput9.getText().toString();
                } catch (Exception e) {
                    Log.e("CoolTag", "startMap: ", e);
                }
                // All nine stop slots are always joined with "|", so slots left empty remain as
                // empty segments. For example, a single stop "A" gives "waypoints=A||||||||". The
                // travel modes are Google Maps URL travelmode values.
                String mapUrl = "https://www.google.com/maps/dir/?api=1"
                        + "&travelmode=" + travelMode
                        + "&dir_action=navigate"
                        + "&waypoints=" + Uri.encode(stop1)
                        + "|" + Uri.encode(stop2) + "|"
                        + Uri.encode(stop3) + "|"
                        + Uri.encode(stop4) + "|"
                        + Uri.encode(stop5) + "|"
                        + Uri.encode(stop6) + "|"
                        + Uri.encode(stop7) + "|"
                        + Uri.encode(stop8) + "|"
                        + Uri.encode(stop9)
                        + "&destination=" + Uri.encode(destination);

                try {
                    navigation.setData(Uri.parse(mapUrl));
                    // Restricts the intent to the Google Maps app. If that app is not installed,
                    // resolveActivity returns null and the user gets a toast instead.
                    navigation.setPackage("com.google.android.apps.maps");
                    if (navigation.resolveActivity(getPackageManager()) != null) {

                        // Maps is opened, and places and the speed limit are saved, only when
                        // startFloatingWidget(true) returns true.
                        if (startFloatingWidget(true)) {
                            startActivity(navigation);

                            // The duplicate checks compare against the list loaded when the dialog
                            // opened. An entry appended earlier in this same click is not seen, so
                            // the same text given twice in one trip is stored twice.
                            if (!savedPlaceList.contains(destination)) {
                                if (savedPlaces.isEmpty()) {
                                    savedPlaces = destination;
                                } else {
                                    savedPlaces += "^" + destination;
                                }
                            }

                            // Stops are always joined with "^". savedPlaces cannot be empty at
                            // this point, because an empty history means the destination was just
                            // added above.
                            if (!savedPlaceList.contains(stop1) && !stop1.isEmpty()) {
                                savedPlaces += "^" + stop1;
                            }
                            if (!savedPlaceList.contains(stop2) && !stop2.isEmpty()) {
                                savedPlaces += "^" + stop2;
                            }
                            if (!savedPlaceList.contains(stop3) && !stop3.isEmpty()) {
                                savedPlaces += "^" + stop3;
                            }

                            if (!savedPlaceList.contains(stop4) && !stop4.isEmpty()) {
                                savedPlaces += "^" + stop4;
                            }

                            if (!savedPlaceList.contains(stop5) && !stop5.isEmpty()) {
                                savedPlaces += "^" + stop5;
                            }

                            if (!savedPlaceList.contains(stop6) && !stop6.isEmpty()) {
                                savedPlaces += "^" + stop6;
                            }

                            if (!savedPlaceList.contains(stop7) && !stop7.isEmpty()) {
                                savedPlaces += "^" + stop7;
                            }

                            if (!savedPlaceList.contains(stop8) && !stop8.isEmpty()) {
                                savedPlaces += "^" + stop8;
                            }

                            if (!savedPlaceList.contains(stop9) && !stop9.isEmpty()) {
                                savedPlaces += "^" + stop9;
                            }

                            prefs.edit().putString("key_savedPlaces", savedPlaces).apply();

                            // An empty field or "0" is stored as "5000". That value is never put
                            // back into the field, as the check further down shows.
                            if (maxSpeedInput.getText().toString().isEmpty() || maxSpeedInput.getText().toString().equals("0")) {
                                maxSpeedText = "5000";
                            } else {
                                maxSpeedText = maxSpeedInput.getText().toString();
                            }
                            prefs.edit().putString("key_maxSpeed", maxSpeedText).apply();
                        }

                    } else {
                        Toast.makeText(MainActivity.this, "Google Maps is not installed in your phone", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Error in launching Google maps", Toast.LENGTH_SHORT).show();
                }

                // Runs after every valid click, whether or not Maps opened. Three seconds later
                // the dialog is closed, but only if it is still showing, the app has gone to the
                // background, and overlay permission is granted.
                handler.postDelayed(() -> {
                    if (dialog.isShowing() && !appInForeground) {
                        if (Settings.canDrawOverlays(MainActivity.this)) {
                            dialog.dismiss();
                        }
                    }
                }, 3000);

            } else {
                Toast.makeText(MainActivity.this, "Please enter a valid destination", Toast.LENGTH_SHORT).show();
                shakeView(destinationInput);
            }

        });

        mapBtn.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, MapActivity.class);
            intent.putExtra("show_demo", false);
            startActivity(intent);
        });

        CheckBox useSuggestionsBox = view.findViewById(R.id.checkBox);
        // A dropdown height of 0 keeps the suggestions from showing.
        if (suggestionsEnabled) {
            useSuggestionsBox.setChecked(true);
            destinationInput.setDropDownHeight(252);
            stopInput1.setDropDownHeight(252);
        } else {
            useSuggestionsBox.setChecked(false);
            destinationInput.setDropDownHeight(0);
            stopInput1.setDropDownHeight(0);

        }

        useSuggestionsBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            suggestionsEnabled = isChecked;
            if (isChecked) {
                // The calls stop at the first null stop field. Fields are always nulled from the
                // highest one down, so the ones after it are null too and nothing is skipped. The
                // choice is saved for later dialogs.
                try {
                    destinationInput.setDropDownHeight(252);
                    stopInput1.setDropDownHeight(252);
                    stopInput2.setDropDownHeight(252);
                    stopInput3.setDropDownHeight(252);
                    stopInput4.setDropDownHeight(252);
                    stopInput5.setDropDownHeight(252);
                    stopInput6.setDropDownHeight(252);
                    stopInput7.setDropDownHeight(252);
                    stopInput8.setDropDownHeight(252);
                    stopInput9.setDropDownHeight(252);
                } catch (Exception e) {
                    Log.e("CoolTag", "startMap: ", e);
                }
            } else {
                try {
                    destinationInput.setDropDownHeight(0);
                    stopInput1.setDropDownHeight(0);
                    stopInput2.setDropDownHeight(0);
                    stopInput3.setDropDownHeight(0);
                    stopInput4.setDropDownHeight(0);
                    stopInput5.setDropDownHeight(0);
                    stopInput6.setDropDownHeight(0);
                    stopInput7.setDropDownHeight(0);
                    stopInput8.setDropDownHeight(0);
                    stopInput9.setDropDownHeight(0);
                } catch (Exception e) {
                    Log.e("CoolTag", "startMap: ", e);
                }
            }
            prefs.edit().putBoolean("key_checkboxSuggestion", isChecked).apply();
        });
    }
    public static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    Button saveDirections;
    Button stopButton;
    Button histButton;
    Button resButton;
    TextView labelCellResult4;
    //Assign Toolbar from the xml (find it in the main activity class)
    Toolbar myToolBar;
    int handledFirstFix;
    TextView labelCellResult2;
    TextView labelDistance;
    TextView labelError;
    TextView labelBearing;
    boolean autoLaunchEnabled;
    TextView labelHead;
    TextView labelElapsedTime;
    boolean autoOrientationEnabled;
    TextView labelCellResult5;
    TextView labelSpeedResult2;
    TextView labelAverage;
    TextView labelCellResult2a;
    TextView labelAverageResult;
    TextView labelAverageResult2;
    TextView labelCellResult7;
    int launchCount;
    TextView labelCellResult3a;
    TextView labelElapsed;
    int savedCount;
    TextView labelCellResult3;
    TextView labelAlt;
    TextView labelMaxSpeed;
    TextView labelCellResult;
    TextView backgroundLabel;
    AutoResizeTextView labelCellResultSpeedBig;
    AutoResizeTextView labelCellResultBig;
    AutoResizeTextView labelDistanceResult;
    boolean statsVisible;
    AutoResizeTextView labelAverageResultBig;
    AutoResizeTextView labelDistanceResultBig2;
    AutoResizeTextView labelCellResult3Big;
    boolean mirrored;
    String layoutFileUsed;
    boolean mapVisible;
    Snackbar mySnackbar;
    Snackbar mySnackbar1;
    boolean gpsAutoStart;
    Button mapDirectionsButton;
    Button loggingButton;
    int screenMode;
    Button mapButton;
    Button optButton;
    int retryCount;
    Button maxButton;
    Button minButton;
    /**
     * Also the delay before the orientation setting is applied after the first fix.
     */
    int updateInterval = 5000; // Default: get speed/altitude/bearing reading from GPS every  5000ms (5 seconds)
    int lastOrientation = -1;

    // set icon color for options menu
    // Changes icon color, toolbar title color, sets all text to changed color
    final void setIconsColor(int c){

        if (optionsMenu != null) {
            Drawable prefsIcon = optionsMenu.findItem(R.id.id_settings).getIcon();
            Drawable mapIcon = optionsMenu.findItem(R.id.id_save).getIcon();
            Drawable logIcon = optionsMenu.findItem(R.id.id_playPause).getIcon();
            Drawable gmapsIcon = optionsMenu.findItem(R.id.id_save).getIcon();
            prefsIcon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
            mapIcon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
            logIcon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
            gmapsIcon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
        }

        // You can set color hex values same as CSS stylesheet
        @SuppressLint("DefaultLocale") String hexColor = String.format("#%06X", (0xFFFFFF & c));
        // Modify the reset button
        Drawable buttonDrawable = buttonReset.getBackground();
        // The mask drops the alpha byte, so 0x80FFFFFF and 0xFFFFFFFF both give "#FFFFFF". For
        // white at any alpha the filter is cleared, so the button keeps its own background instead
        // of being tinted.
        if (!hexColor.equals("#FFFFFF")) {
            buttonDrawable.setColorFilter(c, PorterDuff.Mode.SRC_IN);
        }
        else{
            buttonDrawable.clearColorFilter();
        }

        toolbar.setTitleTextColor(c);

        // text view elements
        altitudeView.setTextColor(c);
        distanceLabel.setTextColor(c);
        errorLabel.setTextColor(c);
        maxSpeedLabel.setTextColor(c);
        countdownView.setTextColor(c);
        avgSpeedLabel2.setTextColor(c);
        mainSpeedView.setTextColor(c);
        gpsLabel.setTextColor(c);
        bigTimerView.setTextColor(c);
        bottomBar.setTextColor(c);
        cellLabel.setTextColor(c);
        accuracyLabel.setTextColor(c);
        // The alpha is fixed at 0.08 after the color change, so the background label stays faint
        // whatever color is passed.
        accuracyLabel.setAlpha(0.08f);
        bigSpeedView.setTextColor(c);
        countLeftView.setTextColor(c);
        autoSizeSpeedText.setTextColor(c);
        distanceView.setTextColor(c);
        avgBigText.setTextColor(c);
        avgSpeedLabel.setTextColor(c);
        altitudeLabel.setTextColor(c);
        landscapeSpeedView.setTextColor(c);
        elapsedLabel.setTextColor(c);
        compassHeadingView.setTextColor(c);
        compassDirectionView.setTextColor(c);
        averageSpeedView.setTextColor(c);
        avgLabel.setTextColor(c);
        timerView.setTextColor(c);
        headingLabel.setTextColor(c);
        bearingLabel.setTextColor(c);

        // Set the button text color
        startButton.setTextColor(c);
        buttonMapMode.setTextColor(c);
        buttonStart.setTextColor(c);
        buttonCancel.setTextColor(c);
        retrieveButton.setTextColor(c);
        buttonMap.setTextColor(c);
        minSpeedButton.setTextColor(c);
        maxSpeedButton.setTextColor(c);

        // Changes color of the dividers lines
        if(layoutName.equals("portraitLayout")){
            View v0h = contentLayout.findViewById(R.id.divider0h);
            View vh = contentLayout.findViewById(R.id.divider1);
            View vh1 = contentLayout.findViewById(R.id.divider2);
            View vh2 = contentLayout.findViewById(R.id.divider3);
            v0h.setBackgroundColor(c);
            vh.setBackgroundColor(c);
            vh1.setBackgroundColor(c);
            vh2.setBackgroundColor(c);
        }
        else {
            View lv0 = contentLayout.findViewById(R.id.divider0);
            View lv1 = contentLayout.findViewById(R.id.divider0a);
            lv0.setBackgroundColor(c);
            lv1.setBackgroundColor(c);
        }

        // Tints the overflow icon
        final Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            final Drawable drawable = DrawableCompat
                    .wrap(overflowIcon);
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the same overflow icon.
            DrawableCompat.setTint(drawable.mutate(), c);
            toolbar.setOverflowIcon(drawable);
        }

        // Sets the back arrow to the correct color
        MainActivity activity = this;
        // Posted to the toolbar's queue, so it runs on a later pass and catches a navigation icon
        // set after this call. The null check is repeated because the icon may still be unset
        // then.
        toolbar.post(() -> {
            if (activity.toolbar.getNavigationIcon() != null) {
                activity.toolbar.getNavigationIcon().mutate()
                        .setColorFilter(c, PorterDuff.Mode.SRC_IN);
            }
        });
    }

    // Changes the toolbar color.
    final void setToolbarColor(int c){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(c));
        }
    }

    // Long vibration (500 ms)
    final void vibrateLong() {
        vibrator.vibrate(500L);
    }

    // Short vibration (100 ms)
    final void vibrateShort() {
        vibrator.vibrate(100L);
    }

    public static void onLaunchResult(ActivityResult result) {}

    // Applies the five theme colours and saves them
    private void saveColors(int statusColor, int toolbarColor, int backColor, int iconsColor, int buttonColor) {
        // Colors are applied to the views first and written afterwards. apply() saves
        // asynchronously, so a read right after may still see old values.
        setStatusBarColor(statusColor);
        setToolbarColor(toolbarColor);
        setBackColor(backColor);
        setIconsColor(iconsColor);
        setButtonColor(buttonColor);

        SharedPreferences.Editor editor = prefsColors.edit();
        editor.putInt("key_status_color", statusColor);
        editor.putInt("key_toolbar_color", toolbarColor);
        editor.putInt("key_back_color", backColor);
        // The icons color is stored under "key_text_color", and readers must use that key.
        editor.putInt("key_text_color", iconsColor);
        editor.putInt("key_button_color", buttonColor);
        editor.apply();
    }

    // Explains and asks for background location access (Android 10 and later);
    // sends the user to the app settings when no rationale can be shown
    private void requestBackgroundLocation() {
        // ACCESS_BACKGROUND_LOCATION exists only from API 29. Older versions return without any
        // dialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        // A rationale is shown only after an earlier denial. If the user was never asked or chose
        // "don't ask again", the else path sends them to this app's details screen.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
            new AlertDialog.Builder(this).setTitle("Background running permission").setMessage(getString(2131886143))
                    .setPositiveButton("NEXT", (dialog, which) ->
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, backgroundLocationRequestCode))
                    .setNegativeButton("CANCEL", (dialog, which) -> {}).create().show();
            return;
        }
        new AlertDialog.Builder(this).setTitle("Background running permission").setMessage(getString(2131886144))
                .setPositiveButton("SETTINGS", (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    thirdSettingsLauncher.launch(intent);
                })
                .setNegativeButton("CANCEL", (dialog, which) -> {}).create().show();
    }

    final void setBackColor(int c){
        mainLayout.setBackgroundColor(c);
        contentLayout.setBackgroundColor(c);
        bottomBarLayout.setBackgroundColor(c);
    }

    public static void onInitDataConsentResult(MainActivity activity, ActivityResult result) {
        activity.initXmode();
    }

    final void setButtonColor(int c) {
        buttonMapMode.setBackgroundColor(c);
        buttonStart.setBackgroundColor(c); buttonCancel.setBackgroundColor(c);
        buttonLog.setBackgroundColor(c);buttonMap.setBackgroundColor(c);buttonUnits.setBackgroundColor(c);
        startButton.setBackgroundColor(c);maxSpeedButton.setBackgroundColor(c); minSpeedButton.setBackgroundColor(c);
        retrieveButton.setBackgroundColor(c);
    }

    public static void onBackgroundLocationResult(MainActivity activity, ActivityResult result) {
        activity.updateBackgroundLocationItem();
    }

    // Applies an all-red theme with white text
    final void setRedTheme(){
        // Changes the layout and button colors
        mainLayout.setBackgroundColor(Color.RED);
        contentLayout.setBackgroundColor(Color.RED);
        bottomBarLayout.setBackgroundColor(Color.RED);

        startButton.setBackgroundColor(Color.RED);
        buttonMap.setBackgroundColor(Color.RED);
        maxSpeedButton.setBackgroundColor(Color.RED);
        minSpeedButton.setBackgroundColor(Color.RED);
        buttonMapMode.setBackgroundColor(Color.RED);
        buttonStart.setBackgroundColor(Color.RED);
        buttonCancel.setBackgroundColor(Color.RED);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.RED));
        }

        // Change the status bar to a dark red color
        StatusBarColors.setBarColorFromHex(getWindow(), "#FFBB030C");

        startButton.setTextColor(Color.WHITE);
        buttonMap.setTextColor(Color.WHITE);
        maxSpeedButton.setTextColor(Color.WHITE);
        minSpeedButton.setTextColor(Color.WHITE);
        buttonMapMode.setTextColor(Color.WHITE);
        buttonStart.setTextColor(Color.WHITE);
        buttonCancel.setTextColor(Color.WHITE);

        // text view elements
        altitudeView.setTextColor(Color.WHITE);
        distanceLabel.setTextColor(Color.WHITE);
        errorLabel.setTextColor(Color.WHITE);
        maxSpeedLabel.setTextColor(Color.WHITE);
        countdownView.setTextColor(Color.WHITE);
        avgSpeedLabel2.setTextColor(Color.WHITE);
        mainSpeedView.setTextColor(Color.WHITE);
        gpsLabel.setTextColor(Color.WHITE);
        bigTimerView.setTextColor(Color.WHITE);
        bottomBar.setTextColor(Color.WHITE);
        cellLabel.setTextColor(Color.WHITE);
        accuracyLabel.setTextColor(Color.WHITE);
        accuracyLabel.setAlpha(0.08f);
        bigSpeedView.setTextColor(Color.WHITE);
        countLeftView.setTextColor(Color.WHITE);
        autoSizeSpeedText.setTextColor(Color.WHITE);
        distanceView.setTextColor(Color.WHITE);
        avgBigText.setTextColor(Color.WHITE);
        avgSpeedLabel.setTextColor(Color.WHITE);
        altitudeLabel.setTextColor(Color.WHITE);
        landscapeSpeedView.setTextColor(Color.WHITE);
        elapsedLabel.setTextColor(Color.WHITE);
        compassHeadingView.setTextColor(Color.WHITE);
        compassDirectionView.setTextColor(Color.WHITE);
        averageSpeedView.setTextColor(Color.WHITE);
        avgLabel.setTextColor(Color.WHITE);
        timerView.setTextColor(Color.WHITE);
        headingLabel.setTextColor(Color.WHITE);
        bearingLabel.setTextColor(Color.WHITE);
    }

    // Applies text sizes, animation, background and dim amount to an AlertDialog
    final void styleDialog(AlertDialog dialog) {
        // Called after show(). Before that, AlertDialog has not built its message view or buttons,
        // so these lookups return null.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) messageView.setTextSize(COMPLEX_UNIT_SP, 16f);

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button neutralButton  = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        if (positiveButton != null) positiveButton.setTextSize(COMPLEX_UNIT_SP, 14f);
        if (negativeButton != null) negativeButton.setTextSize(COMPLEX_UNIT_SP, 14f);
        if (neutralButton  != null) neutralButton.setTextSize(COMPLEX_UNIT_SP, 14f);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.DialogAnimation;
            // Only the RGB part of backColor is compared. A black background at any alpha is
            // replaced by the fixed color #F7373535; every other color is used as is.
            @SuppressLint("DefaultLocale") String hexColor = String.format("#%06X", (0xFFFFFF & backColor));
            if (hexColor.equals("#000000")) {
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F7373535")));
            } else {
                window.setBackgroundDrawable(new ColorDrawable(backColor));
            }
            lp = window.getAttributes();
            // 0.75 dims the content behind the dialog by 75%. setAttributes applies this and the
            // animation style together.
            lp.dimAmount = 0.75f;
            window.setAttributes(lp);
        }
    }

    // Launches language selection dialog
    private void showLanguageDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setIcon(R.drawable.ic_earth);
        ab.setTitle("Select Language");
        // On first run the dialog cannot be cancelled and has no Cancel button, so a language must
        // be picked. The install date is stamped at the same time.
        if (firstRunFlag == 1) {
            ab.setCancelable(false);
            // Locale.US keeps the digits ASCII whatever the device locale. The format is
            // four-digit year, month, day, a colon, then 24-hour hour and minute.
            installDate = new SimpleDateFormat("yyyyMMdd:HHmm", Locale.US).format(new Date());

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("key_installedDate", installDate);
            edit.apply();
        }
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item);
        arrayAdapter.add("ENGLISH (Default)");
        arrayAdapter.add("DEUTSCHE");
        arrayAdapter.add("हिंदी");
        arrayAdapter.add("PORTUGUÊS");
        arrayAdapter.add("РУССКИЙ");
        arrayAdapter.add("ESPAÑOL");
        arrayAdapter.add("FRANÇAIS");
        arrayAdapter.add("العربية");
        arrayAdapter.add("한국어");

        if (firstRunFlag != 1) {
            ab.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        }
        MainActivity activity = this;
        ab.setAdapter(arrayAdapter, (dialog, which) -> {
            // Labels are matched by exact text against the adapter entries. A new language needs
            // both an adapter entry and a case, or it falls to the error toast.
            String strName = arrayAdapter.getItem(which);
            SharedPreferences.Editor edit = activity.preferences.edit();
            // A null item returns before recreate(), so nothing is saved and the screen stays.
            if (strName == null) return;
            switch (strName) {
                case "DEUTSCHE":
                    edit.putString("listPrefLanguage", "de");
                    edit.apply();
                    break;
                case "ENGLISH (Default)":
                    edit.putString("listPrefLanguage", "en");
                    edit.apply();
                    break;
                case "हिंदी":
                    edit.putString("listPrefLanguage", "hi");
                    edit.apply();
                    break;
                case "PORTUGUÊS":
                    edit.putString("listPrefLanguage", "pt");
                    edit.apply();
                    break;
                case "ESPAÑOL":
                    edit.putString("listPrefLanguage", "es");
                    edit.apply();
                    break;
                case "РУССКИЙ":
                    edit.putString("listPrefLanguage", "ru");
                    edit.apply();
                    break;
                case "FRANÇAIS":
                    edit.putString("listPrefLanguage", "fr");
                    edit.apply();
                    break;
                case "한국어":
                    edit.putString("listPrefLanguage", "ko");
                    edit.apply();
                    break;
                case "العربية":
                    edit.putString("listPrefLanguage", "ar");
                    edit.apply();
                    break;
                default:
                    Toast.makeText(activity, "Error in setting language", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Recreate runs after every non-null choice, including the error toast, so a saved
            // language takes effect at once.
            activity.recreate();
        });
        // show() must come before styleDialog so the dialog's views exist.
        activity.styleDialog(ab.show());
    }

    // Runs once on the first GPS fix: resets the readouts and applies the auto-start and orientation settings
    void gpsGotConnected(){
        // connectedFlag makes this body run once per connection; it stays 1 until something else
        // clears it. handledFirstFix below guards the one-time fix actions separately.
        if (connectedFlag == 0) {
            connectedFlag = 1;
            // Redraw the text view fields
            elapsedLabel.setText("");
            cellLabel.setText("0"); bigSpeedView.setText("0");
            // Landscape readouts show bare numbers, while portrait ones carry the units.
            if (layoutName.equals("landscapeLayout")) {
                countLeftView.setText("0"); distanceView.setText("0");
            } else {
                distanceView.setText("0 MPH"); countLeftView.setText("0.00 mi.");
            }
            // Set the text colors for the new text
            cellLabel.setTextColor(textColor);
            bigSpeedView.setTextColor(textColor);
            countLeftView.setTextColor(textColor);
            distanceView.setTextColor(textColor);
            // In the landscape layout with the display rotated sideways, toggle start/pause
            if (layoutName.equals("landscapeLayout")) {
                @SuppressLint("WrongConstant") WindowManager w = (WindowManager) this.getSystemService("window");
                Display d = null;
                if (w != null) {
                    d = w.getDefaultDisplay();
                }
                // Only the 90 and 270 degree rotations toggle, so a portrait display never does.
                if (d != null && (d.getRotation() == Surface.ROTATION_90 || d.getRotation() == Surface.ROTATION_270)) {
                    done(startButton);
                }
            }
            // Auto start moves straight into tracking, resetting the counters and lock state
            // before the trip and clock start.
            if (gpsAutoStart) {
               launchCount = 0;
               lockState = 0; // zero out when start
               startButton.setBackgroundColor(Color.parseColor("#b95a11"));
               startButton.setTextColor(Color.WHITE);
               startButton.setText(getString(R.string.action_Stop));
               trackingActive = true;
               vibrateShort();
               elapsedSeconds = 0;
               // Locale.US keeps the digits and AM/PM marker fixed. The date and 12-hour time are
               // joined by the ➠ character.
               lastTimestamp = new SimpleDateFormat("MM/dd/yyyy➠hh:mm:ss a", Locale.US).format(new Date());
               if (optionsMenu != null) {
                   optionsMenu.findItem(R.id.id_playPause).setIcon(android.R.drawable.ic_media_pause).setTitle(R.string.pause).setVisible(true);
                   optionsMenu.findItem(R.id.id_save).setVisible(true);
               }
               resetTripData();
               contentLayout.clearAnimation();
               bottomBarLayout.clearAnimation();
               done(startButton); startClock();
            }
            snackbar.dismiss();
            progressBar.animate().setDuration(500).alpha(0.0f);
            if(handledFirstFix == 0){
                handledFirstFix = 1;
                // Sound and long vibration happen only when savedState is null.
                if (autoLaunchEnabled && savedState == null) {playNotifySound(); }
                if (gpsConnectedVibrate && savedState == null) { vibrateLong(); }

                // Applies the selected orientation setting once the update interval has passed
                MainActivity activity = this;
                // The delay is updateIntervalMs ms (5000 by default). autoOrientationEnabled and
                // lockState are read when this runs, not when it is posted, so a lock set during
                // the wait skips it.
                new Handler().postDelayed(() -> {
                    if (autoOrientationEnabled && lockState == 0) {
                        activity.done(activity.startButton);
                        // displayIndex selects the orientation. Cases 2 and 3 let the sensor pick
                        // a landscape side, and 5 and 6 force reverse landscape. flipOrientation
                        // separates each pair, and mirrored is true for 4 to 6. Any value not
                        // listed only runs done(startButton).
                        switch (activity.displayIndex) {
                            case -10:
                                activity.fixedOrientation = true;
                                activity.setLayoutState(1);
                                break;
                            case 0:
                                activity.lastOrientation = 0;
                                activity.mirrored = false;
                                activity.setLayoutState(0);
                                break;
                            case 1:
                                activity.lastOrientation = 1;
                                activity.mirrored = false;
                                activity.fixedOrientation = true;
                                activity.setLayoutState(1);
                                break;
                            case 2:
                                // -1 is used where the sensor chooses the side.
                                activity.lastOrientation = -1;
                                activity.mirrored = false;
                                activity.flipOrientation = false;
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                activity.delayOrientationUnlock();
                                break;
                            case 3:
                                activity.lastOrientation = -1;
                                activity.mirrored = false;
                                activity.flipOrientation = true;
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                activity.delayOrientationUnlock();
                                break;
                            case 4:
                                activity.lastOrientation = 1;
                                activity.mirrored = true;
                                activity.fixedOrientation = false;
                                activity.setLayoutState(1);
                                break;
                            case 5:
                                activity.lastOrientation = 3;
                                activity.mirrored = true;
                                activity.flipOrientation = false;
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                activity.delayOrientationUnlock();
                                break;
                            case 6:
                                activity.lastOrientation = 3;
                                activity.mirrored = true;
                                activity.flipOrientation = true;
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                activity.delayOrientationUnlock();
                                break;
                        }
                    }
                }, updateIntervalMs);
                // Green start button marks the first fix. It is set only on the first fix, not on
                // later reconnects.
                startButton.setBackgroundColor(Color.parseColor("#066e20")); // GPS = Green
                startButton.setTextColor(Color.WHITE);
                // A failure here is only logged, so the rest of the first-fix setup still runs.
                try {
                    if (layoutName.equals("portraitLayout")) {
                        connectSnackbar.show();
                    }
                } catch (Exception e) {
                    Log.e("CoolTag", "gpsGotConnected: ", e);
                }
                progressBar.animate().setDuration(500).alpha(0.0f);
            }
            // The average field shows the ACQUIRING text until readings replace it.
            avgSpeedLabel.setText(getString(R.string.ACQUIRING));
            avgSpeedLabel.clearAnimation();
        }
    }

    // Weather report text, written by WeatherCallback and shown in its dialog
    String weatherInfo;

    // Posts an empty JSON body to the url
    void postJson(String url, Callback callback) {
        // The body is an empty string. Only JSON_MEDIA_TYPE marks it as JSON.
        RequestBody body =  RequestBody.create("", JSON_MEDIA_TYPE);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build(); // no header
        httpClient.newCall(request).enqueue(callback);
    }
    Button resetButton;
    Toast statusToast;
    int themeBackgroundColor;
    Button cancelButton;
    int buttonTextColor;
    Button hintButton;
    int buttonPressedColor;
    String tripStartTime;
    Button lockButton;
    TextView headerText;
    TextView tripInfoLabel;
    TextView tripInfoValue;
    int speedUnitCode;
    int tripState;
    TextView statusText;
    TextView detailText;
    int startFlag;
    int tripMode;
    TextView footerText;
    boolean reversedOrientation;
    boolean mirroredDisplay;
    String speedUnitName;
    boolean pendingMenuUpdate;
    boolean simpleStartButton;
    boolean animationsDisabled;
    boolean showLongHint;
    Button directionButton;
    int displayMode = -1;
    boolean autoRotate;
    boolean rememberDisplayChoice;
    boolean normalPortrait;
    boolean locationUpdatesBlocked;

    /**
     * Removes the previous listener before making a new one, so repeated calls never leave two
     * listeners getting GPS fixes. The listener is static, so it outlives this activity instance.
     */
    void setLocationListener() {
        LocationManager manager = locationManager;
        if (manager != null) {
            LocationListener listener = locationListener;
            if (listener != null) {
                manager.removeUpdates(listener);
            }
        }
        locationListener = new GpsLocationListener(this);
        try {
            // Either fine or coarse permission is enough. Nothing is
            // registered if updates are blocked or there is no LocationManager.
            if (locationManager != null && (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) && !locationUpdatesBlocked) {
                // A minimum time of 0 ms and a minimum distance of 0 m ask for every GPS fix as
                // soon as it arrives.
                locationManager.requestLocationUpdates("gps", 0L, 0.0F, locationListener);
                locationManager.registerGnssStatusCallback(gnssCallback);
            }
            return;
        } catch (Exception e) {
            Log.e("CoolTag", "setLocationListener: ", e);
            return;
        }
    }

    /**
     * Start button handler. If a trip is already running (tripMode 1), the press applies the
     * display layout. Otherwise it starts a trip when connectedFlag is 1, or rejects the press with a
     * hint.
     */
    public void done(View view) {
        int mode = tripMode;
        int unitIndex = -1;
        if (mode == 1) {
            Animation animation = AnimationUtils.loadAnimation(this, 2130771992);
            animation.setInterpolator(new DampedOscillatorInterpolator(0.3, 20.0));
            startButton.startAnimation(animation);
            buttonPressed = true;
            startButton.setBackgroundColor(buttonColor);
            startButton.setTextColor(textColor);
            int displayChoice = this.displayIndex;
            // -10 marks that no display mode is stored. Any other value outside 0..6 falls to the
            // error toast below.
            if (displayChoice == -10) {
                // No display mode saved yet: let the user pick one
                rememberDisplayChoice = false;
                View dialogView = getLayoutInflater().inflate(2131493049, null);
                AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();
                styleDialog(dialog);
                // The mask drops alpha, so a black theme of any alpha gets the fixed dark
                // background instead of its own color.
                String colorHex = String.format("#%06X", Integer.valueOf(0xffffff & backColor));
                View dialogBackground = dialogView.findViewById(2131296732);
                if (colorHex.equals("#000000")) {
                    dialogBackground.setBackgroundColor(Color.parseColor("#F7373535"));
                } else {
                    dialogBackground.setBackgroundColor(backColor);
                }
                ListView displayList = dialogView.findViewById(2131296737);
                displayList.setAdapter(new ArrayAdapter<>(this, 2131493052, getResources().getStringArray(2130903050)));
                MainActivity activity = this;
                // Positions 0..6 must stay in the same order as the string array shown, the saved
                // preference strings below and the displayChoice switch further down.
                displayList.setOnItemClickListener((parent, itemView, position, id) -> {
                    switch (position) {
                        case 0:
                            activity.orientationCode = 0;
                            activity.mirrored = false;
                            activity.setLayoutState(0);
                            break;
                        case 1:
                            activity.orientationCode = 1;
                            activity.mirrored = false;
                            activity.fixedOrientation = true;
                            activity.setLayoutState(1);
                            break;
                        case 2:
                            activity.orientationCode = -1;
                            activity.mirrored = false;
                            activity.flipOrientation = false;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            activity.delayOrientationUnlock();
                            break;
                        case 3:
                            activity.orientationCode = -1;
                            activity.mirrored = false;
                            activity.flipOrientation = true;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                            activity.delayOrientationUnlock();
                            break;
                        case 4:
                            activity.orientationCode = 1;
                            activity.mirrored = true;
                            activity.fixedOrientation = false;
                            activity.setLayoutState(1);
                            break;
                        case 5:
                            activity.orientationCode = 3;
                            activity.mirrored = true;
                            activity.flipOrientation = false;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            activity.delayOrientationUnlock();
                            break;
                        case 6:
                            activity.orientationCode = 3;
                            activity.mirrored = true;
                            activity.flipOrientation = true;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                            activity.delayOrientationUnlock();
                            break;
                        default:
                            break;
                    }
                    if (activity.rememberDisplayChoice) {
                        SharedPreferences.Editor editor = activity.preferences.edit();
                        switch (position) {
                            case 0:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886438));
                                    break;
                                }
                            case 1:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886439));
                                    break;
                                }
                            case 2:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886440));
                                    break;
                                }
                            case 3:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886441));
                                    break;
                                }
                            case 4:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886442));
                                    break;
                                }
                            case 5:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886443));
                                    break;
                                }
                            case 6:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886444));
                                    break;
                                }
                            default:
                                break;
                        }
                        // displayIndex changes only when the choice is remembered, so an unsaved
                        // pick shows the dialog again on the next press.
                        activity.displayIndex = position;
                        editor.apply();
                    }
                    dialog.dismiss();
                });
                ((CheckBox) dialogView.findViewById(2131296466))
                        .setOnCheckedChangeListener((button, checked) -> activity.rememberDisplayChoice = checked);
                return;
            }
            // Same mapping as the dialog, applied without asking once a mode is stored.
            switch (displayChoice) {
                case 0:
                    orientationCode = 0;
                    mirrored = false;
                    setLayoutState(0);
                    return;
                case 1:
                    orientationCode = 1;
                    mirrored = false;
                    fixedOrientation = true;
                    setLayoutState(1);
                    return;
                case 2:
                    orientationCode = -1;
                    mirrored = false;
                    flipOrientation = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    delayOrientationUnlock();
                    return;
                case 3:
                    orientationCode = -1;
                    mirrored = false;
                    flipOrientation = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    delayOrientationUnlock();
                    return;
                case 4:
                    orientationCode = 1;
                    mirrored = true;
                    fixedOrientation = false;
                    setLayoutState(1);
                    return;
                case 5:
                    orientationCode = 3;
                    mirrored = true;
                    flipOrientation = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    delayOrientationUnlock();
                    return;
                case 6:
                    orientationCode = 3;
                    mirrored = true;
                    flipOrientation = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    delayOrientationUnlock();
                    return;
                default:
                    Toast.makeText(this, "Error in setting speed", Toast.LENGTH_SHORT).show();
                    return;
            }
        }
        Handler handler = new Handler();
        // connectedFlag 1 (GPS connected) is the only state that starts a trip. All other values
        // reach the rejection path at the end.
        if (connectedFlag == 1) {
            if (!animationsDisabled && !simpleStartButton) {
                // Fades the button almost out over 700 ms. The 750 ms delayed task below recolors
                // it after the fade and fades it back in.
                startButton.animate().setDuration(700L).alpha(0.05F);
                Animation animation = AnimationUtils.loadAnimation(this, 2130771992);
                animation.setInterpolator(new DampedOscillatorInterpolator(0.3, 20.0));
                startButton.startAnimation(animation);
            }
            tripMode = 1;
            Menu optionsMenu = this.optionsMenu;
            if (optionsMenu != null) {
                optionsMenu.findItem(2131296883).setVisible(true);
                this.optionsMenu.findItem(2131296938).setVisible(true);
                MainActivity activity = this;
                // Menu item views exist only after layout, so attach long-click handlers on the next loop
                new Handler().post(() -> {
                    View menuItemView = activity.findViewById(2131296938);
                    if (menuItemView != null) {
                        menuItemView.setOnLongClickListener(clicked -> {
                            activity.saveTripData(false, true);
                            return true;
                        });
                    }
                });
                new Handler().post(() -> {
                    View menuItemView = activity.findViewById(2131296855);
                    if (menuItemView != null) {
                        menuItemView.setOnLongClickListener(clicked -> {
                            // Long-pressing the exit item clears keepRunning and sets the static
                            // appExiting flag before finishing, so the flags are set before the
                            // activity closes.
                            activity.keepRunning = false;
                            appExiting = true;
                            activity.finish();
                            return true;
                        });
                    }
                });
            } else {
                // The options menu may not be created yet, so the visibility change is recorded
                // here and left to onCreateOptionsMenu.
                hasSpeedControls = true;
            }
            // startFlag makes sure trackingActive is set only on the first start.
            if (startFlag == 0) {
                trackingActive = true;
                startFlag = 1;
            }
            if (layoutName.equals("portraitLayout")) {
                buttonReset.setVisibility(View.VISIBLE);
            }
            MainActivity activity = this;
            handler.postDelayed(() -> {
                if (!activity.animationsDisabled && !activity.simpleStartButton) {
                    activity.startButton.setBackgroundColor(Color.parseColor("#b95a11"));
                    activity.startButton.setTextColor(Color.WHITE);
                    activity.startButton.setText(activity.getString(2131886648));
                    activity.startButton.animate().setDuration(1000L).alpha(1.0F);
                }
            }, 750L);
            // The buttons slide back to translation 0 (and the lock button scales to 1) either
            // animated over 1100 ms or at once when animations are off.
            buttonUnits.setVisibility(View.GONE);
            if (!animationsDisabled) {
                minSpeedButton.animate().setDuration(1100L).translationX(0.0F);
                maxSpeedButton.animate().setDuration(1100L).translationX(0.0F);
                buttonMap.animate().setDuration(1100L).translationX(0.0F);
                buttonMapMode.animate().setDuration(1100L).translationX(0.0F);
                buttonCancel.animate().setDuration(1100L).translationX(0.0F);
                buttonStart.animate().setDuration(1100L).translationX(0.0F);
                buttonReset.animate().setDuration(1100L).scaleY(1.0F);
                buttonReset.animate().setDuration(1100L).scaleX(1.0F);
                distanceLabel.setVisibility(View.VISIBLE);
                countdownView.setVisibility(View.VISIBLE);
                distanceLabel.animate().setDuration(500L).alpha(1.0F);
                countdownView.animate().setDuration(500L).alpha(1.0F);
            } else {
                minSpeedButton.setTranslationX(0.0F);
                maxSpeedButton.setTranslationX(0.0F);
                buttonMap.setTranslationX(0.0F);
                buttonMapMode.setTranslationX(0.0F);
                buttonCancel.setTranslationX(0.0F);
                buttonStart.setTranslationX(0.0F);
                buttonReset.setTranslationX(0.0F);
                buttonReset.setTranslationX(0.0F);
                buttonReset.setScaleY(1.0F);
                buttonReset.setScaleX(1.0F);
            }
            String speedUnitName = this.speedUnit2;
            // Fails fast with a NullPointerException if no unit name is set. A switch on a null
            // String would throw anyway.
            speedUnitName.getClass();
            // Name-to-code mapping: "MPH"→1, "km/h"→2, "m/s"→3, "kts"→4. Any other name leaves
            // speedUnit unchanged.
            switch (speedUnitName) {
                case "MPH":
                    unitIndex = 0;
                    break;
                case "m/s":
                    unitIndex = 1;
                    break;
                case "kts":
                    unitIndex = 2;
                    break;
                case "km/h":
                    unitIndex = 3;
                    break;
                default:
                    break;
            }
            switch (unitIndex) {
                case 0:
                    speedUnit = 1;
                    break;
                case 1:
                    speedUnit = 3;
                    break;
                case 2:
                    speedUnit = 4;
                    break;
                case 3:
                    speedUnit = 2;
                    break;
                default:
                    break;
            }
            // Only a fresh trip (tripState 0) stamps the start time and starts the timer. A later
            // press with tripState 10 keeps the original start.
            if (tripState == 0) {
                // hh is a 12-hour clock with an AM/PM marker from "a". Locale.US keeps that marker
                // and the digits in English form on every device. The arrow character separates
                // date and time.
                lastTimestamp = startTime = new SimpleDateFormat("MM/dd/yyyy\u27a0hh:mm:ss a", Locale.US).format(new Date());
                tripState = 10;
                startClock();
            }
            logButtonEvent(startButton.getId(), "START_TRIP_Button");
            return;
        }
        // Rejected press: there is no GPS fix state 1, so the trip does not start.
        if (!animationsDisabled) {
            shakeView(startButton);
        }
        // The hint toast is shown only in the portrait layout. Other layouts get the animation
        // alone.
        if (showLongHint) {
            if (layoutName.equals("portraitLayout")) {
                // The previous toast is cancelled first so repeated presses replace the message
                // instead of queuing toasts.
                Toast toast = statusToast;
                if (toast != null) {
                    toast.cancel();
                }
                (statusToast = Toast.makeText(this, getString(2131886728) + getString(2131886565), Toast.LENGTH_SHORT)).show();
                return;
            }
        } else if (layoutName.equals("portraitLayout")) {
            Toast toast = statusToast;
            if (toast != null) {
                toast.cancel();
            }
            (statusToast = Toast.makeText(this, getString(2131886712), Toast.LENGTH_SHORT)).show();
        }
    }

    TextView averageSpeedView;

    boolean timerClicked;
    boolean isTappingDisabled;

    String lastTimeStamp;

    long clockMode;

    ArrayList arrayList;
    Bundle savedBundle;
    
    GnssStatus.Callback gnssStatusListener;

    // Orientation & Auto mode defaults
    int orientationMode = -1;

    Runnable clockTick;

    // Refreshes the timer, clock and trip displays once a second. A loop already running is
    // taken off first, so only one runs.
    public void startClock() {

        handler.removeCallbacks(clockTick);
        handler.post(clockTick = new Runnable() {
            @Override
            public void run() {
                if (trackingActive) {

                    // differenceInTime still holds the previous tick's value here, so this logs
                    // the display mode once, on the tick after elapsed time reaches exactly 30 s.
                    // If that second is skipped, nothing is logged.
                    if (differenceInTime == 30) {

                        logButtonEvent(timerView.getId(), switch (displayIndex) {

                            case 0 -> "Large";
                            case 1 -> "Larger";
                            case 2 -> "Largest_1";
                            case 3 -> "Largest_2";
                            case 4 -> "Mirrored";
                            case 5 -> "Mirrored_1";
                            case 6 -> "Mirrored_2";
                            default -> "Home";
                        });
                    }

                    // Now is formatted and parsed back with the same pattern as lastTimestamp, so
                    // both Dates have whole-second resolution and the difference is exact seconds.
                    String nowText = new SimpleDateFormat("MM/dd/yyyy\u27a0hh:mm:ss a", Locale.US).format(new Date());

                    SimpleDateFormat stampFormat = new SimpleDateFormat("MM/dd/yyyy\u27a0hh:mm:ss a", Locale.US);

                    Date startTime = null;
                    Date endTime = null;

                    try {

                        if (lastTimestamp != null) {
                            startTime = stampFormat.parse(lastTimestamp);
                        }

                    } catch (ParseException e) {

                        Toast.makeText(MainActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        Log.e("CoolTag", "run: ", e);
                    }
                    try {
                        endTime = stampFormat.parse(nowText);
                    } catch (ParseException e) {

                        Toast.makeText(MainActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        Log.e("CoolTag", "run: ", e);
                    }

                    // If lastTimestamp is null or either parse failed, differenceInTime keeps its
                    // previous value.
                    if (startTime != null && endTime != null) {
                        long difference = endTime.getTime() - startTime.getTime();
                        // Elapsed time is the seconds since lastTimestamp plus time banked before
                        // a pause. For example, 10:00:00 to 10:01:30 with 60 s banked gives 150.
                        differenceInTime = (difference / 1000) + totalSavedTime;
                    }

                    // For example, 3725 s splits into 1 h, 2 min, 5 s and shows as "1:02:05".
                    hours = (int) (differenceInTime / 3600);
                    minutes = (int) (differenceInTime % 3600 / 60);
                    savedSecond = (int) (differenceInTime % 60);

                    timeText = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, savedSecond);

                    // Even clockMode shows the stopwatch and odd shows the time of day. A negative
                    // odd value gives -1 and falls to the error toast.
                    switch ((int) (clockMode % 2)) {
                        default -> Toast.makeText(MainActivity.this, "Error in showing timer", Toast.LENGTH_SHORT).show();
                        case 0 -> {

                            currentTime = timeText;
                            timerView.setText(currentTime);

                            switch (lastTextIndex) {

                                case 0 -> {

                                    headingLabel.setText(getString(R.string.stopwatchLabel));
                                    avgBigText.setTextSize(100);
                                    avgBigText.setText("-");
                                    avgBigText.setText(currentTime);

                                }
                                case 1 -> {

                                    headingLabel.setText(getString(R.string.localTimeLabel));
                                    avgBigText.setTextSize(100);
                                    avgBigText.setText("-");
                                    avgBigText.setText(defaultHeading);

                                }
                            }
                        }
                        case 1 -> {
                            DateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
                            currentTime = df.format(new Date());

                            switch (lastTextIndex) {
                                case 0 -> {
                                    headingLabel.setText(getString(R.string.timeOfDayLabel));
                                    avgBigText.setTextSize(100);
                                    avgBigText.setText("-");
                                    avgBigText.setText(currentTime);
                                }
                                case 1 -> {
                                    headingLabel.setText(getString(R.string.localTimeLabel));
                                    avgBigText.setTextSize(100);
                                    avgBigText.setText("-");
                                    avgBigText.setText(defaultHeading);

                                }
                            }

                            timerView.setText(currentTime);
                        }
                    }

                    if (currentTime != null) {
                        compassHeadingView.setText("  |  " + currentTime + " ");
                    } else {
                        compassHeadingView.setText("");
                    }

                    // Averages longer than five characters are not shown, and the previous text
                    // stays.
                    if (averageChecked && movingAvgText != null && movingAvgText.length() <= 5) {
                        compassDirectionView.setText(getString(R.string.averageBigText) + movingAvgText + speedUnit2);
                    } else if (!averageChecked) {
                        if (avgSpeed != null && avgSpeed.length() <= 5) {
                            compassDirectionView.setText(getString(R.string.averageBigText) + avgSpeed + speedUnit2);
                        }
                    }

                    // && binds tighter than ||, so this is mode 3, or mode 1 when not flipped.
                    if (orientationMode == 3 || orientationMode == 1 && !flipOrientation) {
                        if (mirrored) {
                            compassHeadingView.setScaleX(-1);
                            compassDirectionView.setScaleX(-1);
                            averageSpeedView.setScaleX(-1);
                        }
                    }

                    int movingHours = (int) (movingTime / 3600);
                    int movingMinutes = (int) (movingTime % 3600 / 60);
                    int movingSeconds = (int) (movingTime % 60);

                    movingTimeText = String.format(Locale.US, "%d:%02d:%02d", movingHours, movingMinutes, movingSeconds);

                    // Idle time can go negative if moving time exceeds elapsed time. The checks
                    // below then blank both lines.
                    idleTime = differenceInTime - movingTime;
                    int idleHours = (int) (idleTime / 3600);
                    int idleMinutes = (int) (idleTime % 3600 / 60);
                    int idleSeconds = (int) (idleTime % 60);

                    idleTimeText = String.format(Locale.US, "%d:%02d:%02d", idleHours, idleMinutes, idleSeconds);

                    if (unitMode == 0) {

                        if (differenceInTime >= movingTime) {
                            distanceLabel.setText(getString(R.string.time_spent_moving) + " = " + movingTimeText);
                        } else {
                            distanceLabel.setText("");
                        }
                        if (idleTime > 0) {
                            countdownView.setText(getString(R.string.time_spent_idle) + " = " + idleTimeText);
                        } else {
                            countdownView.setText("");
                        }

                    } else {
                        distanceLabel.setText("");
                        countdownView.setText("");
                    }

                    if (countdownRunning2 && countdownRunning) {

                        String finalTime = "0:00:00";
                        double time;

                        if (speedUnit == 1) {
                            // Metres to miles, divided by m/s converted to mph, gives hours, then
                            // seconds. For example, 16090 m at 4.46 m/s is about 10 mi at 10 mph,
                            // which is about 3600 s or "1:00:00". A zero average speed gives
                            // infinity, which takes the 12:00:00+ branch.
                            time = (deltaValue / 1609 / (averageSpeed * 2.24)) * 3600;
                            // 43200 s is 12 hours. Longer estimates are not formatted.
                            if (time <= 43200) {
                                finalTime = String.format(Locale.US, "%d:%02d:%02d", (int) (time / 3600),
                                        (int) (time % 3600 / 60), (int) (time % 60));
                            }
                        } else if (speedUnit == 2) {
                            // Same estimate in kilometres and km/h.
                            time = (deltaValue / 1000 / (averageSpeed * 3.6)) * 3600;
                            if (time <= 43200) {
                                finalTime = String.format(Locale.US, "%d:%02d:%02d", (int) (time / 3600),
                                        (int) (time % 3600 / 60), (int) (time % 60));
                            }
                        } else {
                            // Any other unit forces the 12-hours-plus display.
                            time = 43201;
                        }

                        if (lastTextIndex == 0) {

                            if (time > 43200) {
                                headingLabel.setText(getString(R.string.ztimeEstimatedMessage));
                                avgBigText.setTextSize(100);
                                avgBigText.setText("12:00:00 + ");
                            } else if (time <= 0) {

                                headingLabel.setText(getString(R.string.stopwatchLabel));
                                avgBigText.setTextSize(100);
                                avgBigText.setText("-");
                                avgBigText.setText(timeText);

                            } else {

                                headingLabel.setText(getString(R.string.ztimeEstimatedMessage));
                                avgBigText.setTextSize(100);
                                avgBigText.setText("-");
                                avgBigText.setText(finalTime);

                            }

                        } else {

                            headingLabel.setText(getString(R.string.localTimeLabel));
                            avgBigText.setTextSize(100);
                            avgBigText.setText("-");
                            avgBigText.setText(defaultHeading);

                        }

                    }

                    if (startLatLng == null) {
                        // The start point is recorded only once, and only after both coordinates
                        // are non-zero.
                        if (latitude != 0.0 && longitude != 0.0) {
                            startLatLng = latitude + "," + longitude;
                        }
                    }

                    if (!odometerReset) {
                        // The int cast treats any speed below 1 as stopped. Each stopped tick adds
                        // one to savedRestTime, capped at 25. Any faster tick resets the count
                        // below.
                        if ((int) currentSpeed == 0) {
                            if (savedRestTime < 25) {
                                savedRestTime++;
                            }

                            // Auto reset needs 25 consecutive stopped seconds, more than 150 s of
                            // elapsed trip time, and the app in the foreground.
                            if (autoMode && savedRestTime == 25 && differenceInTime > 5 * 30 && appInForeground) {

                                // The mirrored orientation modes never auto-reset the odometer.
                                if (orientationMode == 3 || orientationMode == 1 && !flipOrientation) {
                                } else {

                                    // Setting the flag stops this block from running again until
                                    // it is cleared elsewhere.
                                    odometerReset = true;
                                    noOpHook();

                                }

                            }
                        } else {
                            savedRestTime = 0;
                        }
                    }
                } else {
                    // While not tracking, the elapsed total is banked so a resumed run adds to it.
                    totalSavedTime = differenceInTime;
                }
                // The runnable reposts itself, which keeps the one-second loop going.
                handler.postDelayed(this, 1000);
            }
        });

    }

    public void location(View view) {

        logButtonEvent(buttonReset.getId(), "Location_Button");
        // The button shrinks and drops by 100 px over 400 ms. The delayed block restores it once
        // that animation ends.
        buttonReset.animate().setDuration(400);
        buttonReset.animate().translationYBy(100);
        buttonReset.animate().scaleXBy(-0.5f);
        buttonReset.animate().scaleYBy(-0.5f);
        new Handler().postDelayed(() -> {
            buttonReset.animate().translationY(0);
            buttonReset.animate().scaleX(1.0f);
            buttonReset.animate().scaleY(1.0f);
        }, 400);

        if (GpsUtils.isGpsEnabled(this)) {

            // A latitude of exactly 0.0 is treated as no fix yet.
            if (latitude != 0.0) {
                new GeocodeTask(this).start();

            } else {
                Toast.makeText(this, getString(R.string.notify_no_location) + " \"" + getString(R.string.lock) + "\"", Toast.LENGTH_SHORT).show();

            }

        } else {

            Toast toast = Toast.makeText(this, getString(R.string.enable_gps_first), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code checkLocationSettings passes to startResolutionForResult.
        if (requestCode == locationSettingsRequestCode) {
            // Any result other than OK, including cancel, shows the GPS snackbar.
            if (resultCode != RESULT_OK)
                showGpsSnackbar();
        }
    }
    boolean countdownVisible;
    int savedValueA;
    String tripStartOriginal;
    boolean countdownMode;
    int abcValue;
    private FrameLayout massiveFrame;
    int seconds;
    String bannerAdUnitId;
    String nativeAdUnitId;
    boolean gpsConnectedAlert;
    String appOpenAdUnitId;
    String rewardedAdUnitId;
    String interstitialAdUnitId;
    boolean autoSave;
    int userInsane;
    int choice;
    int hudAds;
    int flag1;
    int flag2;
    double originalMaxSpeed;
    double speedInMps;
    private AppUpdateManager updateManager;
    boolean pendingFlag;
    double coveredCountdownDistance;
    String timerText;
    double leftCountdownDistance;
    Snackbar connectSnackbar;
    boolean wasPauseIconPressed;
    boolean pauseIconPressed;
    boolean userEnabledGpsLater;
    View compassInflatedView;
    String totalAvgText;
    boolean isRestoring;
    boolean buttonTapped;
    int restTime;
    String decimalText;
    long adShownDate;
    int savedAd1;
    String timeString;
    String headingText = "0\u00b0 N";
    String lowerLimit = "0";
    /**
     * False here and again near the end of onCreate.
     */
    boolean restartPending = false;
    /**
     * Countdown length in meters. The restore code uses the same 100.0 default.
     */
    double totalCountdownDistance = 100.0;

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
        InterstitialAd interstitialAd = new InterstitialLoader(this).getInterstitialAd();
        if (interstitialAd != null) {
            interstitialAd.show(MainActivity.this);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    if (shouldShowShareApp && (!didPressShareApp) && (!didShareApp)) {
                        // Fires when the launch count is 2, 5, 8, 11 and so on. By the time of
                        // dismissal, firstRunFlag may already have been incremented further down.
                        if (firstRunFlag == 2 || (firstRunFlag % 3 == 2)) {
                            showShareAppDialog();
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
        crashlytics.log("Start_of_onCreate");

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
                                Toast.makeText(this, "Problem occurred!", Toast.LENGTH_SHORT).show();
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
        // The locate button and the back callback both go through onBackPressLogic.
        fabLocate.setOnClickListener(view -> onBackPressLogic());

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

        clickEffect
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

        eventParams = new Bundle();
        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        // Indefinite, so it stays until code hides it.
        snackbar = Snackbar.make(mainLayout, getString(R.string.str_wait_please) +
                getString(R.string.str_wait_buildMap), Snackbar.LENGTH_INDEFINITE);

        connectSnackbar = Snackbar.make(mainLayout, getString(R.string.str_connecting),
                Snackbar.LENGTH_SHORT);

        // A long press on the map-mode button resets the trip.
        buttonMapMode.setOnLongClickListener(arg0 -> {
            resetTripData();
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
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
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

        autoOrientationEnabled = preferences.getBoolean("checkBoxAutoStart", true);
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
        autoLaunchEnabled = preferences.getBoolean("checkBoxGpsConnected", false);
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
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7b4ed1")));
            getSupportActionBar().setTitle(getString(R.string.app_name));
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
                        flipLandscape();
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
                        flipLandscape();
                    }

                }
            }

            @Override
            public void onSwipeDown() {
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
                    int swipeCountAbs;
                    if (swipeCounter < 0) {
                        // This is the absolute value of the counter, so upward and downward runs
                        // index the same three states.
                        swipeCountAbs = swipeCounter * -1;
                    } else {
                        swipeCountAbs = swipeCounter;
                    }

                    if (layoutName.equals("portraitLayout")) {
                        // Example: downward swipes from 0 move the counter to 1, 2, 3, selecting
                        // cases 1, 2, 0.
                        switch (swipeCountAbs % 3) {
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
                        switch (swipeCountAbs % 2) {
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
            public void onSwipeUp() {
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
                    int swipeCountAbs;
                    if (swipeCounter < 0) {
                        swipeCountAbs = swipeCounter * -1;
                    } else {
                        swipeCountAbs = swipeCounter;
                    }

                    if (layoutName.equals("portraitLayout")) {
                        switch (swipeCountAbs % 3) {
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
                        switch (swipeCountAbs % 2) {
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
        LocalBroadcastManager.getInstance(this).registerReceiver(gpsConnectionReceiver, new IntentFilter(NiksService.LOCATION_BROADCAST));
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
        boolean gpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Starts at scale 0 and grows, to 2.3x while waiting for a fix or 3x when GPS is off.
        // Growth is animated only on a fresh create.
        avgSpeedLabel.setScaleX(0);
        avgSpeedLabel.setScaleY(0);
        final Handler labelHandler = new Handler();
        if (gpsProviderEnabled) {
            gpsEnabled = true;
            avgSpeedLabel.setText(getString(R.string.str_wait_please) + getString(R.string.str_wait_buildMap));
            if (savedState == null) {
                avgSpeedLabel.animate().setDuration(1500).scaleX(2.3f).scaleY(2.3f);
            }
            if (layoutName.equals("portraitLayout")) snackbar.show();
        } else {
            avgSpeedLabel.setText(getString(R.string.alert_enable));
            if (savedState == null) {
                avgSpeedLabel.animate().setDuration(1500).scaleX(3f).scaleY(3f);
            }
        }
        // Runs after 1500 ms, when the growth animation ends. On recreation the label is set
        // straight back to scale 1.
        labelHandler.postDelayed(() -> {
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

        // Inflated without a parent: the exit dialog view, whose ad frame is taken from this tree.
        exitDialogView = View.inflate(this, R.layout.activity_main_massive, null);

        // MediaPlayer.create returns null if the player cannot be created.
        mediaPlayer = MediaPlayer.create(this, R.raw.doodoo);

        exitAdFrame = exitDialogView.findViewById(R.id.massive_container);

        loadNativeAd();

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
            crashlytics.log("onCreate_savedInstanceState");

            savedAd1 = savedInstanceState.getInt("bundle_ad1");
            launchCount = savedInstanceState.getInt("bundle_adCount");
            savedValueA = savedInstanceState.getInt("bundle_a");
            connectedFlag = savedInstanceState.getInt("bundle_b");
            gpsStatus = savedInstanceState.getInt("bundle_abc");
            handledFlag = savedInstanceState.getInt("bundle_gps");
            hours = savedInstanceState.getInt("bundle_h");
            minutes = savedInstanceState.getInt("bundle_min");
            savedSecond = savedInstanceState.getInt("bundle_s");
            floatingFlag = savedInstanceState.getInt("bundle_userInsane", 0);
            savedChoice = savedInstanceState.getInt("bundle_choice");
            // Defaults to -1 when the key is missing. Mode 3 is meaningful only in landscape, so
            // it is cleared for portrait.
            displayMode = savedInstanceState.getInt("bundle_display", -1);
            if (displayMode == 3 && layoutName.equals("portraitLayout")) {
                displayMode = -1;
            }
            flag1 = savedInstanceState.getInt("bundle_flag1");
            flag2 = savedInstanceState.getInt("bundle_flag2");
            eventCount = savedInstanceState.getInt("bundle_hudAds");
            savedRestTime = savedInstanceState.getInt("bundle_restTime");
            adFreeSession = savedInstanceState.getBoolean("bundle_isRewardedVideoAdShown");
            interstitialAdShown = savedInstanceState.getBoolean("bundle_isInterstitialAdShown");
            adShownOnBack = savedInstanceState.getBoolean("bundle_adShownOnBack");
            appInForeground = savedInstanceState.getBoolean("bundle_isAppOnForeground");
            checkBoxChecked = savedInstanceState.getBoolean("bundle_isCheckBoxChecked");
            fixedOrientation = savedInstanceState.getBoolean("bundle_isOnlySpeed");
            countdownRunning = savedInstanceState.getBoolean("bundle_isCountdownVisible");
            countdownReached = savedInstanceState.getBoolean("bundle_isCountdownReached");
            countdownRunning2 = savedInstanceState.getBoolean("bundle_isCountdown");
            trackingActive = savedInstanceState.getBoolean("bundle_isGPSConnected");
            gpsEnabled = savedInstanceState.getBoolean("bundle_isGPSEnabled");
            buttonPressed = savedInstanceState.getBoolean("bundle_isButtonTap");
            gpsAutoStart = savedInstanceState.getBoolean("bundle_userNowEnabledGpsAfterDisablingInBetween");
            isMediaPaused = savedInstanceState.getBoolean("bundle_isPauseIconPressed");
            flipOrientation = savedInstanceState.getBoolean("bundle_isMassiveDisplay");
            isDisplayLocked = savedInstanceState.getBoolean("bundle_isDisplayLocked");
            mirrored = savedInstanceState.getBoolean("bundle_isMirrored");
            isRated = savedInstanceState.getBoolean("bundle_isRated");
            // Stays true for 900 ms after recreation, giving other code a window in which to tell
            // restore from live updates.
            isRestoring = true;
            handler.postDelayed(() -> isRestoring = false, 900);
            startLatLng = savedInstanceState.getString("bundle_startingLatLng");
            endLatLng = savedInstanceState.getString("bundle_endingLatLng");
            maxSpeedText = savedInstanceState.getString("bundle_speedLimit", "5000");
            lowerLimitText = savedInstanceState.getString("bundle_lowerLimit", "0");
            lastTimestamp = savedInstanceState.getString("bundle_tripStart");
            startTime = savedInstanceState.getString("bundle_tripStartOriginal");
            // A started trip keeps its stamps and its pause: done(startButton) below re-stamps only
            // with tripState 0 and sets trackingActive only with startFlag 0.
            tripState = savedInstanceState.getInt("bundle_tripState");
            startFlag = savedInstanceState.getInt("bundle_startFlag");
            gpsStatusText = savedInstanceState.getString("bundle_stringGpsConnectivity");
            altitudeText = savedInstanceState.getString("bundle_stringAltitude");
            // A missing heading becomes "-" here, whereas the field starts as "0° N".
            defaultHeading = savedInstanceState.getString("bundle_stringHeadingTowards", "-");
            satellitesText = savedInstanceState.getString("bundle_stringSatellitesNumber");
            currentTime = savedInstanceState.getString("bundle_stringForTimer");
            bigTimerText = savedInstanceState.getString("bundle_stringForBigTimer");
            timeText = savedInstanceState.getString("bundle_timeString");
            movingTimeText = savedInstanceState.getString("bundle_movingTimeString");
            idleTimeText = savedInstanceState.getString("bundle_idleTimeString");
            totalDistance = savedInstanceState.getDouble("bundle_totalDistance");
            movingAvgSpeed = savedInstanceState.getDouble("bundle_movingAvgSpeed");
            totalAvgSpeed = savedInstanceState.getDouble("bundle_totalAvgSpeed");
            currentSpeed = savedInstanceState.getDouble("bundle_currentSpeed");
            maxSpeed = savedInstanceState.getDouble("bundle_originalMaxSpeed");
            maxSpeed2 = savedInstanceState.getDouble("bundle_maxSpeed");
            latitude = savedInstanceState.getDouble("bundle_latitude");
            longitude = savedInstanceState.getDouble("bundle_longitude");
            averageSpeed = savedInstanceState.getDouble("bundle_speedInMps");
            altitude = savedInstanceState.getDouble("bundle_alti");
            accuracy = savedInstanceState.getDouble("bundle_accuracy");
            degree = savedInstanceState.getDouble("bundle_degree");
            countdownDistance = savedInstanceState.getDouble("bundle_totalCountdownDistanceMeter", 100.0);
            countdownMetersCovered = savedInstanceState.getDouble("bundle_coveredCountdownDistanceMeter");
            deltaValue = savedInstanceState.getDouble("bundle_leftCountdownDistanceMeter");
            movingTime = savedInstanceState.getLong("bundle_movingTime");
            idleTime = savedInstanceState.getLong("bundle_idleTime");
            differenceInTime = savedInstanceState.getLong("bundle_differenceInTime");
            totalSavedTime = savedInstanceState.getLong("bundle_totalSavedTime");
            clockMode = savedInstanceState.getLong("bundle_whichTime");

            // A choice of 0 restores the waiting-for-fix presentation. Any other value restores
            // the connected look.
            if (connectedFlag == 0) {
                progressBar.animate().setDuration(500).alpha(1f);
                avgSpeedLabel.setText(getString(R.string.str_wait_please) + getString(R.string.str_wait_buildMap));
                if (layoutName.equals("portraitLayout")) {
                    snackbar.show();
                }
            } else {
                cellLabel.setTextColor(textColor);
                bigSpeedView.setTextColor(textColor);
                countLeftView.setTextColor(textColor);
                distanceView.setTextColor(textColor);
                progressBar.setAlpha(0f);
                avgSpeedLabel.setText(getString(R.string.str_connecting));
                if (!buttonPressed) {
                    startButton.setBackgroundColor(Color.parseColor("#b95a11"));
                    startButton.setTextColor(Color.WHITE);
                }
                startButton.setText(getString(2131886648));
                snackbar.dismiss();
                handler.postDelayed(() -> snackbar.dismiss(), 100);
            }

            // Example for a speed of 12.347: unitMode 0 gives "12 ", 1 gives "12.3 ", and 2 gives
            // "12.35 ".
            if (unitMode == 0) {
                speedText = Math.round(currentSpeed) + " ";
                avgSpeed = Math.round(totalAvgSpeed) + " ";
                movingAvgText = Math.round(movingAvgSpeed) + " ";
                maxSpeedText2 = Math.round(maxSpeed2) + " ";
            } else if (unitMode == 1) {
                speedText = String.format(Locale.US, "%.1f ", currentSpeed);
                avgSpeed = String.format(Locale.US, "%.1f ", totalAvgSpeed);
                movingAvgText = String.format(Locale.US, "%.1f ", movingAvgSpeed);
                maxSpeedText2 = String.format(Locale.US, "%.1f ", maxSpeed2);
            } else {
                speedText = String.format(Locale.US, "%.2f ", currentSpeed);
                avgSpeed = String.format(Locale.US, "%.2f ", totalAvgSpeed);
                movingAvgText = String.format(Locale.US, "%.2f ", movingAvgSpeed);
                maxSpeedText2 = String.format(Locale.US, "%.2f ", maxSpeed2);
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
                avgSpeedLabel2.setText(getString(R.string.setting_avg) + avgSpeed + speedUnit2);
                autoSizeSpeedText.setText(avgSpeed + speedUnit2);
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
                distanceView.setText(maxSpeedText2);
            } else {
                distanceView.setText(maxSpeedText2 + speedUnit2);
            }
            timerView.setText(currentTime);
            avgBigText.setTextSize(10f);
            avgBigText.setText("-");
            avgBigText.setText(currentTime);
            errorLabel.setText(gpsStatusText);
            altitudeView.setText(altitudeText);
            elapsedLabel.setText("Direction \u27a0 " + defaultHeading);
            // Falls back to "Satellites = 0 / 0" when no satellite text was saved.
            if (satellitesText != null) {
                gpsLabel.setText(satellitesText);
            } else {
                gpsLabel.setText("Satellites = 0 / 0");
            }
            wasPauseIconPressed = isMediaPaused;
            // Tracking resumes only for choice 1. Display mode 3 is the mirrored landscape
            // variant, so its views get scaleX -1.
            if (connectedFlag == 1) {
                done(startButton);
                startClock();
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
                snackbar.dismiss();
                connectSnackbar.dismiss();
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
            showNavigationDialog();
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
        updateBackgroundLocationItem();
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
                    showFeedbackDialog(getString(2131886213), "How can we help you?", "Developer");
                } else if (itemId == 2131296900) {
                    logButtonEvent(8, "Pro_Version");
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.example.speedometerandodometerpro")));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, "Problem occurred!", Toast.LENGTH_SHORT).show();
                    }
                } else if (itemId == 2131296574) {
                    logButtonEvent(9, "Drive_With_Maps");
                    showNavigationDialog();
                } else if (itemId == 2131296342) {
                    logButtonEvent(24, "Weather_Report");
                    // Weather needs a known unit and an active session (choice 1). Otherwise a
                    // hint is shown that matches the current state.
                    if (speedUnit != 0 && connectedFlag == 1) {
                        try {
                            postJson("http://api.openweathermap.org/data/2.5/weather?lat=" + latitude
                                            + "&lon=" + longitude + "&APPID=YOUR_OPENWEATHERMAP_API_KEY",
                                    new WeatherCallback(this));
                        } catch (Exception e) {
                            Toast.makeText(this, "Error occurred. Please try again later", Toast.LENGTH_SHORT).show();
                            Log.e("CoolTag", "onCreate: ", e);
                        }
                    } else if (connectedFlag != 0) {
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
                    showUpgradeDialog(false);
                    logButtonEvent(88, "Version_2");
                } else if (itemId == 2131296918) {
                    logButtonEvent(89, "Remove_Ads_Navigation");
                    startActivity(new Intent(this, ShareAppActivity.class));
                    overridePendingTransition(2130772017, 2130772018);
                } else if (itemId == 2131296970) {
                    logButtonEvent(90, "Share_App_Navigation");
                    startActivity(Intent.createChooser(buildShareIntent(), "Share using"));
                    overridePendingTransition(2130772017, 2130772018);
                }
            }, 150);
            drawerLayout.closeDrawers();
            return true;
        });
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 2131886550, 2131886184) {
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        // A fresh create starts the trip at zero. A restored create keeps the bundle values read
        // above.
        if (savedState == null) {
            totalDistance = 0.0;
            odometerReset = false;
            drawerLayout.closeDrawers();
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
        crashlytics.log("End_of_onCreate");
        // Only returning users on a fresh create.
        if (firstRunFlag > 1 && savedState == null) {
            initXmode();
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
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setDefaultsAsync(defaults);
        remoteConfig.setConfigSettingsAsync(settings);
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            showAppInDrawer = remoteConfig.getBoolean("app1_showInDrawer");
            boolean showInMiddle = remoteConfig.getBoolean("app1_showInMiddle");
            navigationView.getMenu().findItem(2131296366).setVisible(showAppInDrawer);
            shouldShowShareApp = remoteConfig.getBoolean("should_show_share_app");
            shareDialogTitle = remoteConfig.getString("share_app_dialog_title");
            // Remote text may contain a literal backslash followed by n. It is turned into a real
            // line break.
            shareDialogBody = remoteConfig.getString("share_app_dialog_body").replace("\\n", "\n");
            shareNegativeText = remoteConfig.getString("share_app_dialog_negative_button_text");
            sharePositiveText = remoteConfig.getString("share_app_dialog_positive_button_text");
            navigationView.getMenu().findItem(2131296918).setVisible(shouldShowShareApp);
            String promoTitle = remoteConfig.getString("app_promo_title");
            navigationView.getMenu().findItem(2131297134).setTitle(promoTitle);
            // The middle promo needs the fourth launch or later, a fresh create, the remote flag
            // and the local allowance. canShowApp2InMiddle is cleared before showing, so it
            // appears once per process.
            if (firstRunFlag > 3 && savedState == null && showInMiddle && canShowApp2InMiddle && !isFinishing()) {
                canShowApp2InMiddle = false;
                showUpgradeDialog(true);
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
                MainActivity.this.onBackPressLogic();
            }
        });
        appUpdateManager = AppUpdateManagerFactory.create(this);
        observeResults();
    }
    private RewardedAd billingHelper;
    OnUserEarnedRewardListener productDetails;
    Toast lockToast;
    MenuItem countdownItem, secondaryMenuItem;

    boolean isMediaPaused;
    boolean showToolbarReadings;
    boolean isServiceBound;

    int lastIndex = -1;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_home, menu);

        Drawable icon = menu.findItem(R.id.id_settings).getIcon();
        icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        // The settings item's view exists only after the menu is laid out, so the lookup is posted
        // to run later. It can still be null, and then the long-press exit is not installed.
        new Handler().post(() -> {
            View view = MainActivity.this.findViewById(R.id.id_settings);
            if (view != null) {//app is not fully loaded
                view.setOnLongClickListener(v -> {
                    // A long press on settings closes the screen for good. keepRunning and
                    // appExiting are set before finish() so other code can tell this exit from a
                    // plain destroy.
                    keepRunning = false;
                    appExiting = true;
                    MainActivity.this.finish();
                    return true;
                });
            }
        });

        MenuItem dndItem = menu.findItem(R.id.id_dnd);
        // The title follows the system's real Do Not Disturb state, not the stored preference. Any
        // filter other than ALL (priority, alarms or none) counts as on.
        int currentFilter = notificationManager.getCurrentInterruptionFilter();

        if (currentFilter == NotificationManager.INTERRUPTION_FILTER_ALL) { //DND is currently off
            dndActivated = false;
            dndItem.setTitle(getString(R.string.dnd_activate));
        } else { //DND is currently On
            dndActivated = true;
            dndItem.setTitle(getString(R.string.dnd_deactivate));
        }

        //Always change the speed fonts in landscape view
        if (layoutName.equals("landscapeLayout")) {
            bigSpeedView.setTypeface(typeface);
            countLeftView.setTypeface(typeface);
            distanceView.setTypeface(typeface);
        }

        MenuItem lockItem = menu.findItem(R.id.id_lock);
        MenuItem playPause = menu.findItem(R.id.id_playPause);
        MenuItem saveItem = menu.findItem(R.id.id_save);
        // Both items start hidden and are shown only when speed controls exist.
        playPause.setVisible(false);
        saveItem.setVisible(false);
        // The second isMediaPaused block below runs after this one and sets the icon and title
        // again, with the colours.
        if (isMediaPaused){
            playPause.setIcon(android.R.drawable.ic_media_play).setTitle(getString(R.string.play));
        } else {
            playPause.setIcon(android.R.drawable.ic_media_pause).setTitle(getString(R.string.pause));
        }

        if (hasSpeedControls) {
            playPause.setVisible(true);
            saveItem.setVisible(true);
            new Handler().post(() -> {
                View view = MainActivity.this.findViewById(R.id.id_save);
                if (view != null) {//app is not fully loaded
                    view.setOnLongClickListener(v -> {
                        saveTripData(false, true);
                        return true;
                    });
                }
            });
        } else {
            playPause.setVisible(false);
            saveItem.setVisible(false);
        }

        if (isMediaPaused) {
            playPause.setIcon(android.R.drawable.ic_media_play).setTitle(getString(R.string.play));
            playPause.getIcon().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
            buttonCancel.setText(getString(R.string.ready));
            buttonCancel.setBackgroundColor(Color.GREEN);
            buttonCancel.setTextColor(Color.BLACK);
        } else {
            playPause.setIcon(android.R.drawable.ic_media_pause).setTitle(getString(R.string.pause));
            playPause.getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            buttonCancel.setText(getString(R.string.stop));
            buttonCancel.setBackgroundColor(buttonColor);
            buttonCancel.setTextColor(textColor);
        }


        if (showToolbarReadings) {
            menu.findItem(R.id.item1).setVisible(true).setActionView(compassHeadingView);
            menu.findItem(R.id.item2).setVisible(true).setActionView(compassDirectionView);
            menu.findItem(R.id.item3).setVisible(true).setActionView(averageSpeedView);
        }

        lockItem.getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        saveItem.getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        // These two items are cached for the countdown handlers. They are set only after the menu
        // is created, and those handlers use them without a null check.
        countdownItem = menu.findItem(R.id.id_countdown);
        secondaryMenuItem = menu.findItem(R.id.id_stopCountdown);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        FirebaseCrashlytics.getInstance().log("Start_of_onDestroy");
        // Cleanup runs after super.onDestroy(), so every field used below must still be set. A
        // null databaseHelper, database, handler or vibrator throws here.
        super.onDestroy();
        trackingActive = false;
        SettingsActivity.settingsChanged = false;
        databaseHelper.close();
        database.close();
        // Pending callbacks are cleared before the delayed stop below is posted, so the stop
        // survives this clear.
        handler.removeCallbacksAndMessages(null);
        vibrator.cancel();
        stopSound();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(gpsConnectionReceiver);
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // Changing the interruption filter without policy access throws SecurityException, so the
        // filter is reset only when access is granted.
        if (!dndAllowed && notificationManager.isNotificationPolicyAccessGranted()) {
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        }

        // Waits one second before stopping the service. If a new instance comes to the foreground
        // in that time, appInForeground keeps the service running.
        handler.postDelayed(() -> {
            if (!appInForeground && DummyService.running) {
                FirebaseCrashlytics.getInstance().log("stopping_dummy_service_onDestroy");
                stopService(serviceIntent);
            }
        }, 1000);
        FirebaseCrashlytics.getInstance().log("End_of_onDestroy");
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
        overridePendingTransition(2130772017, 2130772018);
    }

    /** Mirrors the landscape readouts on odd calls and restores them on even ones. */
    void flipLandscape() {
        landscapeFlipCount++;
        // Odd counts mirror the views with scaleX -1, and even counts restore them. The result is
        // saved as "bundle_isMirrored".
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

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.id_settings) {
            openSettings();
        } else if (id == R.id.id_save) {
            logButtonEvent(optionsMenu.findItem(R.id.id_save).getItemId(), "Save_Icon");
            save(startButton);
        }else if (id == R.id.id_save2) {
            save(startButton);
        }else if (id == R.id.id_playPause) {
            logButtonEvent(13, "Pause");
            stopButton(buttonCancel);
        }else if (id == R.id.id_addMode) {
            retrieve(retrieveButton);
        }else if (id == R.id.id_shareCurrentLocation) {
            logButtonEvent(3, "ShareLocation");
            // Sharing needs a speed unit other than 0 and connectedFlag 1. connectedFlag 0 gives a
            // GPS message, and any other case gives the speed-unit message.
            if (speedUnit != 0 && connectedFlag == 1) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Locale.US keeps a dot as the decimal mark, for example "48.858370,2.294481". A
                // comma locale would write "48,858370", which adds commas to the link's coordinate
                // pair.
                String location = String.format(Locale.US, "%f,%f", latitude, longitude);
                String shareBody = "I am using \"GPS Speedometer: Speed Tracker\" app" +
                        " and this is my current location. Open this link using Google Maps" + "\n\n" +
                        "http://maps.google.com/maps?q=loc:" + location + "\n\n" +
                        "You can also download the app from the Play Store:" + " \n" + "https://play.google.com/store/apps/details?id=com.gallalix.niksgps";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Send Via"));
            } else if (connectedFlag == 0) {
                if (gpsEnabled) {
                    if (layoutName.equals("portraitLayout")) {
                        // Toasts here appear only in the portrait layout. Other layouts give no
                        // feedback.
                        Toast.makeText(this, getString(R.string.gps_single) + getString(R.string.wait_shareLoc), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (layoutName.equals("portraitLayout")) {
                        Toast.makeText(this, getString(R.string.gps_enable), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (layoutName.equals("portraitLayout")) {
                    Toast.makeText(this, getString(R.string.toast_not_allowed_speed_unit) + " \"" + getString(R.string.title_speed_limits) + "\"", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.id_setMinSpeed) {
            setMinSpeed(minSpeedButton);
        } else if (id == R.id.id_setMaxSpeed) {
            setMaxSpeed(maxSpeedButton);
        } else if (id == R.id.id_inaccurateLocation) {
            logButtonEvent(optionsMenu.findItem(R.id.id_inaccurateLocation).getItemId(), "Accuracy_Rate");
            AlertDialog locationDialog = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.inaccurate_location))
                    .setMessage(getString(R.string.inaccurate_location_message))
                    .setIcon(android.R.drawable.ic_menu_mylocation)
                    .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss()).show();
            styleDialog(locationDialog);
        } else if (id == R.id.id_incorrectReadings) {
            logButtonEvent(optionsMenu.findItem(R.id.id_incorrectReadings).getItemId(), "Incorrect_Readings");
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.give_feedback_same_location)).setMessage(getString(R.string.give_feedback_text))
                    .setPositiveButton(R.string.give_feedback, (dialog, which) -> showFeedbackDialog(getString(R.string.give_feedback_same_location), "Please tell us how can we help you.", "Readings"))
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel())
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            styleDialog(alertDialog);
        } else if (id == R.id.id_densityDpi) {
            logButtonEvent(12, "Resize_Window");
            SharedPreferences.Editor editor = getSharedPreferences("file_speed", MODE_PRIVATE).edit();
            LinearLayout layoutView = new LinearLayout(this);
            layoutView.setOrientation(LinearLayout.HORIZONTAL);
            layoutView.setGravity(Gravity.CENTER_HORIZONTAL);
            final EditText widthText = new EditText(this);
            widthText.requestFocus();
            widthText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            widthText.setInputType(InputType.TYPE_CLASS_NUMBER);
            TextView textView = new TextView(this);
            textView.setText("X");
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setLayoutParams(new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT));
            final EditText heightText = new EditText(this);
            heightText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            heightText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The hint follows densityDpi in steps of 200. For example, 420 gives "600" and 640
            // gives "800".
            if (densityDpi < 200) {
                widthText.setHint("200");
                heightText.setHint("200");
            } else if (densityDpi < 400) {
                widthText.setHint("400");
                heightText.setHint("400");
            } else if (densityDpi < 600) {
                widthText.setHint("600");
                heightText.setHint("600");
            } else {
                widthText.setHint("800");
                heightText.setHint("800");
            }
            layoutView.addView(widthText);
            layoutView.addView(textView);
            layoutView.addView(heightText);
            AlertDialog sizeDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.width_height)).setView(layoutView)
                    .setPositiveButton(getString(R.string.done), (dialog, which) -> {
                        // If parsing fails, the value not yet parsed stays 0. Either way this
                        // leads to the "less than 150" toast after the "Invalid input" toast.
                        int width = 0;
                        int height = 0;
                        try {
                            width = Integer.parseInt(widthText.getText().toString());
                            height = Integer.parseInt(heightText.getText().toString());
                        } catch (Exception e) {
                            Log.e("CoolTag", "onOptionsItemSelected: ", e);
                            Toast.makeText(MainActivity.this, "Invalid input received", Toast.LENGTH_SHORT).show();
                        }
                        // Both sides must be at least 150. Number input has no sign, and the
                        // length limits of 4 and 5 digits keep parseInt from overflowing. The
                        // values go to the "file_speed" preferences file.
                        if (width > 149 && height > 149) {
                            editor.putInt("key_width", width);
                            editor.putInt("key_height", height);
                            editor.apply();
                            Toast.makeText(MainActivity.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Width and height can't be less than 150", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss()).show();
            styleDialog(sizeDialog);
        } else if (id == R.id.id_calculator) {
            logButtonEvent(1, "Calculator");
            CalculatorDialog calculatorDialog = new CalculatorDialog(this);
            // The mask drops alpha and keeps only RGB. For example, 0xFF000000 becomes "#000000",
            // so any black background, whatever its alpha, gets the dark grey instead.
            String hexColor = String.format("#%06X", (0xFFFFFF & backColor));

            if (hexColor.equals("#000000")) {
                calculatorDialog.setColors(Color.parseColor("#F7373535"), buttonColor, textColor);
            } else {
                calculatorDialog.setColors(backColor, buttonColor, textColor);
            }

            Window window = calculatorDialog.getWindow();
            if (window != null) {
                // The animation is set before show() so the opening uses it.
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
                calculatorDialog.show();
                // The size is applied after show() so the dialog's own layout does not replace the
                // full width. If getWindow() is null, the dialog is never shown.
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        } else if (id == R.id.id_lock) {
            logButtonEvent(optionsMenu.findItem(R.id.id_lock).getItemId(), "Lock");
            // The last lock toast is cancelled so quick taps don't queue toasts.
            if (lockToast != null) {
                lockToast.cancel();
            }
            if (!isDisplayLocked) {
                isDisplayLocked = true;
                int rotation;
                WindowManager windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
                // Without a display, rotation falls back to 0, which locks portrait.
                Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
                if (display != null) {
                    rotation = display.getRotation();
                } else {
                    rotation = 0;
                }

                // Each rotation maps to its fixed orientation, so the screen stays as it is: 90
                // gives landscape and 270 gives reverse landscape. There is no default, so an
                // unknown value leaves the orientation unlocked while the menu shows it locked.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;

                }

                optionsMenu.findItem(R.id.id_lock).setIcon(R.drawable.lock_icon).setTitle(getString(R.string.open));
                lockToast = Toast.makeText(this, getString(R.string.open), Toast.LENGTH_SHORT);
                lockToast.setGravity(Gravity.TOP | Gravity.END, 0, 120);
                lockToast.show();
            } else {
                isDisplayLocked = false;
                // Unlocking allows all four orientations, including reverse portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                optionsMenu.findItem(R.id.id_lock).setIcon(R.drawable.unlock_icon).setTitle(getString(R.string.close));
                lockToast = Toast.makeText(this, getString(R.string.close), Toast.LENGTH_SHORT);
                lockToast.setGravity(Gravity.TOP | Gravity.END, 0, 120);
                lockToast.show();
            }
            optionsMenu.findItem(R.id.id_lock).getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        } else if (id == R.id.id_dnd) {
            logButtonEvent(optionsMenu.findItem(R.id.id_dnd).getItemId(), "DND");
            if (notificationManager == null) {
                return false;
            }

            // DND is turned off only when it is marked active and access is still granted. If
            // access was revoked, the turn-on path below runs instead.
            if (dndActivated && notificationManager.isNotificationPolicyAccessGranted()) {
                dndActivated = false;
                prefs.edit().putBoolean("key_isDndActivated", false).apply();
                optionsMenu.findItem(R.id.id_dnd).setTitle(getString(R.string.dnd_activate));
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            } else {
                isDndAsked = prefs.getBoolean("key_isDndAsked", false);
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                // The first time, an explanation dialog comes before the policy access settings.
                // This code does not write key_isDndAsked.
                if (!isDndAsked) {
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dnd_activate))
                            .setMessage(getString(R.string.dnd_request))
                            .setPositiveButton(getString(R.string.allow), (dialog1, which) -> {
                                Toast.makeText(MainActivity.this, getString(R.string.dnd_onetime_request), Toast.LENGTH_LONG).show();
                                settingsLauncher.launch(intent);
                            })
                            .setNegativeButton(getString(R.string.cancel), null).show();
                    styleDialog(dialog);
                } else {
                    if (notificationManager.isNotificationPolicyAccessGranted()) {
                        dndActivated = true;
                        prefs.edit().putBoolean("key_isDndActivated", true).apply();
                        optionsMenu.findItem(R.id.id_dnd).setTitle(getString(R.string.dnd_deactivate));
                        // FILTER_NONE silences every interruption, alarms included.
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.dnd_onetime_request), Toast.LENGTH_LONG).show();
                        settingsLauncher.launch(intent);
                    }
                }
            }
        } else if (id == R.id.id_countdown) {
            logButtonEvent(15, "Start_Countdown");
            if (speedUnit != 0 && connectedFlag == 1) {
                // A distance entered earlier is reused without asking again until the countdown is
                // stopped.
                if (countdownRunning2) {
                    // Distance already entered, no need to enter values again
                    countdownRunning = true;
                    setLayoutState(0);
                } else {
                    final EditText distanceText = new EditText(this);
                    distanceText.requestFocus();
                    // The phone keypad allows characters such as '+', '#' and '*'. These make
                    // parseDouble throw, and the catch below shows "invalid input".
                    distanceText.setInputType(InputType.TYPE_CLASS_PHONE);
                    distanceText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    AlertDialog.Builder distanceDialog = new AlertDialog.Builder(MainActivity.this);
                    if (speedUnit == 1) {
                        distanceDialog.setMessage(getString(R.string.enter_distance));
                        distanceText.setHint("100 miles");
                    } else if (speedUnit == 2) {
                        distanceDialog.setMessage(getString(R.string.enter_distance));
                        distanceText.setHint("100 km");
                    } else {
                        // Only speedUnit 1 and 2 support a countdown. Other units stop here before
                        // the dialog is built.
                        Toast.makeText(this, "This feature is only available in MPH and km/h option", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    distanceDialog.setView(distanceText);
                    distanceDialog.setPositiveButton(getString(R.string.done), (dialog, which) -> {
                        try {
                            // Zero and negative distances are rejected. NaN also fails this test.
                            if (Double.parseDouble(distanceText.getText().toString()) > 0) {
                                if (speedUnit == 1) {
                                    // Stored in metres at 1609 per mile, so 100 miles becomes
                                    // 160900. Kilometres use 1000, so 100 km becomes 100000.
                                    countdownDistance = Double.parseDouble(distanceText.getText().toString()) * 1609;
                                } else if (speedUnit == 2) {
                                    countdownDistance = Double.parseDouble(distanceText.getText().toString()) * 1000;
                                }
                                // Both flags are set only after a valid distance, so a failed
                                // entry leaves any current countdown state as it was.
                                countdownRunning2 = true;
                                countdownRunning = true;
                                setLayoutState(0);
                                countdownItem.setTitle(getString(R.string.id_start_feature));
                                secondaryMenuItem.setVisible(true);
                            } else {
                                Toast.makeText(this, getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
                        }
                    });
                    distanceDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                    AlertDialog dialog = distanceDialog.show();
                    styleDialog(dialog);
                }
            } else if (connectedFlag == 0) {
                if (gpsEnabled) {
                    if (layoutName.equals("portraitLayout")) {
                        Toast.makeText(MainActivity.this, getString(R.string.gps_single) + getString(R.string.wait_shareLoc), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (layoutName.equals("portraitLayout")) {
                        Toast.makeText(this, getString(R.string.gps_enable), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.toast_not_allowed_speed_unit) + " \"" + getString(R.string.title_speed_limits) + "\"", Toast.LENGTH_SHORT).show();
            }


        } else if (id == R.id.id_stopCountdown) {
            logButtonEvent(16, "Stop_Countdown");
            // Clears every countdown value, so the next start asks for a distance again.
            countdownRunning2 = false;
            countdownRunning = false;
            countdownReached = false;
            countdownMetersCovered = 0;
            deltaValue = 0;
            countdownDistance = 100;
            altitudeLabel.setText(getString(R.string.altitude));
            secondaryMenuItem.setVisible(false);
            countdownItem.setTitle(getString(R.string.id_stop_feature));
        } else if (id == R.id.horizontal_flip_landscape) {
            flipLandscape();
        } else if (id == R.id.id_video_ads_get_premium) {
            logButtonEvent(58, "Video_Ads_Menu");
            View view = View.inflate(this, R.layout.show_video_ad_dialog, null);
            AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).show();
            styleDialog(alertDialog);
            final Button watchVideoButton = view.findViewById(R.id.dialog_watch_video_dialog_button_watch);
            watchVideoButton.setOnClickListener(view1 -> {
                // The dialog is closed before the rewarded video starts, and also when
                // rewardedAd is null and only the error toast shows.
                alertDialog.dismiss();
                if (rewardedAd != null) {
                    rewardedAd.show(MainActivity.this, rewardListener);
                } else {
                    Toast.makeText(MainActivity.this, "Error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });
            final Button cancelButton = view.findViewById(R.id.dialog_watch_video_dialog_button_cancel);
            cancelButton.setOnClickListener(view12 -> alertDialog.dismiss());
            clickEffect.applyPressFade(watchVideoButton).applyPressFade(cancelButton);
        }
        // Every handled item, including DND when access is missing, still goes through super. Only
        // a null notificationManager returns false.
        return super.onOptionsItemSelected(item);
    }
    int adCount;

    int focusChangeCount;

    boolean snackShown;
    boolean isCountdownEnabled;
    boolean openingRecords;

    String tripDateText, tripTimeText, tripDistanceText;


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
        if (requestCode == backgroundLocationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateBackgroundLocationItem();
            }
        } else if (requestCode == fineLocationRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Once permission is granted, consent is set up and the activity is rebuilt so
                // that setup reruns with location available.
                initXmode();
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
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, activity.fineLocationRequestCode);
                            } else {
                                Intent i = new Intent();
                                i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                // This count is bumped before the settings screen opens, which
                                // keeps the onStart check (firstRunFlag > 1) showing this dialog
                                // on return until permission is granted.
                                activity.firstRunFlag++;
                                activity.secondSettingsLauncher.launch(i);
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
        FirebaseCrashlytics.getInstance().log("Start_of_onResume");
        super.onResume();
        openingRecords = false;
        appInForeground = true;
        // The service is started only if it is not already running and fine location is granted.
        if (!DummyService.running && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FirebaseCrashlytics.getInstance().log("starting_dummy_service");
            try {
                // From API 26 the foreground-start call is used, and the service must then promote
                // itself to the foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            } catch (Exception e) {
                String msg = e.getClass().getName();
                // The failure is recognised by its class name. Only this case shows a toast.
                // Every failure is recorded, and resuming continues either way.
                if (msg != null && msg.contains("ForegroundServiceStartNotAllowedException")) {
                    FirebaseCrashlytics.getInstance().log("ForegroundService blocked - showing notification");
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Toast.makeText(this, "Cannot start background service", Toast.LENGTH_SHORT).show();
                } else {
                    FirebaseCrashlytics.getInstance().log("Failed to start service: " + e.getClass().getSimpleName());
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
            countdownEnabled = preferences.getBoolean("checkBoxCountdown", true);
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
        FirebaseCrashlytics.getInstance().log("End_of_onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        FirebaseCrashlytics.getInstance().log("saving_state");
        bundle.putInt("bundle_ad1", savedAd1);
        bundle.putInt("bundle_adCount", launchCount);
        bundle.putInt("bundle_hudAds", eventCount);
        bundle.putInt("bundle_a", savedValueA);
        bundle.putInt("bundle_b", connectedFlag);
        bundle.putInt("bundle_abc", gpsStatus);
        bundle.putInt("bundle_gps", handledFlag);
        bundle.putInt("bundle_h", hours);
        bundle.putInt("bundle_min", minutes);
        bundle.putInt("bundle_s", savedSecond);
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
        bundle.putInt("bundle_tripState", tripState);
        bundle.putInt("bundle_startFlag", startFlag);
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
        bundle.putDouble("bundle_coveredCountdownDistanceMeter", countdownMetersCovered);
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
        FirebaseCrashlytics.getInstance().log("Start_of_onStart");
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // This clears every notification this app has posted.
        if (manager != null) manager.cancelAll();
        // If no LocationManager exists, gpsEnabled keeps its previous value.
        if (locationManager != null) {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        setLocationListener();
        // The permission dialog is skipped on the first runs. Only a count above 1 brings it up.
        if (firstRunFlag > 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                MainActivity activity = this;
                styleDialog(new AlertDialog.Builder(this)
                        .setTitle(getString(2131886378))
                        .setMessage(getString(2131886740))
                        .setPositiveButton(2131886623, (dialog, which) -> {
                            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, activity.fineLocationRequestCode);
                            } else {
                                Intent i = new Intent();
                                i.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                i.setData(Uri.fromParts("package", activity.getPackageName(), null));
                                activity.firstRunFlag++;
                                activity.secondSettingsLauncher.launch(i);
                            }
                        })
                        .setNegativeButton(getString(2131886276), (dialog, which) -> activity.finish())
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setCancelable(false)
                        .show());
            }
        }
        FirebaseCrashlytics.getInstance().log("End_of_onStart");
    }

    @Override
    protected void onStop() {
        FirebaseCrashlytics.getInstance().log("Start_of_onStop");
        super.onStop();
        appInForeground = false;
        // The odometer is saved on every stop, whether or not autoSave is on.
        prefs.edit().putInt("odometerDistanceInMetersSaved", distanceTotal).apply();

        // Auto-save is skipped while the records screen is being opened
        if (autoSave) {
            // openingRecords is set by retrieve() and cleared in onResume. A trip is saved only
            // when all four texts are present. A save failure is logged so onStop still finishes.
            if (!openingRecords && distanceText != null && avgSpeed != null && movingAvgText != null && timeText != null) {
                try {
                    saveTripData(true, false);
                } catch (Exception e) {
                    Log.e("CoolTag", "onStop: ", e);
                }
            }
        }
        FirebaseCrashlytics.getInstance().log("End_of_onStop");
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
        // resetTripData runs only on the positive button. The negative button just dismisses the
        // dialog.
        styleDialog(new AlertDialog.Builder(this)
                .setTitle(getString(2131886729))
                .setMessage("This will reset all values to 0, except the odometer readings. Do you want to continue?" +
                        "\n\nTip: Long-press the \"RESET\" button to skip this confirmation.")
                .setIcon(android.R.drawable.stat_sys_warning)
                .setPositiveButton(getString(2131886739), (dialog, which) -> activity.resetTripData())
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

    public void save(View view) {
        ContentValues contentValues = new ContentValues();
        try {
            // These four texts stay null until a trip has produced values. Saving before then only
            // shakes the start button and shows a toast.
            if (distanceText == null || avgSpeed == null || movingAvgText == null || timeText == null) {
                shakeView(buttonStart);
                Toast.makeText(MainActivity.this, this.getString(R.string.tripNotStarted), Toast.LENGTH_SHORT).show();

                return;
            }
            AlertDialog.Builder saveDialog = new AlertDialog.Builder(MainActivity.this);
            saveDialog.setTitle(this.getString(R.string.saveTripDialog));
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is forced open so the name can be typed at once. The OK and Cancel
                // handlers hide it again.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            final EditText input = new EditText(MainActivity.this);
            input.requestFocus();
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)}); //the length of tripName is limited to 25

            saveDialog.setView(input);

            saveDialog.setPositiveButton(this.getString(R.string.ok), (dialog, which) -> {
                // A name like "from.to ..." containing "p09" inserts one trip per number in that
                // range. Any other name, also one holding "p09", is saved as it is.
                if (input.getText().toString().contains("p09") && input.getText().toString().split(" ")[0].matches("\\d+\\.\\d+")) {
                    // The first space-separated word is split on the dot. For example, "7.9 p09"
                    // gives a=7 and b=9, and inserts trips named 9, 8 and 7 in that order. Nothing
                    // is inserted when a is greater than b.
                    String[] s = input.getText().toString().split(" ")[0].split("\\.");
                    int a = Integer.parseInt(s[0]);
                    int b = Integer.parseInt(s[1]);
                    for (int i = b; i >= a; i--) {
                        // Uses a 12-hour clock with an AM/PM marker. Locale.US keeps the digits
                        // and the marker the same on every device locale. lastTimestamp uses this
                        // same pattern.
                        endTime = new SimpleDateFormat("MM/dd/yyyy" + "➠" + "hh:mm:ss a", Locale.US).format(new Date());
                        endLatLng = latitude + "," + longitude;
                        tripName = "" + i;
                        contentValues.put("colTripEndTime", endTime);
                        contentValues.put("colTotalTime", timeText);
                        contentValues.put("colTripStartTime", startTime);
                        contentValues.put("colTripName", tripName);
                        contentValues.put("colCategoryName", "unknown691");
                        contentValues.put("colStartingLatLng", startLatLng);
                        contentValues.put("colEndingLatLng", endLatLng);
                        contentValues.put("colMovingTime", movingTimeText);
                        contentValues.put("colIdleTime", idleTimeText);
                        contentValues.put("colDistance", distanceText + distanceUnit);
                        contentValues.put("colAvgSpeed", avgSpeed + speedUnit2);
                        contentValues.put("colMovingAvgSpeed", movingAvgText + speedUnit2);
                        contentValues.put("colMaxSpeed", maxSpeedText2 + speedUnit2);
                        // unitMode 0 rounds to a whole number, 1 keeps one decimal, and any other
                        // value keeps two. For example, a maxSpeed of 12.346 gives "12 ", "12.3 "
                        // or "12.35 ", followed by the unit.
                        contentValues.put("colMaxSpeedOriginal", unitMode == 0 ? Math.round(maxSpeed) + " " + speedUnit2 : unitMode == 1 ? String.format(Locale.US, "%.1f ", maxSpeed) + speedUnit2 : String.format(Locale.US, "%.2f ", maxSpeed) + speedUnit2);
                        database.insert("GPS", null, contentValues); //insert all the trip info to the database.
                        // The same ContentValues is reused for every row, so it is emptied after
                        // each insert.
                        contentValues.clear();
                    }
                } else {
                    endTime = new SimpleDateFormat("MM/dd/yyyy" + "➠" + "hh:mm:ss a", Locale.US).format(new Date());
                    endLatLng = latitude + "," + longitude;
                    tripName = input.getText().toString();
                    contentValues.put("colTripEndTime", endTime);
                    contentValues.put("colTotalTime", timeText);
                    contentValues.put("colTripStartTime", startTime);
                    contentValues.put("colTripName", tripName);
                    contentValues.put("colCategoryName", "unknown691");
                    contentValues.put("colStartingLatLng", startLatLng);
                    contentValues.put("colEndingLatLng", endLatLng);
                    contentValues.put("colMovingTime", movingTimeText);
                    contentValues.put("colIdleTime", idleTimeText);
                    contentValues.put("colDistance", distanceText + distanceUnit);
                    contentValues.put("colAvgSpeed", avgSpeed + speedUnit2);
                    contentValues.put("colMovingAvgSpeed", movingAvgText + speedUnit2);
                    contentValues.put("colMaxSpeed", maxSpeedText2 + speedUnit2);
                    contentValues.put("colMaxSpeedOriginal", unitMode == 0 ? Math.round(maxSpeed) + " " + speedUnit2 : unitMode == 1 ? String.format(Locale.US, "%.1f ", maxSpeed) + speedUnit2 : String.format(Locale.US, "%.2f ", maxSpeed) + speedUnit2);
                    database.insert("GPS", null, contentValues); //insert all the trip info to the database.
                    contentValues.clear();
                    // The update prompt follows only a normal single save.
                    showUpdatePrompt();
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            });
            saveDialog.setNegativeButton(this.getString(R.string.cancel), (dialog, which) -> {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.cancel();
            });
            AlertDialog alertDialog = saveDialog.show();
            styleDialog(alertDialog);

            logButtonEvent(buttonStart.getId(), "SAVE_Button");
        } catch (Exception e) {
            Log.e("CoolTag", "save: ", e);
            Toast.makeText(MainActivity.this, this.getString(R.string.tripNotStarted), Toast.LENGTH_SHORT).show();
        }
    }

    public void setMaxSpeed(View view) {
        Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        bounceAnimation.setInterpolator(new DampedOscillatorInterpolator(0.2, 20.0));
        maxSpeedButton.startAnimation(bounceAnimation);

        AlertDialog.Builder setMaxSpeedDialog = new AlertDialog.Builder(MainActivity.this);
        setMaxSpeedDialog.setTitle(this.getString(R.string.maxSpeedDialog));

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        final EditText input2 = new EditText(MainActivity.this);
        input2.requestFocus();
        input2.setInputType(InputType.TYPE_CLASS_NUMBER);
        input2.setHint(this.getString(R.string.maxSpeedHint));
        input2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        // 5000 is what gets stored for an empty or 0 entry, so it is treated as unset and the
        // field opens blank.
        String savedValue = prefs.getString("key_maxSpeed", "5000");
        if (!savedValue.equals("5000")) {
            input2.setText(savedValue);
            input2.setSelection(savedValue.length());
        }

        setMaxSpeedDialog.setView(input2);
        setMaxSpeedDialog.setPositiveButton(this.getString(R.string.ok), (dialog, which) -> {
            // Only an empty field or the literal "0" falls back to 5000. The keyboard and filter
            // allow at most five digits, so values range up to 99999.
            if (input2.getText().toString().isEmpty() || input2.getText().toString().equals("0")) {
                maxSpeedText = "5000";
            } else {
                maxSpeedText = input2.getText().toString();
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            prefs.edit().putString("key_maxSpeed", maxSpeedText).apply();
            Toast.makeText(MainActivity.this, this.getString(R.string.ok), Toast.LENGTH_SHORT).show();
        });

        setMaxSpeedDialog.setNegativeButton(this.getString(R.string.cancel), (dialog, which) -> {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.cancel();
        });

        AlertDialog alertDialog = setMaxSpeedDialog.show();
        styleDialog(alertDialog);

        logButtonEvent(maxSpeedButton.getId(), "MAX_SPEED_Button");
    }

    public void setMinSpeed(View view) {
        Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        bounceAnimation.setInterpolator(new DampedOscillatorInterpolator(0.2, 20.0));
        minSpeedButton.startAnimation(bounceAnimation);

        AlertDialog.Builder setMinSpeedDialog = new AlertDialog.Builder(MainActivity.this);
        setMinSpeedDialog.setTitle(this.getString(R.string.minSpeedDialog));

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        final EditText input2 = new EditText(MainActivity.this);
        input2.requestFocus();
        input2.setInputType(InputType.TYPE_CLASS_NUMBER);
        input2.setHint(this.getString(R.string.minSpeedHint));
        input2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        // 0 is the unset value here, so the field opens blank for it.
        String savedValue = prefs.getString("key_minSpeed", "0");
        if (!savedValue.equals("0")) {
            input2.setText(savedValue);
            input2.setSelection(savedValue.length());
        }

        setMinSpeedDialog.setView(input2);
        setMinSpeedDialog.setPositiveButton(this.getString(R.string.ok), (dialog, which) -> {
            // An empty entry is stored as "0", the same as the default.
            if (input2.getText().toString().isEmpty() || input2.getText().toString().equals("0")) {
                lowerLimitText = "0";
            } else {
                lowerLimitText = input2.getText().toString();
            }
            prefs.edit().putString("key_minSpeed", lowerLimitText).apply();
            Toast.makeText(MainActivity.this, this.getString(R.string.ok), Toast.LENGTH_SHORT).show();
        });

        setMinSpeedDialog.setNegativeButton(this.getString(R.string.cancel), (dialog, which) -> {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.cancel();
        });

        AlertDialog alertDialog = setMinSpeedDialog.show();
        styleDialog(alertDialog);

        logButtonEvent(minSpeedButton.getId(), "MIN_SPEED_Button");
    }

    /**
     * Toggles between pause and resume. The menu item, the button text and the colours are
     * switched together so that they always show the same state.
     */
    public void stopButton(View view) {
        Animation bounceAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce);
        bounceAnimation.setInterpolator(new DampedOscillatorInterpolator(0.3, 20.0));
        buttonCancel.startAnimation(bounceAnimation); //implements the bouncing effect
        if (elapsedSeconds == 0) { //if tracking was running
            isMediaPaused = true;       //sets isMediaPaused to true
            trackingActive = false;
            vibrateShort();
            elapsedSeconds = 1; //sets count to 1 which is the stopping parameter for tracking
            optionsMenu.findItem(R.id.id_playPause)
                    .setIcon(android.R.drawable.ic_media_play)
                    .setTitle(R.string.resumeMenu);

            optionsMenu.findItem(R.id.id_playPause).getIcon().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);

            buttonCancel.setText(getString(R.string.resume));  //change the button text to resume
            buttonCancel.setTextColor(Color.BLACK);
            buttonCancel.setBackgroundColor(Color.GREEN);
        } else {
            isMediaPaused = false;
            trackingActive = true;
            vibrateShort();
            elapsedSeconds = 0;//sets count to 0 which is the starting parameter for tracking
            // Marks the moment tracking resumed.
            lastTimestamp = new SimpleDateFormat("MM/dd/yyyy" + "➠" + "hh:mm:ss a", Locale.US).format(new Date());
            optionsMenu.findItem(R.id.id_playPause)
                    .setIcon(android.R.drawable.ic_media_pause)
                    .setTitle(R.string.pause);
            optionsMenu.findItem(R.id.id_playPause).getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            buttonCancel.setText(getString(R.string.stop));  //change the button text to stop
            buttonCancel.setBackgroundColor(buttonColor);
            buttonCancel.setTextColor(textColor);
        }
        logButtonEvent(buttonCancel.getId(), "STOP_Button");
    }

    public void observeResults() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(info -> onUpdateInfoReceived(this, info));
    }

    public void newMth(View view) {
    }

    /**
     * Does reverse geocoding on its own single-thread executor so the network lookup stays off the
     * main thread. The result is handed back to the main looper. The activity is held only weakly,
     * so a closed screen can still be collected while a lookup runs.
     */
    private static class GeocodeTask {
        /**
         * Raw type, so every get needs a cast back to MainActivity.
         */
        private final WeakReference activityRef;
        private final ExecutorService executor = Executors.newSingleThreadExecutor();
        /**
         * Bound to the main looper so posted work runs on the UI thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        GeocodeTask(MainActivity context) {
            activityRef = new WeakReference<>(context);
        }

        /**
         * Reads the activity's latitude and longitude when the task runs, not when it was created.
         * It returns the first match, or null when the lookup throws IOException or finds nothing.
         */
        private Address doInBackground() {
            MainActivity activity = (MainActivity) activityRef.get();
            if (activity == null) return null;
            Geocoder geocoder = new Geocoder(activity, Locale.US);
            List<Address> addresses = null;

            try {
                addresses = geocoder.getFromLocation(
                        activity.latitude, activity.longitude, 1);
            } catch (IOException e) {
                Log.e("CoolTag", "doInBackground: ", e);
            }
            Address address;
            if (addresses == null || addresses.isEmpty()) {
                return null;
            } else {
                address = addresses.get(0);
            }
            return address;
        }

        /**
         * Runs on the main thread. The activity is checked again because it may have been
         * collected since doInBackground. A null address shows an error toast instead of a dialog.
         */
        private void showAddress(Address address) {
            MainActivity activity = (MainActivity) activityRef.get();
            if (address == null) {
                if (activity != null) {
                    Toast.makeText(activity, activity.getString(R.string.addressError), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (activity != null) {
                    StringBuilder addressLines = new StringBuilder();
                    // getMaxAddressLineIndex is an inclusive upper bound and is -1 when there are
                    // no lines. That is why the loop uses <=. Each line is followed by a period.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        addressLines.append(address.getAddressLine(i)).append(".");
                    }

                    AlertDialog alertDialog = new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.currentLocationTitle))
                            .setMessage(addressLines.toString())
                            .setPositiveButton(activity.getString(R.string.close), (dialog, which) -> dialog.dismiss())
                            .setNegativeButton(activity.getString(R.string.viewInMaps), (dialog, which) -> {
                                try {
                                    // The q parameter drops a pin at the same coordinates with the
                                    // label in parentheses.
                                    Uri uri = Uri.parse("geo:" + activity.latitude + "," + activity.longitude + "?q=" + activity.latitude + "," + activity.longitude + "(Current Location)");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.setPackage("com.google.android.apps.maps");
                                    // resolveActivity is null when no installed app can handle the
                                    // intent. Calling startActivity then would throw
                                    // ActivityNotFoundException.
                                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                        activity.startActivity(intent);
                                    } else {
                                        Toast.makeText(activity, activity.getString(R.string.googleMapsNotInstalled), Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(activity, "Error in launching Google maps", Toast.LENGTH_SHORT).show();
                                }
                            })
                            .show();

                    activity.styleDialog(alertDialog);
                }

            }
        }

        /**
         * The lookup runs first on the executor thread and the result is posted to the main thread
         * afterwards. Dialogs and toasts must not be created from the executor thread.
         */
        public void start() {
            executor.execute(() -> {
                Address address = doInBackground();
                handler.post(() -> showAddress(address));
            });
        }
    }
}
