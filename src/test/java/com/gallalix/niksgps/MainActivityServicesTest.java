/*
 * Robolectric tests that drive MainActivity through its drawer, options menu, dialogs and
 * simulated GPS fixes, and check the services, dialogs, toasts and preferences that result. Before
 * each test, setup seeds a returning user: fine location granted, run count 3, already rated,
 * speed unit km/h. A test then opens the screen through open(), which stores the controller in
 * screen so the test can later pause, stop or destroy it. Results are read from Robolectric
 * shadows: started, stopped and bound services, the latest dialog or toast, and the "lang" and
 * default preference files. Teardown clears the static service flag and the system properties that
 * some tests set.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.dialog.FeedbackDialog;
import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityServicesTest {
    /**
     * Application of the Robolectric runtime; both preference helpers and all service and
     * permission shadows are read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controller of the most recent open(); each call replaces it without destroying the earlier
     * one, so lifecycle calls on it reach only the newest screen.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void returningUserWithLocation() {
        // The static flag is reset both before and after each test so that no test starts with a
        // value another test left behind.
        DummyService.running = false;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // commit() writes synchronously, so the values exist before the activity reads them; tests
        // that need another run count or an unrated user overwrite these keys first.
        lang().edit().putInt("key_running", 3).putBoolean("key_rated", true).commit();
        // The package name plus "_preferences" is the file Android's default shared preferences
        // use, so this is where the settings screen's values live.
        settings().edit().putString("listPrefSpeedUnit", "km/h").commit();
    }

    @After
    public void noServiceOrWeatherProxyLeft() {
        DummyService.running = false;
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("should_show_share_app");
    }

    private SharedPreferences lang() {
        return app.getSharedPreferences("lang", Context.MODE_PRIVATE);
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    private MainActivity open() {
        return open(new Intent(app, MainActivity.class));
    }

    private MainActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the window visible; the looper
        // is then drained so work the activity posted during startup has run before the test acts.
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by the given time and runs every task due within it,
        // which is how the tests reach delayed work such as the one-second service stop, the
        // two-second rating prompt and the five-second share offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void drawer(MainActivity activity, int itemId) {
        // Items are picked by raw id with flags 0; the 200 ms idle lets anything the selection
        // posts with a short delay run before the test looks for its dialog.
        activity.navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle(200);
    }

    private static void menu(MainActivity activity, int itemId) {
        // Calls the handler directly with the item from the activity's stored optionsMenu, so the
        // menu must already have been created, which setup() does.
        activity.onOptionsItemSelected(activity.optionsMenu.findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog alert() {
        // Returns the newest alert dialog of the whole test, which may be one left from an earlier
        // step, or null if none was shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted(Class<?> service) {
        // Scans every service started so far, oldest first, and returns the first whose explicit
        // component matches; nothing is consumed, so repeated calls give the same intent, and null
        // means the service was never started.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Depth-first walk in child order, so the fields come back in layout order; resizeWindow
     * relies on the first being the width and the second the height.
     */
    private static List<EditText> editTexts(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) editTexts(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static void fix(MainActivity activity, double lat, double lng) {
        // A GPS fix with 5 m accuracy, speed 10 m/s and the current time, delivered through the
        // shadow LocationManager to every registered listener, after which the looper is drained.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setSpeed(10);
        location.setTime(System.currentTimeMillis());
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /** First fix, START, one fix at the given place: a trip under way there. */
    private static void trip(MainActivity activity, double lat, double lng) {
        fix(activity, lat, lng);
        activity.findViewById(R.id.startButton).performClick();
        // A second of idling separates START from the next fix, so delayed work that START posts
        // has run before the trip's position arrives.
        idle(1000);
        fix(activity, lat, lng);
    }

    @Test
    public void dummyServiceStartsWithTheSpeedScreenAndStopsAfterTheAppLeaves() {
        open();
        // The service is created from the intent the screen started, so a real instance exists for
        // the later stop request.
        Robolectric.buildService(DummyService.class, nextStarted(DummyService.class)).create();

        screen.pause().stop().destroy();
        // Nothing is stopped right after destroy; the stop arrives only once a second has passed.
        assertNull(shadowOf(app).getNextStoppedService());
        idle(1000);
        assertEquals(DummyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void dummyServiceNeedsLocationAndOutlivesAScreenReplacedInTheForeground() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        assertNull(nextStarted(DummyService.class));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission granted, a first screen starts the service; it is then paused and
        // stopped, a new screen is opened, and only then is the old one destroyed, which must not
        // stop the service.
        ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(DummyService.class, nextStarted(DummyService.class)).create();
        old.pause().stop();
        open();
        old.destroy();
        idle(1000);
        assertNull(shadowOf(app).getNextStoppedService());
    }

    @Test
    public void niksServiceIsBoundByTheScreenReportsItsFirstFixToItAndIsUnboundOnDestroy() {
        // A real NiksService is created and its binder is registered, so the activity's
        // bindService call connects to this instance.
        NiksService service = Robolectric.buildService(NiksService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NiksService.class), service.onBind(null));
        MainActivity activity = open();
        assertTrue(shadowOf(app).getBoundServiceConnections().contains(activity.serviceConnection));
        assertTrue(activity.serviceBound);

        // the screen's own listener removed: only the service hears the first fix, and tells the screen
        app.getSystemService(LocationManager.class).removeUpdates(MainActivity.locationListener);
        fix(activity, 52.5, 13.4);
        // With the screen's listener removed, these values can only come from the service
        // reporting the fix back to the screen.
        assertEquals(1, activity.connectedFlag);
        assertEquals("0", ((TextView) activity.findViewById(R.id.cellLabel)).getText().toString());

        screen.pause().stop().destroy();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(activity.serviceConnection));
        assertFalse(activity.serviceBound);
    }

    /** Drive with Maps: destination typed, START pressed, Maps installed. */
    private void navigate(MainActivity activity) {
        Trips.mapsOpens("https");
        drawer(activity, 2131296574);
        // The latest dialog is the one the drawer item opened; typing a destination and pressing
        // its start button triggers the floating window path.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.etxt_destination)).setText("Berlin");
        dialog.findViewById(R.id.button_start).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The menu's resize dialog: width and height typed, OK pressed. */
    private void resizeWindow(MainActivity activity, String width, String height) {
        menu(activity, R.id.id_densityDpi);
        // The resize alert's two text fields, found in layout order: width first, height second.
        List<EditText> sides = editTexts(alert().getWindow().getDecorView(), new ArrayList<>());
        sides.get(0).setText(width);
        sides.get(1).setText(height);
        click(alert(), AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void floatingWindowStartsWithOverlayPermissionInTheSizeSetInTheMenu() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = open();
        resizeWindow(activity, "300", "500");

        navigate(activity);
        Intent started = nextStarted(FloatingService.class);
        assertNotNull(started);
        FloatingService service = Robolectric.buildService(FloatingService.class, started).create().get();
        // The overlay's layout params are read as WindowManager.LayoutParams; the width and height
        // must match the 300 and 500 typed in the menu.
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) service.overlayLayout.getLayoutParams();
        assertEquals(300, window.width);
        assertEquals(500, window.height);
    }

    @Test
    public void floatingWindowWithoutOverlayPermissionExplainsAndOpensItsSettingsAndSizesBelow150AreRefused() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = open();
        resizeWindow(activity, "300", "149");
        // A height of 149 is under the 150 minimum, and the test expects no width to be saved
        // either, so a refused size leaves both sides unsaved.
        assertFalse(app.getSharedPreferences("file_speed", Context.MODE_PRIVATE).contains("key_width"));

        navigate(activity);
        // Without overlay permission no floating service is started; an explaining alert appears
        // instead, and its positive button must open the overlay permission settings.
        assertNull(nextStarted(FloatingService.class));
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        Intent settingsScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settingsScreen.getAction());
    }

    @Test
    public void thirdOpenFromTheGpsNotificationOffersToTurnNotificationsOff() {
        // The intent service runs once in place, posting notification 0; the intent saved in its
        // content PendingIntent stands in for the user tapping it.
        Robolectric.buildIntentService(NotificationIntentService.class, new Intent()).create().handleIntent();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Intent tap = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        settings().edit().putBoolean("notificationKey", true).commit();

        open(tap);
        open(tap);
        // Two opens from the notification show no alert; the third does, and by then the counter
        // reads 4.
        assertNull(alert());
        open(tap);
        assertEquals(4, lang().getInt("key_notificationAppOpened", 0));
        // Accepting the offer turns the GPS notification setting off.
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(settings().getBoolean("notificationKey", true));

        screen.pause().stop();
        MyReceiver.notificationShown = false;
        // With the screen stopped and the setting off, a providers-changed broadcast must not
        // start the notification service; the earlier run did not go through startService, so any
        // started intent here would come from the receiver.
        new MyReceiver().onReceive(app, new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertNull(nextStarted(NotificationIntentService.class));
    }

    @Test
    public void doNotDisturbFromTheMenuTurnsOnWithPolicyAccessAndOffAgain() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        // Marking the request as already asked lets the menu switch DND directly when access is
        // granted.
        lang().edit().putBoolean("key_isDndAsked", true).commit();
        MainActivity activity = open();

        menu(activity, R.id.id_dnd);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
        // The menu item's title flips to the deactivate text while DND is on; the second selection
        // restores filter ALL and stores key_isDndActivated false.
        assertEquals(activity.getString(R.string.dnd_deactivate), activity.optionsMenu.findItem(R.id.id_dnd).getTitle().toString());
        menu(activity, R.id.id_dnd);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.getCurrentInterruptionFilter());
        assertFalse(lang().getBoolean("key_isDndActivated", true));
    }

    @Test
    public void doNotDisturbWithoutAccessExplainsOpensThePolicySettingsAndTurnsOnOnceGranted() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        shadowOf(notifications).setNotificationPolicyAccessGranted(false);
        MainActivity activity = open();

        menu(activity, R.id.id_dnd);
        assertEquals(activity.getString(R.string.dnd_request), shadowOf(alert()).getMessage().toString());
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        // peek leaves the intent queued, and the same intent is passed back as the result of the
        // settings screen.
        Intent policySettings = shadowOf(activity).peekNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, policySettings.getAction());

        // Access is granted before the result arrives, so handling the result can turn DND on and
        // record that the user was asked.
        shadowOf(notifications).setNotificationPolicyAccessGranted(true);
        shadowOf(activity).receiveResult(policySettings, Activity.RESULT_OK, null);
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.getCurrentInterruptionFilter());
        assertTrue(lang().getBoolean("key_isDndAsked", false));
    }

    /**
     * Polls up to 200 rounds of 25 ms (about five seconds of real time), because the weather reply
     * arrives off the main thread; each round drains the looper, then returns the message of a
     * showing alert or else the latest toast text, and null if neither appears. Callers reset
     * toasts first so an older toast is not taken as the reply.
     */
    private static String weatherAnswer() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            AlertDialog dialog = alert();
            if (dialog != null && dialog.isShowing()) return shadowOf(dialog).getMessage().toString();
            if (ShadowToast.getLatestToast() != null) return ShadowToast.getTextOfLatestToast();
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void weatherReportDuringATripShowsTheWeatherAtTheTripsPosition() throws Exception {
        WeatherServer server = WeatherServer.startAsProxy();
        // The server is stopped in finally, so a failed assertion does not leave it running for
        // later tests.
        try {
            MainActivity activity = open();
            trip(activity, 51.5, -0.12);
            ShadowToast.reset();
            drawer(activity, 2131296342);
            String report = weatherAnswer();
            // The trip's position is printed with hemisphere letters: 51.5 becomes "51.5°N" and
            // -0.12 becomes "0.12°W", with the sign replaced by W.
            assertTrue(report, report.startsWith("Latitude = 51.5°N\nLongitude = 0.12°W\nConditions = Clouds"
                    + "\nTemperature = 11°C (51°F)\nPressure = 1012 hPA\nHumidity = 81%\nWind speed = 10 MPH (17 km/h)"
                    + "\nWind Direction = WSW"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void weatherErrorAnswerGivesTheErrorToastAndOutsideATripTheHint() throws Exception {
        WeatherServer server = WeatherServer.startAsProxy();
        try {
            MainActivity activity = open();
            drawer(activity, 2131296342);
            // Before any trip has a position, the weather item answers only with the wait toast
            // made of these two strings.
            assertEquals(activity.getString(R.string.str_wait_please) + activity.getString(R.string.str_wait_buildMap),
                    ShadowToast.getTextOfLatestToast());

            trip(activity, 51.5, -0.12);
            // A latitude of 91 lies outside the valid range of -90 to 90; for it the expected
            // reply is the error text.
            activity.latitude = 91;
            ShadowToast.reset();
            drawer(activity, 2131296342);
            assertEquals("Error occurred. Please try again later in few mins", weatherAnswer());
        } finally {
            server.stop();
        }
    }

    @Test
    public void launcherShowsTheLaunchInterstitialAndOnTheFifthLaunchOffersSharingAfterIt() {
        // Run count 4 replaces setup's 3, and the property enables the share offer for this
        // launch.
        lang().edit().putInt("key_running", 4).commit();
        System.setProperty("should_show_share_app", "true");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        // The splash screen starts MainActivity and finishes; its interstitial loader must hold an
        // ad.
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNotNull(new app.dialog.InterstitialLoader(splash).getInterstitialAd());
        MainActivity activity = open(main);
        // Clearing the dialog record makes sure the alert found after five seconds is the share
        // offer rather than an earlier dialog.
        ShadowAlertDialog.reset();
        idle(5000);
        AlertDialog offer = alert();
        assertEquals("Remove ads (for FREE)", shadowOf(offer).getTitle().toString());
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("Share the app with your friends to remove all ads.\n\n"));
        // The positive button opens ShareAppActivity and records that the share button was
        // pressed.
        click(offer, AlertDialog.BUTTON_POSITIVE);
        assertEquals(ShareAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lang().getBoolean("didUserPressShareAppButtonKey", false));
    }

    private static View nativeAdIn(View frame) {
        return frame.findViewById(R.id.nativeAdView);
    }

    @Test
    public void nativeAdsShowInTheNavigationAndExitDialogs() {
        // With no stored ad-free expiry, the native ad containers must be visible.
        lang().edit().remove("key_adShownDate").commit();
        MainActivity activity = open();
        drawer(activity, 2131296574);
        View navigation = ShadowDialog.getLatestDialog().findViewById(R.id.native_ad_container);
        assertEquals(View.VISIBLE, navigation.getVisibility());
        assertNotNull(nativeAdIn(navigation));
        ShadowDialog.getLatestDialog().dismiss();

        // Pressing back opens the exit dialog, whose container must also hold a native ad.
        activity.getOnBackPressedDispatcher().onBackPressed();
        FrameLayout exitFrame = ShadowDialog.getLatestDialog().findViewById(R.id.massive_container);
        assertEquals(View.VISIBLE, exitFrame.getVisibility());
        assertNotNull(nativeAdIn(exitFrame));
    }

    @Test
    public void rewardedVideoFromTheMenuStartsTheTwoDayAdFreeTime() {
        lang().edit().remove("key_adShownDate").commit();
        MainActivity activity = open();
        menu(activity, R.id.id_video_ads_get_premium);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_watch_video_dialog_button_watch).performClick();
        ShadowLooper.idleMainLooper();

        // key_adShownDate holds epoch seconds; two days is 2 × 86400 = 172800 s, and the 10 s
        // window absorbs the time the test itself takes.
        long expiry = lang().getLong("key_adShownDate", 0) - System.currentTimeMillis() / 1000L;
        assertTrue(String.valueOf(expiry), expiry > 172790 && expiry <= 172800);
        assertTrue(MainActivity.adFreeSession);
    }

    @Test
    public void adFreeTimeReadAtStartHidesTheAdsWithItsToastButNotBeyondThirtyDays() {
        long now = System.currentTimeMillis() / 1000L;
        // An expiry one hour (3600 s) ahead is inside the ad-free window, so the start shows the
        // toast and both ad containers are hidden.
        lang().edit().putLong("key_adShownDate", now + 3600).commit();
        MainActivity activity = open();
        assertEquals("Ads free session", ShadowToast.getTextOfLatestToast());
        drawer(activity, 2131296574);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.native_ad_container).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.massive_container).getVisibility());

        // 2592000 s is 30 × 86400, so this expiry is thirty days plus one hour away; the start
        // must ignore it, leaving adFreeSession false and showing no toast.
        lang().edit().putLong("key_adShownDate", now + 2592000L + 3600).commit();
        ShadowToast.reset();
        open();
        assertFalse(MainActivity.adFreeSession);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void remoteConfigDecidesTheDrawerItemsAndRemoveAdsSharesForFifteenAdFreeDays() {
        MainActivity activity = open();
        // With the property unset, the first drawer item is visible and the second hidden; setting
        // the property and reopening shows the second.
        assertTrue(activity.navigationView.getMenu().findItem(2131296366).isVisible());
        assertFalse(activity.navigationView.getMenu().findItem(2131296918).isVisible());

        System.setProperty("should_show_share_app", "true");
        activity = open();
        assertTrue(activity.navigationView.getMenu().findItem(2131296918).isVisible());
        drawer(activity, 2131296918);
        // Choosing the item logs a Remove_Ads_Navigation event under the analytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.contains("Remove_Ads_Navigation")));
        Intent offer;
        // Started activities without a component are skipped until the first explicit one, which
        // must be ShareAppActivity.
        do offer = shadowOf(activity).getNextStartedActivity(); while (offer.getComponent() == null);
        assertEquals(ShareAppActivity.class.getName(), offer.getComponent().getClassName());

        ShadowChoreographer.setPaused(true);  // the share button pulses for ever
        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class, offer).setup().get();
        share.findViewById(R.id.share_button).performClick();
        // The share screen started the share chooser for result; returning RESULT_OK stores the
        // ad-free expiry.
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        long expiry = lang().getLong("key_adShownDate", 0) - System.currentTimeMillis() / 1000L;
        // Fifteen days is 15 × 86400 = 1296000 s, again with 10 s of slack.
        assertTrue(String.valueOf(expiry), expiry > 1295990 && expiry <= 1296000);
    }

    @Test
    public void ratingPromptGoodChoiceStartsTheReviewTheOtherTheFeedbackMailBothStoreRated() {
        // Unrated, so the FeedbackDialog prompt appears after two seconds of idling.
        lang().edit().putBoolean("key_rated", false).commit();
        open();
        idle(2000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt instanceof FeedbackDialog);
        prompt.findViewById(R.id.good).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(lang().getBoolean("key_rated", false));
        // The good choice runs the review flow, whose completion is logged under "CoolTag", and
        // marks the app rated.
        assertTrue(ShadowLog.getLogsForTag("CoolTag").stream().anyMatch(log -> log.msg.startsWith("Review.onComplete")));

        lang().edit().putBoolean("key_rated", false).commit();
        MainActivity activity = open();
        idle(2000);
        // The other choice opens an alert with a text field; its positive button sends the typed
        // text as an ACTION_SEND intent and also marks the app rated.
        ShadowDialog.getLatestDialog().findViewById(R.id.improve).performClick();
        ShadowLooper.idleMainLooper();
        editTexts(alert().getWindow().getDecorView(), new ArrayList<>()).get(0).setText("Please add a trip map");
        click(alert(), AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("Please add a trip map", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(lang().getBoolean("key_rated", false));
    }
}
