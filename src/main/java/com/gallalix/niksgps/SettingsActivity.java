/*
 * Hosts the app's settings as a stack of preference screens inside one activity, swapping
 * fragments in the R.id.settings container. The main screen opens the general, sound and vibration
 * screens through replaceFragment, which puts each on the back stack so Back or the Up arrow
 * returns to the main screen. The main screen also offers a reset that clears the default
 * preference store and rewinds flags in the separate "lang" store. Each sub-screen listens for
 * preference writes only between onResume and onPause, and every write sets the static
 * settingsChanged flag. The general screen also records in "lang" which settings the user has
 * changed, and it rebuilds the summaries and selections of settings whose flag is still false.
 */
package com.gallalix.niksgps;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Objects;

public class SettingsActivity extends AppCompatActivity
{
    /**
     * Set to true by each sub-screen listener and by a confirmed reset; nothing in this file reads
     * it or sets it back to false.
     */
    public static boolean settingsChanged = false;
    /**
     * Set only when listPrefSpeedUnit changes on the general screen, and never cleared in this
     * file.
     */
    public static boolean speedUnitChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        // These flags let this screen show over the lock screen, turn the display on and keep it
        // on while the activity is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout must supply R.id.toolbar and the R.id.settings container that every fragment
        // transaction below targets.
        setContentView(2131492899);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // Stops with a NullPointerException if installing the toolbar gave no action bar, because
        // the next two lines use it.
        Objects.requireNonNull(actionBar);
        // MainSettingsFragment.onResume sets this same title string again, so this line only
        // covers the time before the first fragment resumes.
        actionBar.setTitle(getString(2131886623));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setStatusBarColor(Color.BLACK);
        getWindow().setNavigationBarColor(Color.BLACK);

