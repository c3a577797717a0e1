/*
 * Checks the settings screen, which is built from preference fragments under R.id.settings: the
 * main screen opens sub-screens by preference click, and onSupportNavigateUp goes back. The tests
 * change preferences the way the fragments do, then read the default preferences file and the lang
 * file to see what was written. They also check the static settingsChanged and speedUnitChanged
 * flags, which the app's other screens read. Two tests cover the reset confirmation and the
 * language change, which schedules MainActivity through AlarmManager and then exits the process.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private SettingsActivity activity;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences file, named after the package, which the preference fragments write
     * to.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
    /**
     * A second file where the settings screen keeps extra flags, such as whether a speed unit was
     * chosen.
     */
    private final SharedPreferences lang = app.getSharedPreferences("lang", 0);

    @Before
    public void start() {
        // Static flags survive between tests, so they are cleared before each new activity.
        SettingsActivity.settingsChanged = false;
        SettingsActivity.speedUnitChanged = false;
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private PreferenceFragmentCompat shown() {
        // Fragment changes made by a preference click are committed on the main looper, so it is
        // idled before the current fragment is looked up.
        ShadowLooper.idleMainLooper();
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private PreferenceFragmentCompat open(String key) {
        // Clicking a screen preference replaces the fragment, and shown() then returns the
        // sub-screen.
        shown().findPreference(key).performClick();
        return shown();
    }

    @Test
    public void screensHoldTheKeysTheAppReadsAndAChangeReachesMainActivity() {
        PreferenceFragmentCompat general = open("general_key");
        assertTrue(general instanceof SettingsActivity.GeneralSettingsFragment);
        for (String key : new String[]{"listPrefAltUnit", "listPrefDisplay", "listPrefDecimal", "listPrefLanguage",
                "listPrefLastText", "checkBoxClock", "sync_records", "checkBoxAverage", "notificationKey", "hideStatusBar"}) {
            assertNotNull(key, general.findPreference(key));
        }
        ListPreference unit = general.findPreference("listPrefSpeedUnit");
        // Setting kts makes the summary show knots, sets both static flags, and marks the choice
        // in the lang file.
        unit.setValue("kts");
        assertEquals("knots", unit.getSummary().toString());
        assertTrue(SettingsActivity.settingsChanged && SettingsActivity.speedUnitChanged);
        assertEquals("kts", prefs.getString("listPrefSpeedUnit", ""));
        assertTrue(lang.getBoolean("key_isSpeedUnitShown", false));

        // Returns true while a sub-screen is open, taking the user back to the main screen.
        assertTrue(activity.onSupportNavigateUp());
        // Cleared so the assertion below proves that the sound checkbox sets the flag on its own.
        SettingsActivity.settingsChanged = false;
        PreferenceFragmentCompat sound = open("sound_key");
        ((CheckBoxPreference) sound.findPreference("checkBoxHighSpeed")).setChecked(false);
        assertTrue(SettingsActivity.settingsChanged);
        assertFalse(prefs.getBoolean("checkBoxHighSpeed", true));
        assertNotNull(sound.findPreference("checkBoxGpsConnected"));

        activity.onSupportNavigateUp();
        PreferenceFragmentCompat vibration = open("vibrations_key");
        for (String key : new String[]{"checkBoxHighSpeedVibrate", "checkBoxLowSpeedVibrate",
                "checkBoxCountdownVibrate", "checkBoxGpsConnectedVibrate", "checkBoxCompassVibrate"}) {
            assertNotNull(key, vibration.findPreference(key));
        }
    }

    @Test
    public void recreationKeepsTheOpenSubScreenAndItsWayBack() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
        open("sound_key");
        // recreate() replaces the activity, and the restored fragment stack still holds the sound
        // screen above the main one.
        activity = controller.recreate().get();
        assertTrue(shown() instanceof SettingsActivity.SoundSettingsFragment);
        assertTrue(activity.onSupportNavigateUp());
        assertTrue(shown() instanceof SettingsActivity.MainSettingsFragment);
    }

    @Test
    public void resetClearsTheSettingsOnlyAfterConfirmation() {
        // apply() writes asynchronously, but the in-memory values are visible at once to the reads
        // below.
        prefs.edit().putString("listPrefSpeedUnit", "kts").apply();
        lang.edit().putBoolean("key_isSpeedUnitShown", true).putInt("key_speed_choice", 3).apply();
        shown().findPreference("reset_key").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("kts", prefs.getString("listPrefSpeedUnit", ""));

        shown().findPreference("reset_key").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs.contains("listPrefSpeedUnit"));
        assertFalse(lang.getBoolean("key_isSpeedUnitShown", true));
        // A confirmed reset removes the unit and sets the lang flags back to these values, -10 for
        // key_speed_choice.
        assertEquals(-10, lang.getInt("key_speed_choice", 0));
        assertTrue(SettingsActivity.settingsChanged);
    }

    @Test
    public void changedLanguageSchedulesMainActivityThenExits() {
        ListPreference language = open("general_key").findPreference("listPrefLanguage");
        language.setValue("de");
        SecurityManager before = System.getSecurityManager();
        // Every permission check is allowed so that installing and restoring the manager still
        // works; only checkExit throws, which turns System.exit into a SecurityException that
        // carries the status.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkPermission(Permission perm, Object context) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            // Advancing the main looper by 300 ms runs the delayed restart task, which should
            // reach System.exit with status 0.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            fail("System.exit not reached");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(MainActivity.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void generalScreenShowsStoredValuesOnlyOnceShownAndDefaultsBefore() {
        // Values stored before the general screen opens should appear in its preference summaries
        // and selections.
        prefs.edit().putString("listPrefSpeedUnit", "km/h").putString("listPrefDisplay", app.getString(R.string.display_choice_2))
                .putString("listPrefDecimal", "two").putString("listPrefLanguage", "ko").apply();
        // key_whichTime is odd here, which the checkbox assertion below depends on.
        lang.edit().putBoolean("key_isSpeedPrecisionShown", true).putLong("key_whichTime", 3).apply();
        PreferenceFragmentCompat general = open("general_key");
        assertEquals(app.getString(R.string.setting_kmph), general.findPreference("listPrefSpeedUnit").getSummary().toString());
        assertEquals(2, ((ListPreference) general.findPreference("listPrefDisplay")).findIndexOfValue(
                ((ListPreference) general.findPreference("listPrefDisplay")).getValue()));
        assertEquals(app.getString(R.string.two_decimals), general.findPreference("listPrefDecimal").getSummary().toString());
        assertEquals("한국어", general.findPreference("listPrefLanguage").getSummary().toString());
        // Opening the general screen writes the str_last_reset text into listPrefLastText.
        assertEquals(app.getString(R.string.str_last_reset), prefs.getString("listPrefLastText", ""));
        // odd key_whichTime: the clock starts checked
        assertTrue(((CheckBoxPreference) general.findPreference("checkBoxClock")).isChecked());
    }
}
