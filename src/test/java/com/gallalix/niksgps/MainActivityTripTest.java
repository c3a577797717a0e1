/*
 * Robolectric tests that drive MainActivity the way a user would, through simulated GPS fixes,
 * clicks, menu items, dialog answers and swipes, and then check the readouts, toasts, dialogs,
 * saved trip rows and started intents. Before each test, returningUser resets MainActivity's
 * static trip state and writes the preferences that launch() will read. fix() hands a Location to
 * the shadow location manager and then advances the main looper by one second, so every fix is
 * also one second on the trip clock. Most tests build on drive(), which presses START and then
 * moves 40 steps north at 11 m/s. Every MediaPlayer the activity creates is collected in players,
 * which lets playing() check which raw sound is running.
 */
package com.gallalix.niksgps;

import static com.gallalix.niksgps.Trips.column;
import static com.gallalix.niksgps.Trips.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Trips on the speed screen: GPS fixes fed through Robolectric's location manager drive the readouts and the GPS table. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTripTest {
    /**
     * The Robolectric application for this test; its permissions and preferences are set before
     * any activity is built.
     */
    private Application app;
    /**
     * Kept so tests can pause, stop, restart or recreate the activity; after recreate() the new
     * instance must be read again with controller.get().
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Shadow of the activity's location manager, assigned only in launch(), so fix() cannot be
     * called before launch().
     */
    private ShadowLocationManager gps;
    /**
     * Filled by the create listener with every player made during one test and never cleared, so
     * playing() also sees players from earlier alerts; JUnit makes a new instance per test, so the
     * list starts empty each time.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void returningUser() {
        // a fresh process: MainActivity's statics outlive the activities of earlier tests
        MainActivity.trackingActive = false;
        MainActivity.distanceTotal = 0;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // commit() writes synchronously, so the activity built later in launch() reads these
        // values.
        app.getSharedPreferences("lang", 0).edit().putInt("key_running", 3).commit();
        settings().edit().putString("listPrefSpeedUnit", "km/h").putString("listPrefAltUnit", "Meter")
                .putBoolean("checkBoxAutoStart", false).commit();
        // every raw sound plays for a minute; the test keeps each player to see what sounds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Opens the package's default preferences file, the one
     * PreferenceManager.getDefaultSharedPreferences returns.
     */
    private SharedPreferences settings() {
        return app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
    }

    private void launch() {
        // setup() runs create, start, resume and visible; the idle that follows runs whatever
        // those steps posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        gps = shadowOf(activity.getSystemService(LocationManager.class));
        ShadowLooper.idleMainLooper();
    }

    /** One fix at latitude 52.5 + step/10000 (about 11 m a step), altitude 100 m, heading east. */
    private void fix(int step, float metresPerSecond) {
        // An accuracy of 5 m stays under the 50 m limit that aFixLessAccurateThan50m tests, so
        // this fix counts toward distance.
        fix(step, metresPerSecond, 5);
    }

    private void fix(int step, float metresPerSecond, float accuracy) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        // One step is 0.0001 degrees of latitude; step 40 gives 52.504, the end position that the
        // save and share tests expect.
        l.setLatitude(52.5 + step / 10000.0);
        l.setLongitude(13.4);
        l.setAltitude(100);
        l.setAccuracy(accuracy);
        l.setSpeed(metresPerSecond);
        l.setBearing(90);
        // The fix is stamped with wall-clock time, the same clock the trip timer reads.
        l.setTime(System.currentTimeMillis());
        gps.simulateLocation(l);
        tick();
    }

    private void tick() {
        // Runs every task due within the next second, including the activity's once-per-second
        // timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Connects and presses START. */
    private void startTrip() {
        // Only a fix makes START possible: before any fix, START is refused with the
        // start_refused_short toast.
        fix(0, 10);
        click(R.id.startButton);
    }

    /**
     * START, then 41 fixes a second apart at 40 km/h (11 m/s): 445 m, 41 s of them moving. Before the last
     * fix the trip's clock start is moved to 100 s ago (the clock reads the wall clock).
     */
    private void drive() {
        startTrip();
        for (int i = 0; i < 40; i++) fix(i, 11);
        // The stored start is written in the activity's own format with Locale.US, so after the
        // next tick the total clock reads about 100 s more than the test really waited.
        activity.lastTimestamp = new SimpleDateFormat("MM/dd/yyyy\u27a0hh:mm:ss a", Locale.US)
                .format(new Date(new Date().getTime() - 100_000));
        tick();
        fix(40, 11);
    }

    private void click(int id) {
        // Each action is followed by one second of looper time, so its effects and any dialog it
        // posts are in place before the next assertion.
        activity.findViewById(id).performClick();
        tick();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        tick();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(int button) {
        // button is an AlertDialog constant such as BUTTON_POSITIVE or BUTTON_NEGATIVE, and it
        // acts on the most recent dialog.
        dialog().getButton(button).performClick();
        tick();
    }

    /** Types into the latest dialog's field and presses its positive button. */
    private void answer(String input) {
        ((EditText) shadowOf(dialog()).getView()).setText(input);
        // The dialog's own view is cast straight to EditText, so this helper only fits dialogs
        // whose whole content view is the input field.
        press(AlertDialog.BUTTON_POSITIVE);
    }

    private boolean playing(int rawId) {
        // A player counts only while it is in STARTED, so this also shows that an alert sound was
        // stopped or paused again.
        for (ShadowMediaPlayer p : players)
            if (p.getSourceResId() == rawId && p.getState() == ShadowMediaPlayer.State.STARTED) return true;
        return false;
    }

    private int background(int id) {
        // Assumes the view's background is a plain ColorDrawable; any other drawable would throw
        // ClassCastException.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    private void swipe(float dx, float dy) {
        Trips.swipe(activity.findViewById(R.id.mainLayout), dx, dy);
        tick();
    }

    /** The view of that text under the window, or null. */
    private View find(View v, String text) {
        // Depth-first over the view tree, returning the first TextView whose whole text matches
        // exactly; this reaches snackbar actions and dialog buttons that have no id in the layout.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void firstFixConnectsGpsThenTheTripStartsByItself() {
        // Marks GPS as connected and turns auto start on, so a first fix alone should start the
        // trip.
        settings().edit().putBoolean("checkBoxGpsConnected", true).putBoolean("checkBoxAutoStart", true).commit();
        launch();
        click(R.id.startButton);
        // Without a fix, START is refused with a toast and its label stays "START".
        assertEquals(activity.getString(R.string.start_refused_short), ShadowToast.getTextOfLatestToast());
        assertEquals("START", text(R.id.startButton));

        // A fix at speed 0 only connects: the label shows ACQUIRING, START turns green, the notify
        // sound plays and the phone vibrates for 500 ms.
        fix(0, 0);
        assertEquals(activity.getString(R.string.ACQUIRING), text(R.id.avgLabelLeft));
        assertEquals(Color.parseColor("#066e20"), background(R.id.startButton));
        assertTrue(playing(R.raw.notify_sound));
        assertEquals(500, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());

        // auto start: five seconds after the fix the trip starts in the stored display mode (none: big digits)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(MainActivity.trackingActive);
        assertEquals(activity.getString(R.string.action_Stop), text(R.id.startButton));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentLayout).getVisibility());
    }

    @Test
    public void gpsTurnedOffOffersToTurnItOn() {
        // After START, switching the GPS provider off must end tracking, hide play/pause and offer
        // a snackbar action that opens location settings.
        launch();
        startTrip();
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // the snackbar's action pulses for ever, so the looper is run task by task, never idled
        View turnOn = null;
        // Capped at 50 single tasks, so a snackbar that never appears fails at assertNotNull
        // instead of hanging the test.
        for (int i = 0; i < 50 && turnOn == null; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            turnOn = find(activity.getWindow().getDecorView(), activity.getString(R.string.turn_on_txt));
        }
        assertNotNull(turnOn);
        assertNotNull(find(activity.getWindow().getDecorView(), activity.getString(R.string.gps_message)));
        assertEquals(activity.getString(R.string.pleaseEnableGPS), text(R.id.avgLabelLeft));
        assertEquals("GPS", text(R.id.cellLabel));
        assertFalse(MainActivity.trackingActive);
        assertFalse(activity.optionsMenu.findItem(R.id.id_playPause).isVisible());

        turnOn.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void fixesUpdateTheReadoutsAndTheClockShowsTotalMovingAndIdleTime() {
        launch();
        // Three GPS satellites, of which the first two are flagged as used in the fix and the
        // third is not, so the label reads used over seen: "2 / 3".
        GnssStatus sats = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 30, 45, 90, true, true, true, false, 0, false, 0)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 10, 5, 90, false, false, false, false, 0, false, 0)
                .build();
        gps.simulateGnssStatus(sats);
        tick();
        assertEquals(activity.getString(R.string.sats) + " 2 / 3", text(R.id.gpsLabel));

        drive();
        // 5 m/s × 3.6 = 18 km/h; the max of 40 km/h comes from 11 m/s = 39.6 km/h, rounded.
        fix(41, 5);
        assertEquals("Speed: 18 km/h", text(R.id.mainSpeedView));
        assertEquals("Max speed = 40 km/h", text(R.id.avgLabel));
        // 41 steps of about 11.1 m from step 0 to 41 give about 456 m, shown as 0.46 km; the
        // repeated fix at step 0 adds nothing.
        assertEquals("0.46 km [0.46 km]", text(R.id.maxSpeedLabel));
        // About 456 m over roughly 102 s of total time is 4.5 m/s, which shows as 16 km/h.
        assertEquals("Average: 16 km/h", text(R.id.avgSpeedLabel));
        assertEquals("Altitude: 100 m,  Latitude: 52.50,  Longitude: 13.40", text(R.id.altitudeView));
        assertEquals("Direction \u27a0 90\u00b0 E", text(R.id.elapsedLabel));
        String total = text(R.id.timerView);
        assertTrue(total, total.matches("0:01:4[0-3]"));
        // one second of moving time per fix with speed, the rest of the trip is idle
        assertEquals("Moving time = 0:00:42", text(R.id.distanceLabel));
        // total.substring(5) is the seconds of "0:01:4x"; for 0:01:41 the idle time is 60 + 41 −
        // 42 = 59 s, shown as 0:00:59.
        int idle = 60 + Integer.parseInt(total.substring(5)) - 42;
        assertEquals(String.format(Locale.US, "Idle time = 0:%02d:%02d", idle / 60, idle % 60), text(R.id.countdownView));
    }

    @Test
    public void aFixLessAccurateThan50mAddsNoDistanceAndShowsTwoThirdsOfItsSpeed() {
        launch();
        drive();
        fix(100, 15, 60);
        assertEquals("Speed: 36 km/h", text(R.id.mainSpeedView));
        assertEquals("0.45 km [0.45 km]", text(R.id.maxSpeedLabel));
        fix(110, 15);  // measured from the inaccurate fix, not from before it
        // 10 steps from step 100 add about 111 m, giving 445 + 111 = 556 m; had they been measured
        // from step 40, the 70 steps would have made about 1.22 km.
        assertEquals("0.56 km [0.56 km]", text(R.id.maxSpeedLabel));
    }

    @Test
    public void knotsAndMilesConvertAndTheMovingAverageCanBeShown() {
        settings().edit().putString("listPrefSpeedUnit", "kts").putString("listPrefAltUnit", "Feet").commit();
        launch();
        drive();
        // 11 m/s is 21.4 knots; 445 m is 0.277 miles, shown as 0.28 mi; 100 m of altitude is 328
        // feet.
        assertEquals("Speed: 21 kts", text(R.id.mainSpeedView));
        assertEquals("Max = 21 kts", text(R.id.avgLabel));
        // No fix follows drive here, so moving time is the 41 moving fixes of drive alone.
        assertEquals("Moving time = 0:00:41", text(R.id.distanceLabel));
        assertEquals("0.28 mi [0.28 mi]", text(R.id.maxSpeedLabel));
        assertEquals("Altitude: 328 Feet,  Latitude: 52.50,  Longitude: 13.40", text(R.id.altitudeView));
        menu(R.id.id_countdown);
        assertEquals("This feature is only available in MPH and km/h option", ShadowToast.getTextOfLatestToast());
        activity.finish();

        settings().edit().putString("listPrefSpeedUnit", "MPH").putBoolean("checkBoxAverage", true).commit();
        launch();
        drive();
        // 11 m/s is 24.6 MPH, shown as 25; with checkBoxAverage on, the average line switches to
        // the moving average.
        assertEquals("Speed: 25 MPH", text(R.id.mainSpeedView));
        assertEquals("0.28 mi [0.28 mi]", text(R.id.maxSpeedLabel));
        // moving average: 445 m over 41 moving seconds (the overall average is 10 MPH)
        assertEquals("Average: 24 MPH", text(R.id.avgSpeedLabel));
    }

    @Test
    public void pauseResumeResetsAndOdometer() {
        launch();
        drive();
        // buttonCancel pauses the trip; its label and the play/pause menu item both change to the
        // resume wording.
        click(R.id.buttonCancel);
        assertEquals(activity.getString(R.string.resume), text(R.id.buttonCancel));
        assertEquals(activity.getString(R.string.resumeMenu), activity.optionsMenu.findItem(R.id.id_playPause).getTitle());
        fix(500, 10);  // 5 km away while paused: not counted
        menu(R.id.id_playPause);
        assertEquals(activity.getString(R.string.stop), text(R.id.buttonCancel));
        // After resuming, the fix at step 500 only sets a new starting point; the move from 500 to
        // 510 adds about 111 m, giving 445 + 111 = 556 m, shown as 0.56 km.
        fix(500, 10);
        fix(510, 10);
        assertEquals("0.56 km [0.56 km]", text(R.id.maxSpeedLabel));

        // tapping the max speed line asks, then clears the maximum; the next fix sets it anew
        click(R.id.avgLabel);
        press(AlertDialog.BUTTON_POSITIVE);
        // 5 m/s shows as 18 km/h, the first maximum after the clear.
        fix(520, 5);
        assertEquals("Max speed = 18 km/h", text(R.id.avgLabel));

        // odometer set to 20 km: the trip's 0.67 km stays on top of it
        click(R.id.maxSpeedLabel);
        answer("20000");
        fix(530, 5);
        // Step 530 adds about 0.11 km: the trip reads 0.67 + 0.11 = 0.78 and the bracketed total
        // 20 + 0.11 = 20.11.
        assertEquals("0.78 km [20.11 km]", text(R.id.maxSpeedLabel));

        // buttonMapMode asks before resetting; confirming sets the trip distance to 0.00 while the
        // bracketed 20.11 km stays.
        click(R.id.buttonMapMode);
        assertTrue(dialog().isShowing());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("0.00 km [20.11 km]", text(R.id.maxSpeedLabel));
        fix(531, 10);
        fix(532, 10);
        assertEquals("Max speed = 36 km/h", text(R.id.avgLabel));
        // A long press on the same button clears both max speed and current speed to 0 without
        // asking, and reports that it consumed the press.
        assertTrue(activity.findViewById(R.id.buttonMapMode).performLongClick());
        assertEquals("Max speed = 0 km/h", text(R.id.avgLabel));
        assertEquals("Speed: 0 km/h", text(R.id.mainSpeedView));
    }

    @Test
    public void speedLimitsAlertAboveMaxAndBelowMin() {
        launch();
        // The limit typed into the dialog is stored as a string under key_maxSpeed in the "lang"
        // preferences.
        click(R.id.maxSpeedButton);
        answer("50");
        assertEquals("50", app.getSharedPreferences("lang", 0).getString("key_maxSpeed", null));
        drive();
        assertEquals(Color.BLACK, background(R.id.mainLayout));

        fix(41, 20);  // 72 km/h
        // 72 km/h is above the 50 km/h limit: the background turns red, the max alert sound plays,
        // the phone vibrates 500 ms and a dialog shows max_speed_reached.
        assertEquals(Color.RED, background(R.id.mainLayout));
        assertTrue(playing(R.raw.max_speed_alert));
        assertEquals(500, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
        assertEquals(activity.getString(R.string.max_speed_reached), shadowOf(dialog()).getMessage());
        dialog().dismiss();

        fix(42, 10);
        // Dropping back to 36 km/h turns the background black again and stops the alert sound.
        assertEquals(Color.BLACK, background(R.id.mainLayout));
        assertFalse(playing(R.raw.max_speed_alert));
        click(R.id.maxSpeedButton);
        answer("");  // no limit
        // An empty answer is stored as "5000", so the next 72 km/h fix leaves the background
        // black.
        assertEquals("5000", app.getSharedPreferences("lang", 0).getString("key_maxSpeed", null));
        fix(43, 20);
        assertEquals(Color.BLACK, background(R.id.mainLayout));

        click(R.id.minSpeedButton);
        answer("20");
        assertEquals("20", app.getSharedPreferences("lang", 0).getString("key_minSpeed", null));
        fix(44, 2);  // 7 km/h
        assertEquals(activity.getString(R.string.min_speed_reached), shadowOf(dialog()).getMessage());
        assertTrue(playing(R.raw.min_speed_alert));
        // The minimum alert vibrates for 100 ms, where the maximum alert used 500 ms.
        assertEquals(100, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void countdownCountsTheDistanceDownAndAlertsOnce() {
        launch();
        startTrip();
        menu(R.id.id_countdown);
        answer("0");
        // A zero distance is rejected with the invalid_input toast, and the menu item has to be
        // opened again.
        assertEquals(activity.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast());
        menu(R.id.id_countdown);
        answer("0.3");  // km
        fix(0, 10);
        fix(10, 10);
        // 10 steps cover about 111 m, so 300 − 111 = 189 m are left, shown as 0.19 km.
        assertEquals("0.19 km", text(R.id.countLeftView));
        fix(20, 10);
        fix(30, 10);
        assertEquals(activity.getString(R.string.countdownAlertTitle), shadowOf(dialog()).getTitle());
        assertTrue(playing(R.raw.gong));
        // After 30 steps (about 333 m) the count is 33 m past zero: the alert dialog opens, the
        // gong plays and the readout shows the overshoot with a plus sign.
        assertEquals("+ 0.03 km", text(R.id.countLeftView));

        menu(R.id.id_stopCountdown);
        // Stopping the countdown hides its stop menu item, and later fixes no longer show the
        // overshoot.
        assertFalse(activity.optionsMenu.findItem(R.id.id_stopCountdown).isVisible());
        fix(40, 10);
        assertFalse(text(R.id.countLeftView).startsWith("+"));
    }

    @Test
    @Config(shadows = DetailActivityTest.FixedGeocoder.class)
    public void whereAmIShowsTheAddressAndSharesTheLocation() {
        launch();
        menu(R.id.id_shareCurrentLocation);
        // Sharing before any fix only shows the waiting toast made of the gps_single and
        // wait_shareLoc texts.
        assertEquals(activity.getString(R.string.gps_single) + activity.getString(R.string.wait_shareLoc), ShadowToast.getTextOfLatestToast());
        fix(0, 0);
        click(R.id.buttonReset);  // connected, but no trip has taken a position yet
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.notify_no_location)));
        drive();
        // With an empty address list the lookup ends in the addressError toast; Trips.waitFor is
        // used because the lookup result does not arrive within a single tick.
        DetailActivityTest.FixedGeocoder.addresses = new ArrayList<>();
        click(R.id.buttonReset);
        waitFor(() -> activity.getString(R.string.addressError).equals(ShadowToast.getTextOfLatestToast()));

        Address address = new Address(Locale.US);
        address.setAddressLine(0, "Unter den Linden 1, Berlin");
        DetailActivityTest.FixedGeocoder.addresses.add(address);
        Trips.mapsOpens("geo");
        click(R.id.buttonReset);
        // With one address, the dialog's message is its first line followed by a full stop.
        waitFor(() -> dialog() != null && "Unter den Linden 1, Berlin.".equals(shadowOf(dialog()).getMessage()));
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent view;
        // Intents started earlier are skipped until the first ACTION_VIEW, the map opened by the
        // negative button.
        do view = shadowOf(activity).getNextStartedActivity(); while (!Intent.ACTION_VIEW.equals(view.getAction()));
        // Built with the same double arithmetic as fix() so that the text matches the activity's
        // own number for step 40.
        String here = (52.5 + 40 / 10000.0) + ",13.4";
        assertEquals("geo:" + here + "?q=" + here + "(Current Location)", view.getDataString());

        menu(R.id.id_shareCurrentLocation);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share goes through a chooser whose EXTRA_INTENT holds a map link with the
        // coordinates written to six decimals.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://maps.google.com/maps?q=loc:52.504000,13.400000"));
    }

    @Test
    public void saveAsksANameAndStoresTheTripThenOffersTheRecords() {
        launch();
        fix(0, 0);
        click(R.id.buttonStart);
        // With a fix but no started trip, saving is refused with a toast and no row is written.
        assertEquals(activity.getString(R.string.tripNotStarted), ShadowToast.getTextOfLatestToast());
        assertTrue(column("colTripName").isEmpty());

        drive();
        click(R.id.buttonStart);
        assertEquals(activity.getString(R.string.saveTripDialog), shadowOf(dialog()).getTitle());
        // the trip's idle time as it stands when OK saves it (the clock goes on afterwards)
        String idleTime = activity.idleTimeText;
        answer("Along the river to the old mill");
        // Names are cut to their first 25 characters.
        assertEquals(List.of("Along the river to the ol"), column("colTripName"));
        assertEquals(List.of("0.45 km"), column("colDistance"));
        // 445 m over about 101 s is 4.4 m/s, shown as 16 km/h.
        assertEquals(List.of("16 km/h"), column("colAvgSpeed"));
        assertEquals(List.of("40 km/h"), column("colMaxSpeed"));
        assertEquals(List.of(activity.startTime), column("colTripStartTime"));
        assertEquals(List.of("52.5,13.4"), column("colStartingLatLng"));
        assertEquals(List.of((52.5 + 40 / 10000.0) + ",13.4"), column("colEndingLatLng"));
        assertEquals(List.of("0:00:41"), column("colMovingTime"));
        assertEquals(List.of(idleTime), column("colIdleTime"));

        // The saved-trip dialog's VIEW button is found by its text and opens RecordsActivity.
        find(activity.getWindow().getDecorView(), "VIEW").performClick();
        assertEquals(RecordsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a plain name that happens to hold "p09" is saved as typed
        click(R.id.buttonStart);
        answer("Shop09 and back");
        assertEquals(List.of("Along the river to the ol", "Shop09 and back"), column("colTripName"));
    }

    @Test
    public void stopAutosavesTheTripAndResumeDeletesThatRowAgain() {
        launch();
        drive();
        String idleTime = activity.idleTimeText;
        // Stopping the activity saves the trip in progress as a row, complete with its idle time
        // at that moment.
        controller.pause().stop();
        assertEquals(List.of("0.45 km"), column("colDistance"));
        assertEquals(List.of("52.5,13.4"), column("colStartingLatLng"));
        assertEquals(List.of(idleTime), column("colIdleTime"));
        controller.restart().resume();
        // Coming back removes that autosaved row again, so the table is empty once more.
        assertTrue(column("colDistance").isEmpty());
    }

    @Test
    public void rotationKeepsTheTripStartClockAndPause() {
        launch();
        drive();
        String start = activity.startTime;
        // After recreate the trip keeps its start time, and its clock carries on from about 1:40
        // instead of starting again.
        controller.recreate();
        activity = controller.get();
        fix(41, 10);
        assertEquals(start, activity.startTime);
        assertTrue(text(R.id.timerView), text(R.id.timerView).matches("0:01:4[0-9]"));

        click(R.id.buttonCancel);
        // Pausing survives recreate: the fixes at steps 60 and 70 leave the distance at 0.45 km.
        controller.recreate();
        activity = controller.get();
        fix(60, 10);
        fix(70, 10);  // still paused: nothing added
        assertEquals("0.45 km [0.45 km]", text(R.id.maxSpeedLabel));
    }

    @Test
    public void aRotationWhileConnectedKeepsOneClock() {
        launch();
        fix(0, 0);
        controller.recreate();
        activity = controller.get();
        tick();
        // standing still ten seconds counts ten stopped ticks
        int stopped = activity.savedRestTime;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Exactly ten counts in ten seconds, one per second, which shows that a single
        // stopped-time clock is running after the recreate.
        assertEquals(stopped + 10, activity.savedRestTime);
    }

    @Test
    public void swipesSwitchDisplayModesBigDigitsAndMirroredAndTheMenuLocksOrientation() {
        // verticalSwipe lets up-and-down swipes change the display mode.
        settings().edit().putBoolean("verticalSwipe", true).commit();
        launch();
        drive();
        // The first vertical swipe shows contentLayout, where the speed is given with its unit: 10
        // m/s as "36 km/h".
        swipe(0, 400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentLayout).getVisibility());
        fix(41, 10);
        assertEquals("36 km/h", text(R.id.bigSpeedView));

        swipe(0, 400);  // big digits
        fix(42, 10);
        assertEquals("36", text(R.id.bigSpeedView));
        assertEquals(1f, activity.findViewById(R.id.bigSpeedView).getScaleY(), 0);

        swipe(400, 0);  // mirrored head-up display
        fix(43, 10);
        assertEquals("36", text(R.id.bigSpeedView));
        // The mirrored mode flips the digits vertically (scaleY −1) for a head-up display.
        assertEquals(-1f, activity.findViewById(R.id.bigSpeedView).getScaleY(), 0);
        swipe(0, 400);  // back to the normal screen
        assertEquals(View.GONE, activity.findViewById(R.id.contentLayout).getVisibility());

        menu(R.id.id_lock);
        // The lock menu item switches between portrait and full sensor orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        menu(R.id.id_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsBareNumbersMirrorsAndSwapsReadouts() {
        settings().edit().putBoolean("verticalSwipe", true).commit();
        launch();
        assertTrue(activity.findViewById(R.id.contentLayout).isShown());
        assertFalse(activity.findViewById(R.id.startButton).isShown());
        // Before any trip, the big readout shows "GPS" and START is not shown.
        assertEquals("GPS", text(R.id.bigSpeedView));
        drive();
        assertEquals("landscapeLayout", activity.findViewById(R.id.mainLayout).getTag());
        assertEquals("40", text(R.id.bigSpeedView));
        assertEquals("0.45 ", text(R.id.countLeftView));
        swipe(400, 0);
        // In landscape, mirroring flips horizontally (scaleX −1), and the
        // horizontal_flip_landscape menu item turns it back.
        assertEquals(-1f, activity.findViewById(R.id.bigSpeedView).getScaleX(), 0);
        menu(R.id.horizontal_flip_landscape);
        assertEquals(1f, activity.findViewById(R.id.bigSpeedView).getScaleX(), 0);
        swipe(0, 400);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBarLayout).getVisibility());
        // A vertical swipe shows the bottom bar, where cellLabel now shows the speed.
        assertEquals("40", text(R.id.cellLabel));
    }
}
