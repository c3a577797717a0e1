/*
 * Drives the trip list screen through Robolectric and checks what it shows and stores after each
 * user action: listing, selection, deletion, renaming, categories, export and import, and the
 * statistics dialog. Each test saves trips through the Trips helpers, opens the activity with
 * open(), and then acts through menu(), select(), dialog clicks or typing. Many actions swap in a
 * new list adapter or a new activity instance, so the test wraps them in reload() or follows them
 * with recreated() before it reads titles(). Static selection state and the file_category
 * preferences carry over between tests, so setUp clears the static state first.
 */
package com.gallalix.niksgps;

import static com.gallalix.niksgps.Trips.UNCATEGORIZED;
import static com.gallalix.niksgps.Trips.at;
import static com.gallalix.niksgps.Trips.save;
import static com.gallalix.niksgps.Trips.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.dialog.InfoDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordsActivityTest {
    /**
     * Kept so later lifecycle calls (pause, restart, receiveResult handling) act on the same
     * activity that recreate() may replace.
     */
    private ActivityController<RecordsActivity> controller;
    private RecordsActivity activity;
    private ListView list;
    /**
     * The file_category preferences, where the screen keeps its list mode (key_list), its
     * categories (key_category) and its confirmation flags.
     */
    private SharedPreferences categories;

    @Before
    public void setUp() {
        // These statics stay set between tests in the same JVM, so a test that leaves selection
        // mode on would change how the next one starts.
        RecordsActivity.isInSelectionMode = false;
        RecordsActivity.restoreAdapter = false;
        RecordsAdapter.checkedPositions.clear();
        RecordsAdapter.checkedStates.clear();
        // Mode 0 is MODE_PRIVATE; the tests read this file directly to check what the activity
        // wrote.
        categories = RuntimeEnvironment.getApplication().getSharedPreferences("file_category", 0);
    }

    private void open() {
        // setup() runs the full create, start, resume and visible sequence, so the list and menu
        // are built before loaded() starts waiting.
        controller = Robolectric.buildActivity(RecordsActivity.class).setup();
        loaded();
    }

    /** Waits for the instance in the controller to show its loaded list. */
    private void loaded() {
        activity = controller.get();
        list = activity.findViewById(R.id.listView);
        // The adapter and the options menu can still be null when setup() returns, so the wait
        // needs both before anything reads rows or menu items.
        waitFor(() -> list.getAdapter() != null && activity.optionsMenu != null);
    }

    /** Waits for the instance that recreate() puts in place of the current one. */
    private void recreated() {
        RecordsActivity old = activity;
        // Compared by identity: the old instance is kept until the controller hands out a
        // different object.
        waitFor(() -> controller.get() != old);
        loaded();
    }

    /** Runs an action that reloads the list, and waits for the new adapter. */
    private void reload(Runnable action) {
        Adapter old = list.getAdapter();
        action.run();
        // A new adapter object marks the reload; an action that only refreshes the existing
        // adapter would never meet this condition.
        waitFor(() -> list.getAdapter() != old);
    }

    /** Back from another screen: onRestart reloads the list. */
    private void back() {
        // Going through stop and restart makes the activity run onRestart, which rebuilds the
        // adapter; a plain pause and resume would not.
        reload(() -> controller.pause().stop().restart().resume());
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // Each adapter item is the trip title as a String, in the order the list shows it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add((String) list.getAdapter().getItem(i));
        return titles;
    }

    private void select(int... positions) {
        // The long click on the first position turns on selection mode; the loop then ticks every
        // given position, including that first one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, positions[0], 0);
        for (int position : positions) {
            // A fresh row is built for each position (no recycled view), so the click reaches a
            // checkbox bound to that position.
            View row = list.getAdapter().getView(position, null, list);
            row.findViewById(R.id.chk).performClick();
        }
    }

    private static AlertDialog dialog() {
        // Returns the most recent alert dialog shown anywhere in the test, which may be one left
        // over from an earlier action.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog; its handler runs on the main looper. */
    private static void click(int button) {
        dialog().getButton(button).performClick();
        // The button's listener posts its work, so the main looper is idled to run it before the
        // test checks the result.
        ShadowLooper.idleMainLooper();
    }

    private static void type(String text) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void listShowsTripsNewestFirstAndMenuTogglesShortAndFullList() {
        // Two trips without a category and one in Sport. The short list should hide Sport and put
        // the latest trip first.
        save("Old", at(9, 0), at(10, 0), "1:00:00", "10.00 km", UNCATEGORIZED);
        save("Gym", at(11, 0), at(12, 0), "1:00:00", "3.00 km", "Sport");
        save("New", at(13, 0), at(14, 0), "1:00:00", "5.00 km", UNCATEGORIZED);
        open();
        assertEquals(Arrays.asList("New", "Old"), titles());
        assertEquals(string(R.string.shortList), activity.getSupportActionBar().getTitle());
        assertFalse(activity.optionsMenu.findItem(R.id.export_all_tips).isVisible());

        // The toggle builds a new adapter holding every trip. It also shows the export item,
        // changes the title, and stores fullList under key_list.
        reload(() -> menu(R.id.action_toggle));
        assertEquals(Arrays.asList("New", "Gym", "Old"), titles());
        assertTrue(activity.optionsMenu.findItem(R.id.export_all_tips).isVisible());
        assertEquals(string(R.string.allTrips), activity.getSupportActionBar().getTitle());
        assertEquals("fullList", categories.getString("key_list", ""));
    }

    @Test
    public void tripWithoutStartPositionShowsFullListOnFirstRunOnly() {
        save("Gym", at(11, 0), at(12, 0), "1:00:00", "3.00 km", "Sport");
        // Blanks the start position of every trip, which sends the screen down its first-run path.
        Trips.db().execSQL("UPDATE GPS SET colStartingLatLng = ''");
        open();
        assertEquals(Arrays.asList("Gym"), titles());
        // key_No counts that first run; it stays in preferences for the next launch.
        assertEquals(1, categories.getInt("key_No", 0));

        // A second build of the activity stands for a second launch. With key_No already set, the
        // same trip is no longer listed and the empty-state text shows.
        controller = Robolectric.buildActivity(RecordsActivity.class).setup();
        loaded();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyStateTextView).getVisibility());
    }

    @Test
    public void speedColumnIsMovingAverageOnlyWhenEveryTripHasOne() {
        // With checkBoxAverage on, the row's date line ends with a speed value.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.gallalix.niksgps_preferences", 0)
                .edit().putBoolean("checkBoxAverage", true).commit();
        save("A", at(9, 0), at(10, 0), "1:00:00", "10.00 km", UNCATEGORIZED);
        open();
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(string(R.string.date) + ":14.40 km/h", ((TextView) row.findViewById(R.id.record_date)).getText().toString());

        // Once the moving-average column is blank for a trip, the row falls back to another speed
        // value, here 12.00 km/h instead of 14.40 km/h.
        Trips.db().execSQL("UPDATE GPS SET colMovingAvgSpeed = ''");
        back();
        row = list.getAdapter().getView(0, null, list);
        assertEquals(string(R.string.date) + ":12.00 km/h", ((TextView) row.findViewById(R.id.record_date)).getText().toString());
    }

    @Test
    public void tapOpensDetailAndTheListShowsADeleteOnReturn() {
        save("Gym", at(11, 0), at(12, 0), "1:00:00", "3.00 km", "Sport");
        save("Old", at(9, 0), at(10, 0), "1:00:00", "10.00 km", UNCATEGORIZED);
        save("New", at(13, 0), at(14, 0), "1:00:00", "5.00 km", UNCATEGORIZED);
        open();
        // The list reads New, Old (Gym is in a category), so position 1 is Old, and that position
        // is passed as the intent extra.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("DATE_POSITION_com.gallalix.niksgps", -1));

        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // The detail screen shows the title padded with one space on each side.
        assertEquals(" Old ", ((TextView) detail.get().findViewById(R.id.tripNameView)).getText().toString());
        // Set before the delete so the menu item removes the trip straight away, as the titles
        // check after back() shows.
        categories.edit().putBoolean("key_isDeleteAllowed2", true).commit();
        shadowOf(detail.get()).clickMenuItem(R.id.detail_delete);
        back();
        assertEquals(Arrays.asList("New"), titles());

        // Deleting the last trip of the short list: DetailActivity answers RESULT_OK, the trips of
        // categories stay.
        shadowOf(detail.get()).clickMenuItem(R.id.detail_delete);
        assertEquals(Activity.RESULT_OK, shadowOf(detail.get()).getResultCode());
        // Hands the RESULT_OK back to the list screen, which answers by recreating itself.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        recreated();
        // Only Gym is left in the table, and it is in a category, so the recreated short list is
        // empty.
        assertEquals(Arrays.asList("Gym"), Trips.column("colTripName"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void selectedTripsAreDeletedAfterConfirmationAndDontAskAgainSkipsIt() {
        // Four trips, T1 to T4; the list shows them newest first as T4, T3, T2, T1.
        for (int i = 1; i <= 4; i++) save("T" + i, at(i, 0), at(i, 30), "0:30:00", "1.00 km", UNCATEGORIZED);
        open();
        // Positions 0 and 2 are T4 and T2, which are the two trips this delete removes.
        select(0, 2);
        menu(R.id.action_select_records);
        // The first child of the confirmation dialog's view is the don't-ask-again checkbox;
        // ticking it makes the screen store key_isDeleteAllowed.
        CheckBox dontAsk = (CheckBox) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0);
        dontAsk.performClick();
        reload(() -> click(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList("T1", "T3"), Trips.column("colTripName"));
        assertEquals(Arrays.asList("T3", "T1"), titles());
        assertFalse(RecordsActivity.isInSelectionMode);
        assertTrue(categories.getBoolean("key_isDeleteAllowed", false));

        // Kept so the next delete can be shown to open no new dialog.
        AlertDialog confirm = dialog();
        // The list is now T3, T1, so position 1 ticks T1. With the flag stored, the delete runs at
        // once and T3 is the only trip left.
        select(1);
        reload(() -> menu(R.id.action_select_records));
        assertTrue(dialog() == confirm);
        assertEquals(Arrays.asList("T3"), Trips.column("colTripName"));
    }

    @Test
    public void aTripSavedWhileAwayCanBeTickedAndARecycledRowShowsItsOwnTick() {
        save("T1", at(1, 0), at(1, 30), "0:30:00", "1.00 km", UNCATEGORIZED);
        open();
        // T2 is saved while the screen is open, and back() reloads the list so T2 becomes row 0.
        save("T2", at(2, 0), at(2, 30), "0:30:00", "1.00 km", UNCATEGORIZED);
        back();
        select(0);
        View ticked = list.getAdapter().getView(0, null, list);
        assertTrue(((CheckBox) ticked.findViewById(R.id.chk)).isChecked());
        // Passing the ticked row as convertView reuses it for position 1; its checkbox must show
        // T1's own state, which is unticked.
        View recycled = list.getAdapter().getView(1, ticked, list);
        assertFalse(((CheckBox) recycled.findViewById(R.id.chk)).isChecked());
        recycled.findViewById(R.id.chk).performClick();
        // Both entries true shows that the checked states grew to the reloaded count of two and
        // that each row ticks its own entry.
        assertEquals(Arrays.asList(true, true), RecordsAdapter.checkedStates);
    }

    @Test
    public void renameNeedsExactlyOneSelectedTrip() {
        save("T1", at(1, 0), at(1, 30), "0:30:00", "1.00 km", UNCATEGORIZED);
        save("T2", at(2, 0), at(2, 30), "0:30:00", "1.00 km", UNCATEGORIZED);
        open();
        // Selection mode is on but nothing is ticked, so rename answers with the nothing-selected
        // toast.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        menu(R.id.action_edit_records);
        assertEquals(string(R.string.nothing_selected_exc), ShadowToast.getTextOfLatestToast());
        select(0, 1);
        menu(R.id.action_edit_records);
        assertEquals(string(R.string.rename_exc), ShadowToast.getTextOfLatestToast());
        // Unticks position 1 (T1), leaving only T2 ticked, so rename now opens its name prompt.
        list.getAdapter().getView(1, null, list).findViewById(R.id.chk).performClick();

        menu(R.id.action_edit_records);
        reload(() -> type("Commute"));
        assertEquals(Arrays.asList("T1", "Commute"), Trips.column("colTripName"));
        assertEquals(Arrays.asList("Commute", "T1"), titles());
    }

    @Test
    public void selectedTripsGoIntoTheChosenCategory() {
        save("T1", at(1, 0), at(1, 30), "0:30:00", "1.00 km", UNCATEGORIZED);
        save("T2", at(2, 0), at(2, 30), "0:30:00", "1.00 km", UNCATEGORIZED);
        open();
        // The list is T2, T1, so position 1 ticks T1.
        select(1);
        menu(R.id.action_categorize_selected_records);
        // No category yet: the add dialog comes up from the selection menu.
        assertEquals(string(R.string.add_cate_first), ShadowToast.getTextOfLatestToast());
        type("Work");
        menu(R.id.action_add_category);
        type("Gym");

        // The categories are now Work then Gym; item 1 puts T1 into Gym. That takes T1 off the
        // short list, leaving T2.
        menu(R.id.action_categorize_selected_records);
        reload(() -> shadowOf(dialog()).clickOnItem(1));
        assertEquals(Arrays.asList("Gym", UNCATEGORIZED), Trips.column("colCategoryName"));
        assertEquals(Arrays.asList("T2"), titles());
    }

    @Test
    public void categoriesAreAddedRenamedAndRemoved() {
        save("T1", at(1, 0), at(1, 30), "0:30:00", "1.00 km", "Work");
        open();
        menu(R.id.action_add_category);
        // A name containing a hyphen is refused with the exclamation toast and key_category stays
        // unchanged.
        type("Home-Office");
        assertEquals(string(R.string.exclamation), ShadowToast.getTextOfLatestToast());
        assertEquals("none", categories.getString("key_category", "none"));
        menu(R.id.action_add_category);
        type("Work");
        menu(R.id.action_add_category);
        type("Gym");
        // Categories are stored as one string joined by hyphens.
        assertEquals("Work-Gym", categories.getString("key_category", ""));
        assertTrue(activity.optionsMenu.findItem(R.id.action_remove_category).isVisible());

        menu(R.id.action_edit_category);
        // Item 0 is Work. Renaming it to Job changes both the stored list and the category of
        // trips that used it.
        shadowOf(dialog()).clickOnItem(0);
        type("Job");
        assertEquals(Arrays.asList("Job", "Gym"), Arrays.asList(categories.getString("key_category", "").split("-")));
        assertEquals(Arrays.asList("Job"), Trips.column("colCategoryName"));
        menu(R.id.action_add_category);
        type("Bike");
        // The pattern allows one or more hyphens before Bike, so it holds however many separators
        // the rename left behind.
        assertTrue(categories.getString("key_category", "").matches("Job-Gym-+Bike"));

        menu(R.id.action_remove_category);
        // Removing item 0 drops Job from the list.
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(categories.getString("key_category", "").matches("Gym-+Bike"));
        menu(R.id.action_remove_category);
        // On this second remove, the positive button clears every category and key_category
        // becomes none. Trips keep the category name they already had.
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("none", categories.getString("key_category", ""));
        assertEquals(Arrays.asList("Job"), Trips.column("colCategoryName"));
    }

    @Test
    public void clearAllDeletesEveryTripAfterConfirmation() {
        save("T1", at(1, 0), at(1, 30), "0:30:00", "1.00 km", UNCATEGORIZED);
        save("T2", at(2, 0), at(2, 30), "0:30:00", "1.00 km", "Work");
        open();
        menu(R.id.clear_all_records);
        // The negative button leaves both trips in place; only the positive button deletes them
        // all and recreates the screen.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, Trips.column("_id").size());
        menu(R.id.clear_all_records);
        click(DialogInterface.BUTTON_POSITIVE);
        recreated();
        assertEquals(0, Trips.column("_id").size());
        assertEquals(0, list.getAdapter().getCount());
    }

    private File recordsFile() {
        // The export and import file sits in the app's external files directory, under Records.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir("Records"), "Records.txt");
    }

    @Test
    public void exportedTripsImportBack() throws Exception {
        // Stored before open() so the full list, including the Work trip, is listed and the export
        // item is visible.
        categories.edit().putString("key_list", "fullList").commit();
        save("Ride", at(9, 0), at(10, 0), "1:00:00", "10.00 km", UNCATEGORIZED);
        save("", at(11, 0), at(12, 0), "1:00:00", "2.00 km", UNCATEGORIZED);
        save("Walk", at(13, 0), at(14, 0), "1:00:00", "5.00 km", "Work");
        open();
        menu(R.id.export_all_tips);
        click(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> recordsFile().length() > 0);
        String text = new String(Files.readAllBytes(recordsFile().toPath()), "UTF-8");
        // The export writes each field as a label line followed by a value line, trips newest
        // first, so it starts with Walk's name.
        assertTrue(text.startsWith(string(R.string.input_name) + "\nWalk\n"));
        assertTrue(text.contains(string(R.string.start_time) + "\n" + at(10, 0) + "\n"));
        // The trip saved with an empty name is written with a generated name, Trip #2.
        assertTrue(text.contains(string(R.string.input_name) + "\nTrip #2\n"));

        List<String> before = Trips.column("colTripEndTime");
        // Empties the table and reloads, so the import that follows rebuilds every row from the
        // file alone.
        Trips.db().delete("GPS", null, null);
        back();
        reload(() -> menu(R.id.import_from_file));
        // The import restores the same end times, names and distances, and the list again shows
        // Walk first.
        assertEquals(before, Trips.column("colTripEndTime"));
        // the trip without name comes back under the number it was exported with
        assertEquals(Arrays.asList("Ride", "Trip #2", "Walk"), Trips.column("colTripName"));
        assertEquals(Arrays.asList("10.00 km", "2.00 km", "5.00 km"), Trips.column("colDistance"));
        assertEquals(Arrays.asList("Walk", "Trip #2", "Ride"), titles());
    }

    @Test
    public void importRefusesAMissingOrForeignFile() throws Exception {
        open();
        menu(R.id.import_from_file);
        // With no file, the import shows the file-not-found toast; the toast is waited for because
        // it appears after the menu click returns.
        waitFor(() -> string(R.string.file_not_found).equals(ShadowToast.getTextOfLatestToast()));
        recordsFile().getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(recordsFile())) {
            // A file that lacks the expected layout is refused with the corrupt-data toast and
            // adds no rows.
            writer.write("Name\nRide\n");
        }
        menu(R.id.import_from_file);
        waitFor(() -> "Corrupt data can't be imported".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Trips.column("_id").size());
    }

    @Test
    public void syncRecordsExportsTheFullListOnOpen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.gallalix.niksgps_preferences", 0)
                .edit().putBoolean("sync_records", true).commit();
        save("Ride", at(9, 0), at(10, 0), "1:00:00", "10.00 km", UNCATEGORIZED);
        open();
        // With sync_records on, opening the short list writes no file; switching to the full list
        // triggers the export.
        assertFalse(recordsFile().exists());
        reload(() -> menu(R.id.action_toggle));
        waitFor(() -> recordsFile().length() > 0);
    }

    @Test
    public void statisticsCountRepeatedSavesOnceAndAddUpDistanceAndTime() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.gallalix.niksgps_preferences", 0)
                .edit().putString("listPrefLanguage", "en").commit();
        // A stored category lets the later categorize step offer Work as item 0.
        categories.edit().putString("key_category", "Work").commit();
        save("Ride", at(9, 0), at(10, 0), "0:30:00", "1.50 km", UNCATEGORIZED);
        // The same trip saved twice counts once in the second total. The listed count is 4 and the
        // distinct count is 3.
        save("Ride", at(9, 0), at(10, 0), "0:30:00", "1.50 km", UNCATEGORIZED);
        save("Walk", at(13, 0), at(14, 0), "0:45:30", "500.00 m", UNCATEGORIZED);
        save("Run", at(15, 0), at(16, 0), "0:10:00", "1.00 mi", UNCATEGORIZED);
        open();
        Dialog info = statistics(null);
        // Each distinct trip is added once: 1.50 km + 500 m + 1.00 mi is about 1.50 + 0.50 + 1.61
        // = 3.61 km, which is 2.24 mi. Time is 0:30:00 + 0:45:30 + 0:10:00 = 1:25:30, and 3.61 km
        // at one point per 100 m gives 36 points.
        assertStats(info, 4, 3, "1:25:30", "3.61", "2.24", 36);

        TextView explain = info.findViewById(R.id.offline);
        assertEquals(View.VISIBLE, explain.getVisibility());
        // The explanation link shows the hidden text; the send-off button then closes the dialog.
        explain.performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.offlineText).getVisibility());
        info.findViewById(R.id.sendoff).performClick();
        assertFalse(info.isShowing());

        // one trip put into a category leaves the list: the next press totals the three listed now
        select(titles().indexOf("Run"));
        menu(R.id.action_categorize_selected_records);
        reload(() -> shadowOf(dialog()).clickOnItem(0));
        // Without Run: 3 listed, 2 distinct, 0:30:00 + 0:45:30 = 1:15:30, 1.50 + 0.50 = 2.00 km
        // (1.24 mi) and 20 points.
        assertStats(statistics(info), 3, 2, "1:15:30", "2.00", "1.24", 20);
    }

    /** Presses Statistics and waits for its dialog to replace the previous one. */
    private Dialog statistics(Dialog previous) {
        // The statistics dialog is opened from the view with the exportButton id.
        activity.findViewById(R.id.exportButton).performClick();
        // Requiring a dialog other than the previous one stops an earlier statistics dialog from
        // ending the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog();
    }

    private void assertStats(Dialog info, int listed, int actual, String time, String km, String miles, int points) {
        // content0 holds the count of listed entries and content1 the count of distinct trips.
        assertEquals(string(R.string.learning) + " " + listed + " (" + string(R.string.localized) + ")", text(info, R.id.content0));
        assertEquals(string(R.string.words_top) + " " + actual + " (" + string(R.string.pace) + ")", text(info, R.id.content1));
        assertEquals(string(R.string.recog) + " " + time, text(info, R.id.recognizer));
        assertEquals(string(R.string.large) + "\n" + km + " " + string(R.string.or) + " ( " + miles + " " + string(R.string.offset) + " )",
                text(info, R.id.content3));
        assertEquals("Points (1 per 100 m): " + points, text(info, R.id.content4));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