        // On recreation the fragment manager restores the shown screen and its back stack.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // This first transaction has no addToBackStack(null) call. That is the only difference
            // from replaceFragment.
            transaction.replace(R.id.settings, new MainSettingsFragment()).commit();
        }
    }

    /**
     * The Up arrow pops one sub-screen while the back stack holds any; only on the main screen,
     * with an empty stack, does it fall through to the default Up handling.
     */
    @Override
    public boolean onSupportNavigateUp() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Pop the fragment back if there are entries in the back stack
            fragmentManager.popBackStack();
            return true;
        }
        return super.onSupportNavigateUp();
    }

    //replaces the MainSettingsFragment with a GeneralSettingsFragment or wherever
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // addToBackStack(null) adds an unnamed entry, so a later popBackStack in
        // onSupportNavigateUp removes exactly this screen and brings the previous one back.
        transaction.replace(R.id.settings, fragment).addToBackStack(null).commit();
    }

    /**
     * Root screen: three entries open sub-screens through the host activity, and a fourth resets
     * stored settings after a confirmation dialog.
     */
    public static class MainSettingsFragment extends PreferenceFragmentCompat
    {
        @Override
        public void onResume() {
            // The title is set on each resume because sub-screens change it, and popping back to
            // this screen resumes it without recreating it.
            super.onResume();

            // Set action bar title when this fragment is resumed
            FragmentActivity activity = requireActivity();
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(2131886623));
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            // The four keys looked up next must exist in this resource; an assert runs only when
            // assertions are enabled, so a missing key would otherwise fail at
            // setOnPreferenceClickListener.
            setPreferencesFromResource(2132082689, rootKey);

            Preference generalSettingsPref = findPreference("general_key");
            Preference soundSettingsPref = findPreference("sound_key");
            Preference vibrationSettingsPref = findPreference("vibrations_key");
            Preference resetPref = findPreference("reset_key");

            assert generalSettingsPref != null;
            // The cast requires this fragment to be hosted by SettingsActivity; returning true
            // marks the click as handled so the preference does nothing further.
            generalSettingsPref.setOnPreferenceClickListener(preference -> {
                GeneralSettingsFragment generalFragment = new GeneralSettingsFragment();
                SettingsActivity settingsActivity = (SettingsActivity) requireActivity();
                settingsActivity.replaceFragment(generalFragment);
                return true;
            });

            assert soundSettingsPref != null;
            soundSettingsPref.setOnPreferenceClickListener(preference -> {
                SoundSettingsFragment soundFragment = new SoundSettingsFragment();
                SettingsActivity settingsActivity = (SettingsActivity) requireActivity();
                settingsActivity.replaceFragment(soundFragment);
                return true;
            });

            assert vibrationSettingsPref != null;
          vibrationSettingsPref.setOnPreferenceClickListener(preference -> {
              VibrationSettingsFragment vibrationFragment = new VibrationSettingsFragment();
                SettingsActivity settingsActivity = (SettingsActivity) requireActivity();
                settingsActivity.replaceFragment(vibrationFragment);

                return true;
            });

            assert resetPref != null;
            // Nothing changes unless the user presses OK; Cancel, tapping outside or Back only
            // close the dialog.
            resetPref.setOnPreferenceClickListener(preference -> {
                FragmentActivity activity = requireActivity();

                new AlertDialog.Builder(activity).setTitle(getString(2131886591))
                        .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> {
                            settingsChanged = true;

                            // This is the store that the preference screens read and write, as
                            // opposed to the "lang" store opened by name below.
                            SharedPreferences mSharedPreferencesDefault = getPreferenceManager().getSharedPreferences();
                            SharedPreferences languagePrefs = activity.getSharedPreferences("lang", MODE_PRIVATE);
                            SharedPreferences.Editor editorDefault = mSharedPreferencesDefault.edit();
                            // This empties the whole default SharedPreferences file, not just the keys
                            // shown on these screens.
                            editorDefault.clear();
                            editorDefault.apply();
                            // "lang" is not cleared; only the eight keys below are rewritten, to
                            // the same defaults GeneralSettingsFragment uses when a key is
                            // missing, so other "lang" entries such as the ad-free expiry written
                            // by ShareAppActivity keep their values.
                            SharedPreferences.Editor languageEditor = languagePrefs.edit();
                            //clearing shared prefs & setting the values of booleans to false
                            languageEditor.putBoolean("key_isSpeedUnitShown", false);
                            languageEditor.putBoolean("key_isAltUnitShown", false);
                            languageEditor.putBoolean("key_isDisplayShown", false);
                            languageEditor.putBoolean("key_isSpeedPrecisionShown", false);
                            languageEditor.putBoolean("key_isClockShown", false);
                            // -10 is the same "no display choice" value GeneralSettingsFragment
                            // uses when no stored display string matches.
                            languageEditor.putInt("key_speed_choice", -10);
                            // 0 is even, so while key_isClockShown is false the general screen
                            // shows the clock checkbox unchecked.
                            languageEditor.putLong("key_whichTime", 0);
                            languageEditor.putBoolean("key_isLastTextShown", false);

                            languageEditor.apply();

                            dialog.dismiss();
                        })
                        .setNegativeButton(getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss())
                        .setCancelable(true).show();

                return true;
            });
        }
    }

    /**
     * Loads its screen from a resource and marks settingsChanged on every write to the default
     * store while it is resumed.
     */
    public static class SoundSettingsFragment extends PreferenceFragmentCompat
    {
        @Override
        public void onResume() {
            super.onResume();

            // Set action bar title when this fragment is resumed
            FragmentActivity activity = requireActivity();
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(2131886659));
            }

            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener); //registering listener so that you know when a setting was changed
        }

        @Override
        public void onPause() {
            super.onPause();
            // Pairs with the registration in onResume, so writes made while this screen is paused
            // or replaced do not set settingsChanged through this listener.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        }

        /**
         * Kept in a field because SharedPreferences holds registered listeners only weakly; the
         * same instance must also be passed to unregister.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = (sharedPrefs, key) -> settingsChanged = true;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            setPreferencesFromResource(2132082691, rootKey);
        }
    }

    /**
     * Same pattern as SoundSettingsFragment with its own resource and title: load the screen and
     * flag any write while resumed.
     */
    public static class VibrationSettingsFragment extends PreferenceFragmentCompat
    {
        @Override
        public void onResume() {
            super.onResume();

            // Set action bar title when this fragment is resumed
            FragmentActivity activity = requireActivity();
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(2131886726));
            }

            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener); //registering listener so that you know when a setting was changed
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        }

        private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = (sharedPrefs, key) -> settingsChanged = true;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            setPreferencesFromResource(2132082692, rootKey);
        }
    }

    /**
     * Shows the general settings and keeps two stores in step: the default store holds the chosen
     * values, and "lang" holds one flag per setting that turns true the first time the user
     * changes it, which decides how each summary is built on the next visit.
     */
    public static class GeneralSettingsFragment extends PreferenceFragmentCompat
    {
        SharedPreferences prefs;
        SharedPreferences langPrefs;
        ListPreference speedUnitPref;
        ListPreference altUnitPref;
        ListPreference displayPref;
        ListPreference decimalPref;
        ListPreference languagePref;
        ListPreference lastTextPref;
        /**
         * These copies are read once in onCreatePreferences; the listener writes the flags to
         * "lang" but leaves these fields alone, so they describe the state at screen creation.
         */
        boolean speedUnitShown;
        boolean altUnitShown;
        boolean displayShown;
        boolean speedPrecisionShown;
        boolean clockShown;
        boolean lastTextShown;
        /**
         * Read from "lang", but overwritten in onCreatePreferences whenever displayShown is false.
         */
        int speedChoice;
        /**
         * One Bundle is reused for every event; logEvent puts the same ButtonId into it before
         * each call.
         */
        private Bundle analyticsParams;
        private FirebaseAnalytics firebaseAnalytics;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
        {
            FragmentActivity activity = requireActivity();
            analyticsParams = new Bundle();
            // Both analytics fields must be set before the first logEvent call below.
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);

            setPreferencesFromResource(2132082690, rootKey);

            prefs = getPreferenceManager().getSharedPreferences();
            langPrefs = activity.getSharedPreferences("lang", MODE_PRIVATE);

            // The writes made further down by setValueIndex and setChecked go to the default
            // store, but the listener is not registered until onResume, so they do not set these
            // flags or settingsChanged.
            speedUnitShown = langPrefs.getBoolean("key_isSpeedUnitShown", false);
            altUnitShown = langPrefs.getBoolean("key_isAltUnitShown", false);
            displayShown = langPrefs.getBoolean("key_isDisplayShown", false);
            speedPrecisionShown = langPrefs.getBoolean("key_isSpeedPrecisionShown", false);
            clockShown = langPrefs.getBoolean("key_isClockShown", false);
            lastTextShown = langPrefs.getBoolean("key_isLastTextShown", false);
            speedChoice = langPrefs.getInt("key_speed_choice", -10);

            // One event is logged each time this screen's preferences are created, including after
            // the fragment is recreated.
            logEvent("General_Settings");

            // This uses the platform action bar, separate from the support toolbar; onResume sets
            // the support action bar title with the same string.
            if (activity.getActionBar() != null)
            {
                activity.getActionBar().setTitle(getString(2131886303));
            }
            //setting custom animation, to not make it look like the activity in NOT loaded
            activity.overridePendingTransition(2130772017, 2130772018);

            speedUnitPref = findPreference("listPrefSpeedUnit");
            altUnitPref = findPreference("listPrefAltUnit");
            displayPref = findPreference("listPrefDisplay");
            decimalPref = findPreference("listPrefDecimal");
            languagePref = findPreference("listPrefLanguage");
            lastTextPref = findPreference("listPrefLastText");

            CheckBoxPreference clock = findPreference("checkBoxClock");

            // With the flag set the summary is the stored text, except that "kts" reads "knots";
            // without it the stored value is matched against four literals, for example "km/h"
            // gives index 1, and a value matching none leaves the preference unchanged.
            if (speedUnitShown)
            {
                String speedUnit = prefs.getString("listPrefSpeedUnit", getString(2131886455));
                assert speedUnitPref != null;
                speedUnitPref.setSummary(speedUnit);
                if (speedUnit.equals("kts"))
                {
                    speedUnitPref.setSummary("knots");
                }
            }
            else
            {
                String whichSpeed = prefs.getString("listPrefSpeedUnit", getString(2131886455));
                assert whichSpeed != null;
                switch (whichSpeed)
                {
                    case "MPH":
                        assert speedUnitPref != null;
                        speedUnitPref.setSummary(getString(2131886455));
                        speedUnitPref.setValueIndex(0);
                        break;
                    case "km/h":
                        assert speedUnitPref != null;
                        speedUnitPref.setSummary(getString(2131886361));
                        speedUnitPref.setValueIndex(1);
                        break;
                    case "m/s":
                        assert speedUnitPref != null;
                        speedUnitPref.setSummary(getString(2131886456));
                        speedUnitPref.setValueIndex(2);
                        break;
                    case "kts":
                        assert speedUnitPref != null;
                        speedUnitPref.setSummary("knots");
                        speedUnitPref.setValueIndex(3);
                        break;
                }
            }
            // Until the user has changed the altitude unit, the first entry is selected and a
            // fixed summary is shown, whatever the store holds.
            if (altUnitShown)
            {
                String altUnit = prefs.getString("listPrefAltUnit", getString(2131886434));
                assert altUnitPref != null;
                altUnitPref.setSummary(altUnit);
            }
            else
            {
                assert altUnitPref != null;
                altUnitPref.setSummary(getString(2131886434));
                altUnitPref.setValueIndex(0);
            }

            // With the flag set the summary is the stored display string as it is.
            if (displayShown)
            {
                String displayNumbers = prefs.getString("listPrefDisplay", getString(2131886445));
                assert displayPref != null;
                displayPref.setSummary(displayNumbers);
            }
            else
            {
                // Overwrites the speedChoice read from "lang". Example: a stored value equal to
                // getString(2131886440) gives speedChoice 2, and then case 2 below.
                String displayPrefString = prefs.getString("listPrefDisplay", getString(2131886445));
                if(displayPrefString.equals(getString(2131886438)))
                {
                    speedChoice = 0;
                }
                else if(displayPrefString.equals(getString(2131886439)))
                {
                    speedChoice = 1;
                }
                else if(displayPrefString.equals(getString(2131886440)))
                {
                    speedChoice = 2;
                }
                else if(displayPrefString.equals(getString(2131886441)))
                {
                    speedChoice = 3;
                }
                else if(displayPrefString.equals(getString(2131886442)))
                {
                    speedChoice = 4;
                }
                else if(displayPrefString.equals(getString(2131886443)))
                {
                    speedChoice = 5;
                }
                else if(displayPrefString.equals(getString(2131886444)))
                {
                    speedChoice = 6;
                }
                else
                {
                    speedChoice = -10;
                }

                // When none of the seven resource strings matched, the eighth entry, index 7, is
                // selected with its own summary string.
                if(speedChoice == -10)
                {
                    assert displayPref != null;
                    displayPref.setSummary(getString(2131886617));
                    displayPref.setValueIndex(7);
                }
                else
                {
                    // In each case the selected index equals speedChoice, and the summary is the
                    // same resource string that the stored value matched.
                    switch (speedChoice)
                    {
                        case 0:
                            assert displayPref != null;
                            displayPref.setSummary(getString(2131886438));
                            displayPref.setValueIndex(0);
                            break;
                        case 1:
                            assert displayPref != null;
                            displayPref.setSummary(getString(2131886439));
                            displayPref.setValueIndex(1);
                            break;
                        case 2:
                            assert displayPref != null;
                            displayPref.setSummary(getString(2131886440));
                            displayPref.setValueIndex(2);
                            break;
                        case 3:
                            assert displayPref != null;
                            displayPref.setSummary(getString(2131886441));
                            displayPref.setValueIndex(3);
                            break;
                        case 4:
                            assert displayPref != null;
                            displayPref.setSummary(getString(2131886442));
                            displayPref.setValueIndex(4);
                            break;
                        case 5:
                            assert displayPref != null;
                            displayPref.setSummary(getString(2131886443));
                            displayPref.setValueIndex(5);
                            break;
                        case 6:
                            assert displayPref != null;
                            displayPref.setSummary(getString(2131886444));
                            displayPref.setValueIndex(6);
                            break;
                    }
                }
            }

            // With the flag set, "zero", "one" and "two" map to localized summaries and any other
            // stored value leaves the summary unchanged; without it the first entry is selected
            // with a fixed summary.
            if (speedPrecisionShown)
            {
                String showDecimal = prefs.getString("listPrefDecimal", getString(2131886743));
                assert showDecimal != null;
                switch (showDecimal)
                {
                    case "zero":
                        assert decimalPref != null;
                        decimalPref.setSummary(getString(2131886744));
                        break;
                    case "one":
                        assert decimalPref != null;
                        decimalPref.setSummary(getString(2131886548));
                        break;
                    case "two":
                        assert decimalPref != null;
                        decimalPref.setSummary(getString(2131886715));
                        break;
                }
            }
            else
            {
                assert decimalPref != null;
                decimalPref.setSummary(getString(2131886663));
                decimalPref.setValueIndex(0);
            }

            // Language ignores the "lang" flags: the stored code, "en" when absent, maps to a
            // native name and an index, for example "pt" gives index 3; an unknown code leaves the
            // preference as it is.
            String lang = prefs.getString("listPrefLanguage", "en");
            assert lang != null;
            switch (lang)
            {
                case "en":
                    assert languagePref != null;
                    languagePref.setSummary("English");
                    languagePref.setValueIndex(0);
                    break;
                case "de":
                    assert languagePref != null;
                    languagePref.setSummary("Deutsche");
                    languagePref.setValueIndex(1);
                    break;
                case "hi":
                    assert languagePref != null;
                    languagePref.setSummary("हिंदी");
                    languagePref.setValueIndex(2);
                    break;
                case "pt":
                    assert languagePref != null;
                    languagePref.setSummary("Português");
                    languagePref.setValueIndex(3);
                    break;
                case "ru":
                    assert languagePref != null;
                    languagePref.setSummary("русский");
                    languagePref.setValueIndex(4);
                    break;
                case "es":
                    assert languagePref != null;
                    languagePref.setSummary("Español");
                    languagePref.setValueIndex(5);
                    break;
                case "fr":
                    assert languagePref != null;
                    languagePref.setSummary("Français");
                    languagePref.setValueIndex(6);
                    break;
                case "ar":
                    assert languagePref != null;
                    languagePref.setSummary("العربية");
                    languagePref.setValueIndex(7);
                    break;
                case "ko":
                    assert languagePref != null;
                    languagePref.setSummary("한국어");
                    languagePref.setValueIndex(8);
                    break;
            }

            // With the flag set, the summary follows the checkbox's own stored state; without it,
            // the parity of key_whichTime decides: 3 gives 3 % 2 == 1 and checked, 4 gives
            // unchecked, and a negative odd value such as -3 gives -1 and unchecked.
            if (clockShown)
            {
                assert clock != null;
                if (clock.isChecked())
                {
                    clock.setSummary(getString(2131886182));
                }
                else
                {
                    clock.setSummary(getString(2131886678));
                }
            }
            else
            {
                if (langPrefs.getLong("key_whichTime", 0) % 2 == 1)
                {
                    assert clock != null;
                    clock.setSummary(getString(2131886182));
                    clock.setChecked(true);
                    clock.setDefaultValue(true);
                }
                else
                {
                    assert clock != null;
                    clock.setSummary(getString(2131886350));
                    clock.setChecked(false);
                    clock.setDefaultValue(false);
                }
            }

            // Without the flag the first entry is selected; with it the stored value is compared
            // with two strings, and the second match shows a different resource string from the
            // one it matched, while any other value keeps the summary from the resource.
            if (!lastTextShown)
            {
                assert lastTextPref != null;
                lastTextPref.setSummary(getString(2131886734));
                lastTextPref.setValueIndex(0);
            }
            else
            {
                String lastText = prefs.getString("listPrefLastText", getString(2131886677));
                assert lastText != null;
                if (lastText.equals(getString(2131886677)))
                {
                    assert lastTextPref != null;
                    lastTextPref.setSummary(getString(2131886677));
                }
                else if (lastText.equals(getString(2131886316)))
                {
                    assert lastTextPref != null;
                    lastTextPref.setSummary(getString(2131886317));
                }
            }

            Preference privacyPolicy = findPreference("key_privacy_policy");
            // This is the only lookup here that is null-checked, so the screen still loads if the
            // resource has no such key.
            if (privacyPolicy != null)
            {
                privacyPolicy.setOnPreferenceClickListener(preference -> {
                    // ACTION_VIEW hands the address to whatever app the system picks to view it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy")));
                    return true; // Return true to indicate that the preference click event was handled
                });
            }
        }

        @Override
        public void onResume()
        {
            super.onResume();

            // Set action bar title when this fragment is resumed
            FragmentActivity activity = requireActivity();
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(2131886303));
            }

            getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(prefChangeListener); //registering listener so that you know when a setting was changed
        }

        /**
         * Runs on each write to the default store while this screen is resumed; keys with no
         * preference on this screen return early, before settingsChanged matters and before any
         * "lang" edit is opened.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener prefChangeListener = (sharedPrefs, key) ->
        {
            settingsChanged = true;

            Preference preference = findPreference(key);
            Log.i("CoolTag", "preference: " + preference);
            if (preference == null)
            {
                return;
            }
            // Each case puts at most one flag into this editor, and the single apply after the
            // switch commits it; keys outside the switch apply an empty edit.
            SharedPreferences.Editor lanPrefEditor = langPrefs.edit();

            switch (key)
            {
                case "listPrefSpeedUnit":
                    String speedUnitValue = sharedPrefs.getString(key, "");
                    // The raw stored value becomes the summary, except that a value equal to the
                    // resource string compared next reads "knots".
                    preference.setSummary(speedUnitValue);

                    assert speedUnitValue != null;
                    if (speedUnitValue.equals(getString(2131886362)))
                    {
                        preference.setSummary("knots");
                    }

                    lanPrefEditor.putBoolean("key_isSpeedUnitShown", true);
                    // This is the only place that sets speedUnitChanged.
                    speedUnitChanged = true;
                    logEvent("Settings_Speed_Unit");
                    break;
                case "listPrefAltUnit":
                    String altUnitValue = sharedPrefs.getString(key, "");
                    preference.setSummary(altUnitValue);

                    lanPrefEditor.putBoolean("key_isAltUnitShown", true);
                    logEvent("Settings_Altitude");
                    break;
                case "listPrefDisplay":
                    String displayValue = sharedPrefs.getString(key, "");
                    preference.setSummary(displayValue);

                    lanPrefEditor.putBoolean("key_isDisplayShown", true);
                    logEvent("Settings_Display");
                    break;
                case "listPrefDecimal":
                    assert key != null;
                    String decimalValue = sharedPrefs.getString(key, "");
                    assert decimalValue != null;
                    switch (decimalValue)
                    {
                        case "zero":
                            preference.setSummary(getString(2131886744));
                            break;
                        case "one":
                            preference.setSummary(getString(2131886548));
                            break;
                        case "two":
                            preference.setSummary(getString(2131886715));
                            break;
                    }

                    lanPrefEditor.putBoolean("key_isSpeedPrecisionShown", true);
                    logEvent("Settings_Decimal");
                    break;
                // No "lang" flag is written for language. After 200 ms a one-shot RTC alarm is set
                // to launch MainActivity 100 ms later and the process is ended with
                // System.exit(0), so the alarm starts the app again; the analytics event below is
                // logged right away, before the delayed restart.
                case "listPrefLanguage":
                    //making a handler to restart the app shortly after the language changed
                    new Handler().postDelayed(() ->
                    {
                        Intent i = new Intent(getActivity(), MainActivity.class);
                        PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 123456, i, PendingIntent.FLAG_IMMUTABLE);
                        AlarmManager alarmManager = (AlarmManager) requireActivity().getSystemService(Context.ALARM_SERVICE);
                        // 100 milliseconds from now.
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
                        System.exit(0);
                    }, 200); //wait for 0.2 second before restarting the app
                    logEvent("Settings_Language");
                    break;
                case "checkBoxClock":
                    CheckBoxPreference clock = (CheckBoxPreference) preference;
                    // With this flag set, the next creation of this screen takes the checkbox's
                    // own state and no longer uses key_whichTime.
                    lanPrefEditor.putBoolean("key_isClockShown", true);
                    if (clock.isChecked())
                    {
                        preference.setSummary(getString(2131886182));
                    }
                    else
                    {
                        preference.setSummary(getString(2131886678));
                    }
                    logEvent("Settings_Clock");
                    break;
                case "sync_records":
                    CheckBoxPreference checkBoxSync = (CheckBoxPreference) preference;
                    // Writes back the value it just read, so the stored state and the checkbox checked
                    // state always match.
                    if (sharedPrefs.getBoolean(key, false))
                    {
                        assert checkBoxSync != null;
                        checkBoxSync.setChecked(true);
                        // Writing a value equal to the stored one does not notify listeners again,
                        // so this cannot loop back into this callback.
                        sharedPrefs.edit().putBoolean("sync_records", true).apply();
                    }
                    else
                    {
                        assert checkBoxSync != null;
                        checkBoxSync.setChecked(false);
                        sharedPrefs.edit().putBoolean("sync_records", false).apply();
                    }
                    logEvent("Settings_SyncRecords");
                    break;
                // Uses the same two-string mapping as onCreatePreferences, so a stored value that
                // matches neither leaves the summary unchanged.
                case "listPrefLastText":
                    String last = sharedPrefs.getString(key, getString(2131886677));
                    assert last != null;
                    if (last.equals(getString(2131886677)))
                    {
                        assert lastTextPref != null;
                        lastTextPref.setSummary(getString(2131886677));
                    }
                    else if (last.equals(getString(2131886316)))
                    {
                        assert lastTextPref != null;
                        lastTextPref.setSummary(getString(2131886317));
                    }
                    lanPrefEditor.putBoolean("key_isLastTextShown", true);
                    logEvent("Settings_LastParameter");
                    break;
            }
            lanPrefEditor.apply();
        };

        @Override
        public void onPause()
        {
            super.onPause();

            // Pairs with the registration in onResume, so this listener and its "lang" writes are
            // active only while this screen is in front.
            getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(prefChangeListener);
        }

        /**
         * Every event carries ButtonId 0 in the shared bundle; analyticsParams and
         * firebaseAnalytics must already be set, which onCreatePreferences does before its first
         * call.
         */
        private void logEvent(String eventName)
        {
            analyticsParams.putInt("ButtonId", 0);
            firebaseAnalytics.logEvent(eventName, analyticsParams);
        }
    }
}
