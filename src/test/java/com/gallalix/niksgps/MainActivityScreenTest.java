/*
 * Drives MainActivity under Robolectric as a returning user, with fine location granted and km/h
 * as the speed unit. It checks each path the screen offers against the intents, dialogs, toasts,
 * colours and preferences it leaves behind. Every test opens the screen through open(), which
 * keeps the controller so that a test can recreate the activity. Most steps then move the main
 * looper's clock with idle() so posted work runs before the check. Drawer taps wait 200 ms because
 * their actions are delayed, while menu items and fixes only run what is already due. Started
 * intents pile up in the shadow's queue, so started() is used to drain stale ones before a step
 * whose intents matter.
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
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MainActivity's speed screen: layouts, drawer, options menu, dialogs, state, navigation, records. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityScreenTest {
    private Application app;
    /**
     * Kept so that rotation and language changes can recreate the activity; activity must then be
     * read from it again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void returningUser() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // commit() here and below makes every value readable before open() builds the activity.
        prefs("lang").edit().putInt("key_running", 2).commit();
        // trackingActive is static, so a value left by an earlier test would otherwise carry into
        // this one.
        MainActivity.trackingActive = false;
        // With km/h stored, the speed text ends in " km/h", as the speed-screen tests expect.
        settings().edit().putString("listPrefSpeedUnit", "km/h").commit();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, 0);
    }

    private SharedPreferences settings() {
        // This is the file name that PreferenceManager's default preferences use: the package name
        // plus "_preferences".
        return prefs(app.getPackageName() + "_preferences");
    }

    private MainActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and makes the activity visible; the
        // controller is kept for recreate().
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // idle(0) runs only messages that are already due, not delayed ones.
        idle(0);
        return activity;
    }

    private MainActivity open() {
        return open(new Intent(app, MainActivity.class));
    }

    private void idle(long ms) {
        // idleFor moves the clock by ms and runs every task whose time has come, so actions
        // delayed up to that point run too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Taps a drawer item; its action runs 150 ms later. */
    private void drawer(int id) {
        // performIdentifierAction runs the item's handler as a tap would, without the drawer
        // having to be open.
        activity.navigationView.getMenu().performIdentifierAction(id, 0);
        // 200 ms leaves a margin past the delay of the drawer action.
        idle(200);
    }

    private void menu(int id) {
        // Hidden items can be invoked this way too, which the play/pause steps rely on.
        activity.optionsMenu.performIdentifierAction(id, 0);
        idle(0);
    }

    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // Drains the queue in start order; each getNextStartedActivity call removes the intent it
        // returns, so a second started() call sees only newer intents.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) intents.add(i);
        return intents;
    }

    private String startedClass() {
        Intent i = shadowOf(activity).getNextStartedActivity();
        // Returns null both when nothing was started and when the intent is implicit and has no
        // component.
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }

    private Dialog latest() {
        // Null when no dialog has been shown in the current test;
        // backWithTheDrawerOpenShowsNoExitDialog relies on that.
        return ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int background(View v) {
        // Works only for views whose background is a plain ColorDrawable; any other drawable
        // throws ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private void fix(float metresPerSecond) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(37.4);
        l.setLongitude(-122.1);
        l.setAccuracy(5);
        l.setSpeed(metresPerSecond);
        l.setTime(System.currentTimeMillis());
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager, and idle(0) then runs the callbacks.
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(l);
        idle(0);
    }

    // --- the speed screen -----------------------------------------------------------------------

    @Test
    public void speedScreenOpensInPortrait() {
        open();
        assertEquals("portraitLayout", activity.layoutName);
        assertTrue(activity.findViewById(R.id.startButton).isShown());
        assertTrue(activity.findViewById(R.id.buttonMap).isShown());
        // Before any fix the speed reads 0.
        assertEquals(activity.getString(R.string.setting_currSpeed) + "0 km/h", text(R.id.mainSpeedView));
    }

    @Test
    public void rotationKeepsTheTripFromTheSavedState() {
        open();
        activity.currentSpeed = 42.4;
        activity.totalDistance = 5000;
        activity.maxSpeedText = "120";
        activity.isDisplayLocked = true;
        // "+land" adds the landscape qualifier to the current configuration, so recreate() picks
        // the landscape layout.
        RuntimeEnvironment.setQualifiers("+land");
        // recreate() saves instance state, destroys the activity and builds a new one; the fields
        // set above survive only through that saved state.
        controller.recreate();
        activity = controller.get();
        idle(0);
        assertEquals("landscapeLayout", activity.layoutName);
        // 42.4 is shown without decimals, as 42.
        assertEquals(activity.getString(R.string.setting_currSpeed) + "42 km/h", text(R.id.mainSpeedView));
        // 5000 m reads as 5.00 km, followed by a trailing space.
        assertEquals("5.00 ", text(R.id.countLeftView));
        assertEquals("120", activity.maxSpeedText);
        assertTrue(activity.isDisplayLocked);
    }

    // --- drawer ---------------------------------------------------------------------------------

    @Test
    public void eachDrawerItemOpensWhatItNames() {
        // The share item: shareChooserCarriesTheAppLink.
        open();
        drawer(R.id.nav_troubleshooting);
        assertEquals(TroubleshootingActivity.class.getName(), startedClass());
        drawer(R.id.nav_help);
        assertEquals(HelpActivity.class.getName(), startedClass());
        drawer(R.id.nav_settings);
        assertEquals(SettingsActivity.class.getName(), startedClass());
        drawer(R.id.nav_compass);
        assertEquals(CompassActivity.class.getName(), startedClass());
        drawer(R.id.nav_remove_ads);
        assertEquals(ShareAppActivity.class.getName(), startedClass());
        drawer(R.id.nav_tutorial);
        // The tutorial item targets the YouTube app package directly.
        assertEquals("com.google.android.youtube", started().get(0).getPackage());
        drawer(R.id.nav_promo_app);
        assertEquals("https://play.google.com/store/apps/details?id=com.store.zzkomo", started().get(0).getDataString());
        drawer(R.id.nav_pro_version);
        assertTrue(started().get(0).getDataString().endsWith("speedometerandodometerpro"));
        drawer(R.id.nav_weather);
        // The weather item only shows a toast.
        assertNotNull(ShadowToast.getLatestToast());

        // Dialog items are checked by their content; since none of these dialogs is dismissed,
        // each check reads the newest one.
        drawer(R.id.nav_themes);
        assertNotNull(latest().findViewById(R.id.theme_list));
        drawer(R.id.nav_language);
        assertEquals("Select Language", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        drawer(R.id.nav_contact_us);
        assertEquals(activity.getString(R.string.contact_us), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        drawer(R.id.nav_drive_with_maps);
        assertTrue(latest().isShowing());
        assertNotNull(latest().findViewById(R.id.etxt_destination));
        drawer(R.id.nav_set_locBackKey);
        assertEquals("Background running permission", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        drawer(R.id.nav_version_2);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // --- options menu ---------------------------------------------------------------------------

    @Test
    public void optionsMenuIsBuiltAndItsItemsAct() {
        open();
        assertNotNull(activity.optionsMenu);
        assertTrue(activity.optionsMenu.findItem(R.id.id_settings).isVisible());
        assertFalse(activity.optionsMenu.findItem(R.id.id_playPause).isVisible());
        assertEquals(activity.getString(R.string.dnd_activate), activity.optionsMenu.findItem(R.id.id_dnd).getTitle());

        menu(R.id.id_settings);
        assertEquals(SettingsActivity.class.getName(), startedClass());
        menu(R.id.id_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(activity.getString(R.string.open), activity.optionsMenu.findItem(R.id.id_lock).getTitle());
        menu(R.id.id_lock);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, activity.getRequestedOrientation());
        menu(R.id.id_playPause);
        assertEquals(activity.getString(R.string.resumeMenu), activity.optionsMenu.findItem(R.id.id_playPause).getTitle());
        menu(R.id.id_playPause);
        assertEquals(activity.getString(R.string.pause), activity.optionsMenu.findItem(R.id.id_playPause).getTitle());
        menu(R.id.id_save);
        assertEquals(activity.getString(R.string.tripNotStarted), ShadowToast.getTextOfLatestToast());
        menu(R.id.id_inaccurateLocation);
        assertEquals(activity.getString(R.string.inaccurate_location), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        menu(R.id.id_calculator);
        assertTrue(latest() instanceof CalculatorDialog);
    }

    // --- exit dialog ----------------------------------------------------------------------------

    @Test
    public void exitDialogNoStaysBackgroundMovesBackYesFinishes() {
        // With the GPS reminder on, Yes also opens the location settings.
        settings().edit().putBoolean("checkBoxReminderGps", true).commit();
        open();
        activity.getOnBackPressedDispatcher().onBackPressed();
        Dialog exit = latest();
        assertTrue(exit.isShowing());
        // exitDialogView is the dialog's content view held by the activity, so its buttons can be
        // clicked directly.
        activity.exitDialogView.findViewById(R.id.dialog_exit_button_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        exit = latest();
        activity.exitDialogView.findViewById(R.id.dialog_exit_button_background).performClick();
        assertFalse(exit.isShowing());
        // Background moves the task back instead of finishing the activity.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());

        activity.getOnBackPressedDispatcher().onBackPressed();
        // Drains earlier intents so that get(0) after Yes is the settings intent.
        started();
        activity.exitDialogView.findViewById(R.id.dialog_exit_button_yes).performClick();
        assertTrue(activity.isFinishing());
        // GPS is still on: the reminder opens the location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().get(0).getAction());
    }

    @Test
    public void backWithTheDrawerOpenShowsNoExitDialog() {
        open();
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        // The drawer was opened without animation, so it is already open; back closes it, and no
        // dialog is shown at all.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertNull(latest());
    }

    // --- language, themes -----------------------------------------------------------------------

    @Test
    public void languageDialogStoresTheChoiceAndRecreates() {
        open();
        drawer(R.id.nav_language);
        // Item 1 of the language list stores "de".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        assertEquals("de", settings().getString("listPrefLanguage", null));
        // A different instance in the controller means the language choice recreated the screen.
        assertTrue(controller.get() != activity);
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void themeDialogAppliesAndStoresColours() {
        // One stored theme: key_themes holds "Night-", and its colours sit under "key_theme 1_"
        // plus a role; list item 0 maps to them.
        prefs("file_theme").edit().putString("key_themes", "Night-")
                .putInt("key_theme 1_status", 0xFF112233).putInt("key_theme 1_toolbar", 0xFF223344)
                .putInt("key_theme 1_back", 0xFF102030).putInt("key_theme 1_text", 0xFFFFEE00)
                .putInt("key_theme 1_button", 0xFF445566).commit();
        open();
        drawer(R.id.nav_themes);
        ListView list = latest().findViewById(R.id.theme_list);
        // Applying item 0 changes the text and main background colours at once and stores the text
        // colour under key_text_color.
        list.performItemClick(null, 0, 0);
        assertEquals(0xFFFFEE00, ((TextView) activity.findViewById(R.id.mainSpeedView)).getCurrentTextColor());
        assertEquals(0xFF102030, background(activity.findViewById(R.id.mainLayout)));
        assertEquals(0xFFFFEE00, prefs("file_theme").getInt("key_text_color", 0));

        drawer(R.id.nav_themes);
        // themeButtonA is a preset: it sets the text to #730000 and stores a black background.
        latest().findViewById(R.id.themeButtonA).performClick();
        assertEquals(Color.parseColor("#730000"), ((TextView) activity.findViewById(R.id.mainSpeedView)).getCurrentTextColor());
        assertEquals(Color.BLACK, prefs("file_theme").getInt("key_back_color", 0));
    }

    @Test
    public void themeEditorResultAndHexColoursApply() {
        open();
        drawer(R.id.nav_themes);
        latest().findViewById(R.id.themes_add_button).performClick();
        // peek leaves the intent queued; receiveResult needs that original request intent to route
        // the result.
        Intent editor = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(ThemeActivity.class.getName(), editor.getComponent().getClassName());
        Intent result = new Intent().putExtra("status_color_passed", 0xFF010203).putExtra("toolbar_color_passed", 0xFF040506)
                .putExtra("back_color_passed", 0xFF0A0B0C).putExtra("text_color_passed", 0xFFEEDDCC).putExtra("button_color_passed", 0xFF070809);
        // The result carries five colours; the back and text colours are applied to the screen,
        // and the text colour is stored.
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, result);
        assertEquals(0xFF0A0B0C, background(activity.findViewById(R.id.mainLayout)));
        assertEquals(0xFFEEDDCC, prefs("file_theme").getInt("key_text_color", 0));

        drawer(R.id.nav_themes);
        // A long press on a preset button opens a hex input dialog.
        latest().findViewById(R.id.themeButtonB).performLongClick();
        AlertDialog hex = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(hex).getView()).setText("#00FF00");
        // The dialog's view is the EditText itself, and its positive button submits the text.
        hex.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // A value with a leading "#" is stored in "lang" under key_themeBHexColor and turns the
        // speed text green.
        assertEquals("#00FF00", prefs("lang").getString("key_themeBHexColor", null));
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.mainSpeedView)).getCurrentTextColor());

        drawer(R.id.nav_themes);
        latest().findViewById(R.id.themeButtonA).performLongClick();
        hex = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(hex).getView()).setText("00FF00");
        // Without the leading "#" the value is refused with a toast, and nothing is stored.
        hex.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Enter a valid hex color", ShadowToast.getTextOfLatestToast());
        assertNull(prefs("lang").getString("key_themeAHexColor", null));
    }

    @Test
    public void overSpeedTurnsTheScreenRedAndBackToTheTheme() {
        // Both high-speed checkboxes are switched off before the screen opens.
        settings().edit().putBoolean("checkBoxHighSpeed", false).putBoolean("checkBoxHighSpeedVibrate", false).commit();
        prefs("file_theme").edit().putString("key_themes", "Night-")
                .putInt("key_theme 1_status", 0xFF112233).putInt("key_theme 1_back", 0xFF102030).commit();
        open();
        drawer(R.id.nav_themes);
        ((ListView) latest().findViewById(R.id.theme_list)).performItemClick(null, 0, 0);
        // The limit is set to 50 directly, in km/h since that is the stored unit.
        activity.maxSpeedText = "50";
        fix(1);
        activity.findViewById(R.id.startButton).performClick();
        // 20 m/s is 72 km/h, over the limit of 50, so the main layout turns red.
        fix(20);
        View main = activity.findViewById(R.id.mainLayout);
        assertEquals(Color.RED, background(main));
        // 5 m/s is 18 km/h, under the limit, so the theme's back colour returns while the decor
        // view keeps the status colour.
        fix(5);
        assertEquals(0xFF102030, background(main));
        assertEquals(0xFF112233, background(activity.getWindow().getDecorView()));
    }

    // --- share ----------------------------------------------------------------------------------

    @Test
    public void shareChooserCarriesTheAppLink() {
        open();
        drawer(R.id.nav_share_app);
        // The first started intent is the chooser; the share intent itself is inside its
        // EXTRA_INTENT.
        Intent chooser = started().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.gallalix.niksgps"));

        menu(R.id.id_shareCurrentLocation);
        // With no trip running yet, sharing the location only shows a wait toast.
        assertEquals(activity.getString(R.string.gps_single) + activity.getString(R.string.wait_shareLoc), ShadowToast.getTextOfLatestToast());
        fix(1);
        activity.findViewById(R.id.startButton).performClick();
        fix(1);
        menu(R.id.id_shareCurrentLocation);
        share = started().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        // The link holds the fix's coordinates with six decimals, so 37.4 becomes 37.400000.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://maps.google.com/maps?q=loc:37.400000,-122.100000"));
    }

    // --- drive with maps ------------------------------------------------------------------------

    /** The intent of a launcher shortcut as res/xml/shortcuts.xml declares it. */
    private Intent shortcut(String id) throws Exception {
        XmlResourceParser xml = app.getResources().getXml(R.xml.shortcuts);
        String ns = "http://schemas.android.com/apk/res/android";
        Intent intent = null;
        // Walks every parser event; only start tags are looked at.
        for (int e = xml.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = xml.next()) {
            if (e != XmlResourceParser.START_TAG) continue;
            if (xml.getName().equals("shortcut")) {
                // Each shortcut tag resets intent to a fresh Intent when its shortcutId matches
                // and to null otherwise, so the intent and extra tags of other shortcuts are
                // ignored.
                intent = id.equals(xml.getAttributeValue(ns, "shortcutId")) ? new Intent() : null;
            } else if (intent != null && xml.getName().equals("intent")) {
                intent.setClassName(xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass"));
            } else if (intent != null && xml.getName().equals("extra")) {
                // Returns at the first extra of the matching shortcut, so only one boolean extra
                // is read; a matching shortcut without an extra leads to null.
                return intent.putExtra(xml.getAttributeValue(ns, "name"), xml.getAttributeBooleanValue(ns, "value", false));
            }
        }
        return null;
    }

    @Test
    public void navigationDialogBuildsTheDirectionsLinkAndRemembersPlaces() throws Exception {
        Trips.mapsOpens("https");
        // With the overlay permission granted, the start button opens Maps instead of showing the
        // explanation checked in the next test.
        ShadowSettings.setCanDrawOverlays(true);
        Intent shortcut = shortcut("drive_with_maps");
        assertEquals(MainActivity.class.getName(), shortcut.getComponent().getClassName());
        // Opened from the shortcut, the screen already shows the navigation dialog, so its view is
        // used without a drawer tap.
        open(shortcut);
        View nav = activity.adContainerView;
        ((TextView) nav.findViewById(R.id.etxt_destination)).setText("Gilroy");
        ((TextView) nav.findViewById(R.id.etxt_stop1)).setText("Daly City");
        // One more stop field is added; stopInput2 is filled as that second stop.
        nav.findViewById(R.id.button_addStop).performClick();
        activity.stopInput2.setText("Santa Cruz");
        ((RadioButton) nav.findViewById(R.id.radioButton4)).setChecked(true);
        ((TextView) nav.findViewById(R.id.txtLimit)).setText("80");
        // Start is tapped with the walking radio button checked and 80 in the limit field.
        nav.findViewById(R.id.button_start).performClick();

        Intent directions = null;
        // Only the last intent aimed at the Maps package is kept; other started intents are
        // skipped.
        for (Intent i : started()) if ("com.google.android.apps.maps".equals(i.getPackage())) directions = i;
        // Spaces are sent as %20, and the waypoints are joined by "|" into nine slots, seven of
        // them empty.
        assertEquals("https://www.google.com/maps/dir/?api=1&travelmode=walking&dir_action=navigate"
                + "&waypoints=Daly%20City|Santa%20Cruz|||||||&destination=Gilroy", directions.getDataString());
        // Places are saved in "lang" joined by "^": the destination first, then the stops in
        // order.
        assertEquals("Gilroy^Daly City^Santa Cruz", prefs("lang").getString("key_savedPlaces", null));
        // The limit field's 80 becomes maxSpeedText.
        assertEquals("80", activity.maxSpeedText);

        latest().dismiss();
        drawer(R.id.nav_drive_with_maps);
        TextView destination = nav.findViewById(R.id.etxt_destination);
        // The suggestion list puts the last saved place first.
        assertEquals("Santa Cruz", ((AutoCompleteTextView) destination).getAdapter().getItem(0));
        nav.findViewById(R.id.button_maps).performClick();
        assertEquals(MapActivity.class.getName(), startedClass());

        // "&" and "#" stay inside the place they belong to
        destination.setText("Fish & Chips #2");
        nav.findViewById(R.id.button_start).performClick();
        for (Intent i : started()) if ("com.google.android.apps.maps".equals(i.getPackage())) directions = i;
        // getQueryParameter decodes the link, so "&" and "#" must have been percent-encoded for
        // the whole name to come back.
        assertEquals("Fish & Chips #2", directions.getData().getQueryParameter("destination"));
    }

    @Test
    public void navigationDialogRefusesBadInputAndHoldsNineStops() {
        Trips.mapsOpens("https");
        open();
        drawer(R.id.nav_drive_with_maps);
        Dialog navigation = latest();
        View nav = activity.adContainerView;
        TextView destination = nav.findViewById(R.id.etxt_destination);
        // Two spaces inside the text make the destination invalid.
        destination.setText("a  b");
        nav.findViewById(R.id.button_start).performClick();
        assertEquals("Please enter a valid destination", ShadowToast.getTextOfLatestToast());
        // Without the overlay permission the explanation comes first and nothing opens.
        destination.setText("Gilroy");
        // Drains earlier intents so the emptiness check below covers only this tap.
        started();
        nav.findViewById(R.id.button_start).performClick();
        assertEquals(activity.getString(R.string.overlay_permission_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(started().isEmpty());
        // Nothing is saved either when the explanation stops the start.
        assertNull(prefs("lang").getString("key_savedPlaces", null));

        View add = nav.findViewById(R.id.button_addStop);
        View remove = nav.findViewById(R.id.button_removeStop);
        ViewGroup stops = nav.findViewById(R.id.layout_stops);
        // From two children, eight taps on add give ten, and the add button hides at that count.
        for (int i = 0; i < 8; i++) add.performClick();
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(10, stops.getChildCount());
        remove.performClick();
        // The clock is moved 200 ms before the counts are read.
        idle(200);
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(9, stops.getChildCount());
        // Closing the dialog leaves the first stop alone, also in the reused view.
        navigation.dismiss();
        // After dismiss the stop list is back to two children with remove hidden, and child 1
        // shows the stop hint again.
        idle(0);
        assertEquals(2, stops.getChildCount());
        assertEquals(View.GONE, remove.getVisibility());
        assertEquals(activity.getString(R.string.nav_stop_hint), ((TextView) stops.getChildAt(1)).getHint().toString());

        drawer(R.id.nav_drive_with_maps);
        ((CheckBox) nav.findViewById(R.id.checkBox)).setChecked(false);
        // Unticking the checkbox stores false under key_checkboxSuggestion in "lang" and sets the
        // destination field's drop-down height to 0.
        assertFalse(prefs("lang").getBoolean("key_checkboxSuggestion", true));
        assertEquals(0, ((AutoCompleteTextView) destination).getDropDownHeight());
    }

    // --- records --------------------------------------------------------------------------------

    @Test
    public void retrieveAndTheRecordsItemOpenTheRecords() {
        open();
        // buttonMap opens the records screen, and so does the id_addMode menu item.
        activity.findViewById(R.id.buttonMap).performClick();
        assertEquals(RecordsActivity.class.getName(), startedClass());
        menu(R.id.id_addMode);
        assertEquals(RecordsActivity.class.getName(), startedClass());
    }
}
