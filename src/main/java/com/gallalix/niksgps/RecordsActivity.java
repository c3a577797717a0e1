/*
 * Shows the trips stored in the GPS table as a list and lets the user rename, categorize, delete,
 * export them to a text file and import them back. The list holds either every row or only the
 * rows whose colCategoryName is "unknown691". Each database read and file job goes through
 * RecordsLoader, which runs it on one shared background thread, writes its results into this
 * activity's fields and then updates the views on the main thread. The parallel String arrays
 * filled by a load are indexed by list position, and list clicks, selection actions and export all
 * find trips through them. Category names are kept in shared preferences as one "-"-joined string,
 * and selection mode, entered by a long click and left through handleBack, swaps in a different
 * menu and a fresh adapter.
 */
package com.gallalix.niksgps;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dialog.DatabaseHelper;
import app.dialog.InfoDialog;
import app.dialog.StatusBarColors;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lists the recorded trips from the database and handles selection, categories, export and import.
 */

@SuppressLint("ClickableViewAccessibility")
public class RecordsActivity extends AppCompatActivity {

    ListView tripListView;
    /**
     * Last cursor opened by queryAvgTrips, queryMovingAvgTrips or the export job. handleBack
     * closes it when it finishes the activity, so a load must have set it by then.
     */
    Cursor cursor;
    DatabaseHelper databaseHelper;
    /**
     * Opened in onCreate on the first run and again by every "db" load. The menu actions write
     * through it on the main thread, so they rely on at least one load having finished.
     */
    SQLiteDatabase database;
    TextView emptyStateText;
    /**
     * Static, so its value is visible outside this instance. It is raised by a long click and
     * cleared by handleBack and onDestroy.
     */
    public static boolean isInSelectionMode;
    /**
     * True while selection mode is shown. handleBack reads it to choose between leaving selection
     * mode and finishing the activity.
     */
    boolean pendingSelectionSetup;
    /**
     * Makes sure a multi-row delete starts only one reload, however many slide animations or
     * delayed runnables reach the reload code.
     */
    boolean clearInProgress;
    /**
     * Mirrors the "do not ask again" checkbox. It is saved to preferences only when the delete is
     * confirmed.
     */
    boolean deleteAllowedChecked;
    /**
     * Tells the next "db" result that it follows a delete, so onTaskDone either clears an emptied
     * full list or leaves selection mode.
     */
    boolean reloadAfterClear;
    String statsText;
    String languageCode;
    String totalTimeText;
    /**
     * True while a visible row is sliding out. Delayed reloads for off-screen rows skip their work
     * while it is set.
     */
    boolean swipeInProgress;
    int emptyListCount;
    /**
     * These arrays run in parallel: index x of each describes the same trip. After a "db" load
     * they hold the cursor rows in reverse order, so the last row returned is at index 0.
     */
    String[] tripNames, startingLatLngs, endingLatLngs, movingTimes, idleTimes, movingAvgSpeeds, avgSpeeds;
    String[] maxSpeeds, maxSpeedsOriginal, tripEndTimes, tripDistances, tripTotalTimes, tripAvgSpeeds, tripStartTimes;
    private String listMode;
    /**
     * Accumulators for the "stats" job. Distances are summed per unit and times per H, M and S
     * component, then combined at the end. resetStats zeroes them.
     */
    double milesDistance, metersDistance, kilometersDistance, totalDistanceKm;
    long sumSeconds, sumMinutes, sumHours, totalDurationSeconds;
    int actualTripCount, statsGroupStart, totalHours, totalSeconds, statsStartIndex, statsScanIndex;
    int totalMinutes, savedListOffset, deleteIndex, roundedDistanceTenths, statsOuterIndex;
    /**
     * Set by exportRecords before the export job is queued. The job writes Records.txt into it.
     */
    File exportDirectory;
    boolean useAverageSpeed;
    /**
     * Category names joined with "-", or "none" when there are none. It is reread from preferences
     * before each category action.
     */
    String categoryList;
    SharedPreferences categoryPrefs, appPrefs;
    Button  exportButton;
    public Menu optionsMenu;
    /**
     * Set after the automatic sync export so that it runs once. It survives rotation through
     * onSaveInstanceState.
     */
    boolean wasExported;
    RecordsAdapter tripAdapter;
    /**
     * Static, so the scroll position survives recreate(). Every reload passes it to
     * setSelectionFromTop together with savedListOffset.
     */
    static int savedScrollPosition;
    /**
     * Static flag. handleBack sets it true only when it leaves selection mode and false otherwise.
     */
    public static boolean restoreAdapter;
    boolean isDeleteAllowed;
    Toolbar toolbar;
    /**
     * Whole text of Records.txt as read by the import job. extractEntries searches it for each
     * label.
     */
    String fileContent;

    //Lists filled while importing
    ArrayList importedNames = new ArrayList();
    ArrayList importedStartTimes = new ArrayList();
    ArrayList importedStartLatLngs = new ArrayList();
    ArrayList importedEndTimes = new ArrayList();
    ArrayList importedEndLatLngs = new ArrayList();
    ArrayList importedTotalTimes = new ArrayList();
    ArrayList importedMovingTimes = new ArrayList();
    ArrayList importedIdleTimes = new ArrayList();
    ArrayList importedDistances = new ArrayList();
    ArrayList importedMovingAvgSpeeds = new ArrayList();
    ArrayList importedAvgSpeeds = new ArrayList();
    ArrayList importedMaxSpeeds = new ArrayList();
    ArrayList importedMaxSpeedsOriginal = new ArrayList();

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. Results arrive in onDetailActivityResult.
     */
    private final ActivityResultLauncher<Intent> detailLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onDetailActivityResult
    );


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and lets the activity show and turn the screen on above the lock
        // screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        appPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        // The saved language code is applied to the default locale and to the resources before
        // setContentView, so the layout and getString calls use that language.
        languageCode = appPrefs.getString("listPrefLanguage", "en");
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocales(new LocaleList(locale));
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_records);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        exportButton = findViewById(R.id.exportButton);
        emptyStateText = findViewById(R.id.emptyStateTextView);

        // Export is hidden when the language is Arabic. onTaskDone makes the button visible again
        // whenever a load returns rows.
        if (languageCode.equals("ar")) {
            exportButton.setVisibility(View.GONE);
        }
        // Restores the sync-export flag so a rotation does not export again.
        if (savedInstanceState != null) {
            wasExported = savedInstanceState.getBoolean("bundle_isExported",false);
        }
        categoryPrefs = getSharedPreferences("file_category",MODE_PRIVATE);
        appPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        useAverageSpeed = appPrefs.getBoolean("checkBoxAverage", false);
        categoryList = categoryPrefs.getString("key_category","none");
        listMode = categoryPrefs.getString("key_list","shortList");
        // key_No starts at 0 and is set to 1 at the end of this block, so the starting-position
        // scan runs only once for this preference file.
        if (categoryPrefs.getInt("key_No",0) == 0) {
            //First run only: show the full list when some stored trip has no starting position.
            database = new DatabaseHelper(this).getWritableDatabase();
            ArrayList startingLatLngs = new ArrayList();
            Cursor cursor = database.query("GPS", new String[]{"colStartingLatLng"}, null, null, null, null, null, null);
            while (cursor.moveToNext()){ //iterating through all of the items on the database one by one
                startingLatLngs.add(cursor.getString(0));
            }
            // Only empty strings match here. A null column value is added to the list as null and
            // does not count.
            if (startingLatLngs.contains("")) {
                listMode = "fullList";
            }
            cursor.close();
            SharedPreferences.Editor prefEdit = categoryPrefs.edit();
            prefEdit.putInt("key_No",1);
            prefEdit.apply();
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The title names the mode currently shown, while onCreateOptionsMenu gives the toggle
            // item the name of the other mode.
            if (listMode.equals("shortList")) {
                getSupportActionBar().setTitle(getString(R.string.shortList));
            } else {
                getSupportActionBar().setTitle(getString(R.string.allTrips));
            }
        }
        getWindow().setStatusBarColor(Color.parseColor("#0d87bc"));
        getWindow().setNavigationBarColor(Color.parseColor("#0d87bc"));
        StatusBarColors.setBarColorFromHex(getWindow(),"#0d87bc");


        tripListView = findViewById(R.id.listView);

        // The first load runs in the background and finishes after onCreate returns. Until then
        // tripEndTimes, tripDistances and the other list arrays are null.
        new RecordsLoader(this).startTask("db");

        tripListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Recorded on every scroll so that any reload can return the list to the row the
                // user was looking at.
                savedScrollPosition = tripListView.getFirstVisiblePosition();
            }
        });

        tripListView.setOnItemClickListener((parent, view, position, id) -> {  //OPENS DETAIL ACTIVITY
            Intent intent = new Intent(RecordsActivity.this, DetailActivity.class);
            // DetailActivity receives the whole array of end times plus the tapped position, not a
            // single trip.
            intent.putExtra("DATE_AR_com.gallalix.niksgps", tripEndTimes);
            intent.putExtra("DATE_POSITION_com.gallalix.niksgps", position);
            intent.putExtra("DetailActivityCategoryName", "NoCategoryAsWeCameFromRecordsActivity");
            // Saves the pixel offset of the top row, so that after DetailActivity returns and
            // onRestart reloads, setSelectionFromTop restores the exact scroll.
            if (tripListView.getChildAt(0) != null) {
                savedListOffset = tripListView.getChildAt(0).getTop();
            } else {
                savedListOffset = 0;
            }
            detailLauncher.launch(intent);
            overridePendingTransition(R.anim.anim_slide_in_left, android.R.anim.fade_out);
        });

        // A long click enters selection mode. The list gets a fresh adapter at the saved scroll
        // position, the bar changes colour, and the toolbar menu is replaced with other_menu.
        tripListView.setOnItemLongClickListener((parent, view, position, id) -> {
            isInSelectionMode = true;
            pendingSelectionSetup = true;
            if (tripListView.getChildAt(0) != null) {
                savedListOffset = tripListView.getChildAt(0).getTop();
            } else {
                savedListOffset = 0;
            }

            tripAdapter = new RecordsAdapter(RecordsActivity.this, tripNames, tripDistances, tripTotalTimes,tripAvgSpeeds);
            tripListView.setAdapter(tripAdapter);
            tripListView.setSelectionFromTop(savedScrollPosition, savedListOffset);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0D70BC")));
                getSupportActionBar().setTitle(getString(R.string.selectionmode));
            }
            getWindow().setStatusBarColor(Color.parseColor("#FF0D70BC"));
            getWindow().setNavigationBarColor(Color.parseColor("#FF0D70BC"));
            toolbar.getMenu().clear();
            // other_menu is inflated into optionsMenu, so onCreateOptionsMenu must already have
            // run. handleBack later inflates menu_file back into the same menu.
            getMenuInflater().inflate(R.menu.other_menu, optionsMenu);
            return true;
        });

        // Returning false leaves the event unconsumed, so the button's click handling still runs
        // after the scale change.
        exportButton.setOnTouchListener((v, event) -> {       //Shrinks the button while it is pressed
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                exportButton.setScaleX(0.9f);
                exportButton.setScaleY(0.9f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                exportButton.setScaleX(1f);
                exportButton.setScaleY(1f);
            }
            return false;
        });

        // The list grows from nothing to 1.25 times its size over 400 ms, then settles back to
        // normal size over another 400 ms.
        tripListView.setScaleX(0);
        tripListView.setScaleY(0);
        tripListView.animate().setDuration(400).scaleX(1.25f).scaleY(1.25f)
                .setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.decelerate_interpolator))
                .withEndAction(() -> tripListView.animate().setDuration(400).scaleX(1).scaleY(1));

        // Back presses go through handleBack, the same path as the toolbar home button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handleBack();
            }
        });
    }

    @Override  //To create Option Menu.
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_file, menu);
        optionsMenu = menu;
        // tripDistances is null if the first load has not finished. Menu visibility is then left
        // to onTaskDone's delayed show and hide calls.
        if (tripDistances != null) {
            if (tripDistances.length == 0) {   //No trips loaded
                optionsMenu.findItem(R.id.action_add_category).setVisible(false);
                optionsMenu.findItem(R.id.action_category_records).setVisible(false);
                optionsMenu.findItem(R.id.action_edit_category).setVisible(false);
                optionsMenu.findItem(R.id.action_learn_how_to_use).setVisible(false);
                optionsMenu.findItem(R.id.action_remove_category).setVisible(false);
                optionsMenu.findItem(R.id.export_all_tips).setVisible(false);
            }
        }
        // Without any categories, the actions that pick an existing category are hidden. Adding a
        // category shows them again.
        if (categoryList.equals("none")) {
            optionsMenu.findItem(R.id.action_edit_category).setVisible(false);
            optionsMenu.findItem(R.id.action_learn_how_to_use).setVisible(false);
            optionsMenu.findItem(R.id.action_remove_category).setVisible(false);
            optionsMenu.findItem(R.id.action_category_records).setVisible(false);
        }

        // The toggle item is named after the mode it switches to, the opposite of the bar title.
        if (listMode.equals("fullList")) {
            optionsMenu.findItem(R.id.action_toggle).setTitle(getString(R.string.shortList));
        } else {
            optionsMenu.findItem(R.id.action_toggle).setTitle(getString(R.string.allTrips));
        }
        return super.onCreateOptionsMenu(menu);
    }

    //To add a new Category - a dialog pops up asking for the category name
    public void showAddCategoryDialog(){
        // Builds the add-category dialog. On OK the name is appended to the "-"-joined list in
        // key_category and the category menu items are shown.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.new_category));
        final EditText input = new EditText(RecordsActivity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(getString(R.string.hint));
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {  //POSITIVE BUTTON
            String newCategory = input.getText().toString();
            // A "-" inside a name would split into two categories when the list is read back with
            // split("-"), so such names are refused with a toast.
            if (newCategory.contains("-")) {
                Toast.makeText(this, getString(R.string.exclamation), Toast.LENGTH_SHORT).show();
            } else {
                SharedPreferences.Editor prefEdit = categoryPrefs.edit();
                // Edit and remove write only the preferences, so the list is read back first.
                categoryList = categoryPrefs.getString("key_category", "none");
                // Example: the stored list "Work" plus the new name "Home" becomes "Work-Home". A
                // stored "none" is replaced by the new name.
                if (!categoryList.equals("none")){
                    categoryList = categoryList + "-" + newCategory;
                } else {
                    categoryList = newCategory;
                }
                prefEdit.putString("key_category",categoryList);
                prefEdit.apply();
                Toast.makeText(RecordsActivity.this, newCategory + " " + getString(R.string.added), Toast.LENGTH_SHORT).show();
                // These items may have been hidden while no categories existed. optionsMenu is the
                // toolbar menu at this point.
                optionsMenu.findItem(R.id.action_remove_category).setVisible(true);
                optionsMenu.findItem(R.id.action_category_records).setVisible(true);
                optionsMenu.findItem(R.id.action_edit_category).setVisible(true);
                optionsMenu.findItem(R.id.action_learn_how_to_use).setVisible(true);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {  //NEGATIVE BUTTON
            // Hides the soft keyboard that the EditText may have raised before the dialog is
            // cancelled.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            dialog.cancel();
        });

        android.app.AlertDialog dialog = builder.show();
        Window window = dialog.getWindow();
        if (window != null)
            window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
    }

    //OPTION MENU ITEM CLICKED - Called when menu item is selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action is matched by its own if, and only some of them return early. Home, for
        // instance, runs handleBack and then falls through the remaining checks to the final
        // return true.
        int id = item.getItemId();

        if (id == android.R.id.home){
            handleBack();
        }

        if (id == R.id.action_add_category){
            showAddCategoryDialog();
            return true;
        }

        // Opens the tutorial in the video app's package first. If that throws, it tries any
        // handler for the link, and if that also fails, it offers the share link through a
        // chooser.
        if (id == R.id.action_learn_how_to_use) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.youtube.com/watch?v=example-tutorial"));
            // Make the intent explicit by setting the YouTube app package
            intent.setPackage("com.google.android.youtube");
            // Attempt to start an activity that can handle the Intent
            try {
                startActivity(intent);
            } catch (Exception e) {
                try{
                    intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.youtube.com/watch?v=example-tutorial"));
                    startActivity(intent);
                } catch (Exception e1) {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "TRIP LOGGER");
                    intent.putExtra(Intent.EXTRA_TEXT, "https://www.youtube.com/watch?v=example-share");
                    startActivity(Intent.createChooser(intent, getString(2131886564)));
                }
                // Only reached when the first attempt threw. The original exception is logged
                // after whichever fallback ran.
                Log.e("CoolTag", "onOptionsItemSelected: ", e);
            }
            return true;
        }

        // Writes the chosen category name into colCategoryName for every checked trip and then
        // reloads the list. In the short list, a moved trip drops out because only "unknown691"
        // rows are shown there.
        if (id == R.id.action_categorize_selected_records) {
            if (!RecordsAdapter.checkedPositions.isEmpty()) {
                categoryList = categoryPrefs.getString("key_category", "none");
                if (!categoryList.equals("none")) {
                    String [] categoryArray = categoryList.split("-");
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setItems(categoryArray, (dialog, which) -> {
                        ContentValues values = new ContentValues();
                        values.put("colCategoryName", categoryArray[which]);

                        // Rows are matched by colTripEndTime taken from the checked list
                        // positions, so every row sharing that end time gets the category.
                        for (int i =0; i < RecordsAdapter.checkedPositions.size(); i++) {
                            database.update("GPS", values,
                                    "colTripEndTime = ?", new String[]{tripEndTimes[(Integer) RecordsAdapter.checkedPositions.get(i)]});
                        }

                        Toast.makeText(this, getString(R.string.successful_move), Toast.LENGTH_SHORT).show();
                        if (tripListView.getChildAt(0) != null) {
                            savedListOffset = tripListView.getChildAt(0).getTop();
                        } else {
                            savedListOffset = 0;
                        }
                        RecordsAdapter.checkedStates.clear(); //must be called before loadTrips -> deletes all checks
                        new RecordsLoader(this).startTask("db");
                    });
                    android.app.AlertDialog dialog = builder.show();
                    Window window = dialog.getWindow();
                    if (window != null)
                        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));

                } else {
                    Toast.makeText(this, getString(R.string.add_cate_first), Toast.LENGTH_LONG).show();
                    // Refuses when no categories exist yet and opens the add dialog instead.
                    // Nothing is categorized in that case.
                    showAddCategoryDialog();
                }
            } else {
                Toast.makeText(this, getString(R.string.nothing_selected_exc), Toast.LENGTH_LONG).show();
            }
        }

        // Lets the user pick a category and opens CategoryRecordsActivity with its name. No
        // database work happens here.
        if (id == R.id.action_category_records){        //SHOW CATEGORY RECORDS
            categoryList = categoryPrefs.getString("key_category","none");
            if (categoryList.equals("none")) {
                Toast.makeText(this, getString(R.string.add_cate_first), Toast.LENGTH_LONG).show();
                showAddCategoryDialog();
            } else {
                String [] categoryArray = categoryList.split("-");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setItems(categoryArray, (dialog, which) -> {
                    Intent intent = new Intent(RecordsActivity.this, CategoryRecordsActivity.class);
                    intent.putExtra("cate_name", categoryArray[which]);
                    startActivity(intent);
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);//with animation
                });
                android.app.AlertDialog dialog = builder.show();
                Window window = dialog.getWindow();
                if (window != null)
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
            }
        }

        // Renames a category in two places: in the "-"-joined preference string and in every GPS
        // row whose colCategoryName held the old name.
        if (id == R.id.action_edit_category){    //EDIT CATEGORY
            categoryList = categoryPrefs.getString("key_category", "none");
            if (!categoryList.equals("none")) {
                String[] categoryArray = categoryList.split("-");
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.category_list));

                builder.setItems(categoryArray, (dialog, which) -> {

                    android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(this);
                    final EditText input = new EditText(RecordsActivity.this);
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                    input.setHint(getString(R.string.hint));
                    builder1.setTitle(getString(R.string.rename));
                    builder1.setView(input);
                    String oldCategory = categoryArray[which];
                    builder1.setPositiveButton(getString(R.string.done), (dialog1, id1) -> {
                        String newCategory = input.getText().toString();
                        // The new name replaces its slot in the split array, which is then joined
                        // with a "-" after each entry.
                        categoryArray[which] = newCategory;
                        StringBuilder textListItems = new StringBuilder();
                        for (String category : categoryArray) {
                            // Example: ["Work","Home"] becomes "Work-Home-". split("-") drops
                            // trailing empty strings, so reading it back still gives two names.
                            textListItems.append(category).append("-");
                        }
                        SharedPreferences.Editor prefEdit = categoryPrefs.edit();
                        prefEdit.putString("key_category",textListItems.toString());
                        prefEdit.apply();

                        ContentValues values = new ContentValues();
                        values.put("colCategoryName", newCategory); //putting values in ContentValue.
                        // Every row tagged with the old name is moved to the new one, so their
                        // trips stay in that category under its new name.
                        database.update("GPS", values,
                                    "colCategoryName = ?", new String[]{oldCategory});
                    });
                    builder1.setNegativeButton(getString(R.string.cancel), (dialog12, which12) -> { //NEGATIVE BUTTON
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        dialog12.cancel();
                    });
                    android.app.AlertDialog dialog12 = builder1.show();
                    Window window = dialog12.getWindow();
                    if (window != null)
                        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
                });
                builder.setIcon(android.R.drawable.ic_menu_edit);
                android.app.AlertDialog dialog = builder.show();

                Window window = dialog.getWindow();
                if (window != null)
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
            }
        }

        // Removes one category from the preference string, or all of them with the positive
        // button. colCategoryName in the GPS rows is not changed.
        if (id == R.id.action_remove_category){
            categoryList = categoryPrefs.getString("key_category", "none");
            if ( ! categoryList.equals("none")){
                String[] categoryArray = categoryList.split("-");
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.remove_category));
                builder.setIcon(android.R.drawable.ic_menu_delete);

                builder.setItems(categoryArray, (dialog, which) -> {

                    String removedCategory = categoryArray[which];
                    // The chosen slot is overwritten with the marker "691". The rebuild loop below
                    // leaves out every entry equal to the marker and joins the rest with "-".
                    categoryArray[which] = "691";
                    StringBuilder textListItems = new StringBuilder();
                    for (String category : categoryArray) {
                        if (category.equals("691")){
                            Log.i("CoolTag", "string is 691");
                        } else {
                            if (textListItems.toString().isEmpty()) {
                                textListItems.append(category);
                            } else {
                                textListItems.append("-").append(category);
                            }
                        }
                    }
                    // When the last category is removed the string would be empty, so "none" is
                    // stored, which the rest of the code treats as no categories.
                    if ( textListItems.toString().isEmpty()) {
                        textListItems = new StringBuilder("none");
                    }
                    SharedPreferences.Editor prefEdit = categoryPrefs.edit();
                    prefEdit.putString("key_category",textListItems.toString());
                    prefEdit.apply();
                    Toast.makeText(RecordsActivity.this, removedCategory + " " + getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                });
                // "Remove all" only resets the preference to "none" and leaves the rows untouched.
                builder.setPositiveButton(getString(R.string.remove_all), (dialog, id1) -> {
                    SharedPreferences.Editor prefEdit = categoryPrefs.edit();
                    prefEdit.putString("key_category","none");
                    prefEdit.apply();
                });
                android.app.AlertDialog dialog = builder.show();

                Window window = dialog.getWindow();
                if (window != null)
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
            }
        }

        // Switches between the full list and the short list. The choice is saved in key_list, the
        // menu and bar titles are updated, and the list is reloaded.
        if (id == R.id.action_toggle) {

            //resetting stats values
            statsStartIndex =0;
            // The stats fields are zeroed so a later stats run starts from nothing after the list
            // changes.
            statsGroupStart = 0;
            statsScanIndex = 0;
            actualTripCount = 0;
            milesDistance = 0;
            metersDistance = 0;
            kilometersDistance = 0;
            sumHours = 0;
            sumMinutes = 0;
            sumSeconds = 0;

            SharedPreferences.Editor prefEdit = categoryPrefs.edit();
            if (listMode.equals("fullList")) {
                prefEdit.putString("key_list", "shortList");
            } else {
                prefEdit.putString("key_list", "fullList");
            }
            prefEdit.apply();
            // listMode is read back from the preference just written. apply() updates the
            // in-memory preferences at once, so this already returns the new mode.
            listMode = categoryPrefs.getString("key_list", "shortList");

            if (listMode.equals("fullList")) {
                optionsMenu.findItem(R.id.action_toggle).setTitle(getString(R.string.shortList));
                // tripDistances here still holds the list loaded before the toggle. The fresh load
                // below and onTaskDone set the final menu visibility.
                if (tripDistances.length != 0) {
                    optionsMenu.findItem(R.id.export_all_tips).setVisible(true);
                } else {
                    optionsMenu.findItem(R.id.export_all_tips).setVisible(false);
                }

            } else {
                optionsMenu.findItem(R.id.action_toggle).setTitle(getString(R.string.allTrips));
                // Export joins the loaded list with every row of the table, so it is offered only
                // with the full list.
                optionsMenu.findItem(R.id.export_all_tips).setVisible(false);
                if (tripDistances.length == 0) {
                    // Counts the toggles into a short list that was already empty. Nothing else in
                    // the shown code reads the count.
                    emptyListCount++;
                }
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (listMode.equals("fullList")) {
                    getSupportActionBar().setTitle(getString(R.string.allTrips));
                } else {
                    getSupportActionBar().setTitle(getString(R.string.shortList));
                }
            }
            RecordsAdapter.checkedStates.clear();//must be called before loadTrips -> deletes all checks
            new RecordsLoader(this).startTask("db");
        }

        // Renaming needs exactly one checked trip. Zero checked trips and more than one each get
        // their own toast.
        if (id == R.id.action_edit_records) {
            if (RecordsAdapter.checkedPositions.size() == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.edit_records));
                final EditText input = new EditText(this);
                builder.setView(input);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                InputMethodManager imm=(InputMethodManager)getSystemService(RecordsActivity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Forces the soft keyboard up so the name can be typed straight away.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
                }
                builder.setPositiveButton(getString(R.string.done), (dialog, id1) -> {
                    String newTripName = input.getText().toString();

                    ContentValues values = new ContentValues();
                    values.put("colTripName", newTripName);
                    // The new name goes to every row whose colTripEndTime equals that of the
                    // checked trip. The list is then reloaded with the checks cleared.
                    database.update("GPS", values,
                            "colTripEndTime = ?", new String[]{tripEndTimes[(Integer) RecordsAdapter.checkedPositions.get(0)]});
                    Toast.makeText(RecordsActivity.this, getString(R.string.renamed), Toast.LENGTH_SHORT).show();

                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    if (tripListView.getChildAt(0) != null) {
                        savedListOffset = tripListView.getChildAt(0).getTop();
                    } else {
                        savedListOffset = 0;
                    }
                    RecordsAdapter.checkedStates.clear();  //must be called before loadTrips -> deletes all checks
                    new RecordsLoader(this).startTask("db");
                });
                builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {   //NEGATIVE BUTTON
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dialog.cancel();
                });
                android.app.AlertDialog dialog = builder.show();
                Window window = dialog.getWindow();
                if (window != null)
                    window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
            } else if (RecordsAdapter.checkedPositions.isEmpty()) {
                Toast.makeText(this, getString(R.string.nothing_selected_exc), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.rename_exc), Toast.LENGTH_SHORT).show();
            }
        }

        // Deletes the checked trips. The confirmation dialog is skipped once key_isDeleteAllowed
        // has been stored as true.
        if (id == R.id.action_select_records) {
            isDeleteAllowed = categoryPrefs.getBoolean("key_isDeleteAllowed", false);
            if (!RecordsAdapter.checkedPositions.isEmpty()) {
                if (isDeleteAllowed) {
                    deleteSelectedTrips();
                } else {
                    RelativeLayout container = new RelativeLayout(this);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(20, 10, 0, 0);
                    CheckBox dontAskAgainCheckbox = new CheckBox(this);
                    dontAskAgainCheckbox.setText(getString(R.string.do_not_ask_again));
                    dontAskAgainCheckbox.setLayoutParams(params);
                    // The checkbox state is only remembered here. It is written to preferences in
                    // the Yes handler, so ticking it and then choosing No changes nothing.
                    dontAskAgainCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        deleteAllowedChecked = isChecked;
                    });
                    container.addView(dontAskAgainCheckbox);
                    android.app.AlertDialog dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.confirm_delete))
                            .setView(container).setPositiveButton(getString(R.string.yes_delete), (dialog1, which) -> {

                        if (deleteAllowedChecked) {
                            SharedPreferences.Editor prefEdit = categoryPrefs.edit();
                            prefEdit.putBoolean("key_isDeleteAllowed", true);
                            prefEdit.apply();
                        }
                        deleteSelectedTrips();
                    })
                            .setNegativeButton(getString(R.string.no_selected), null).show();
                    Window window = dialog.getWindow();
                    if (window != null)
                        window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
                }
            } else {
                Toast.makeText(this, getString(R.string.nothing_selected_exc), Toast.LENGTH_LONG).show();
            }
        }

        // Empties the whole GPS table after confirmation, whatever the list mode, and recreates
        // the activity so the list is built again.
        if (id == R.id.clear_all_records) {
            //Dialog box pops up which asks user to confirm the decision.
            Dialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.clean))
                    .setIcon(android.R.drawable.ic_menu_delete)
                    .setMessage(getString(R.string.clean_confirm))
                    .setPositiveButton(getString(R.string.yes_delete), (dialog1, which) -> {
                        // The ad load starts first. The delete and the recreate follow right away
                        // without waiting for it.
                        showInterstitialAd();
                        Toast.makeText(RecordsActivity.this, getString(R.string.deleted_all), Toast.LENGTH_SHORT).show(); //Displays Toast
                        database.delete("GPS", null, null); //Deleting all rows (null -> delete all)
                        RecordsActivity.this.recreate();
                    })
                    .setNegativeButton(getString(R.string.no_selected), (dialog12, which) -> dialog12.cancel()).show();
            Window window = dialog.getWindow();
            if (window != null)
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
            return true;
        }

        // Confirms, then exports every row. The positive button's label comes from a numeric
        // resource id.
        if (id == R.id.export_all_tips) {
            new AlertDialog.Builder(this).setTitle(getString(R.string.confirm_export))
                    .setMessage(getString(R.string.new_trip_copy))
                    .setPositiveButton(getString(2131886546), (dialogInterface, i) -> exportRecords(true))
                    .setNegativeButton(getString(R.string.cancel), null).show()
                    .getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
        }


        if (id == R.id.import_from_file) {
            // The import job reads Records.txt from the app's external Records folder. When it
            // succeeds, onTaskDone starts a fresh "db" load.
            new RecordsLoader(this).startTask("import");
        }
        // Every path that did not return earlier reports the item as handled.
        return true;
    }


    /**
     * Deletes each checked trip by its end time and slides the visible ones off screen. Exactly
     * one reload then follows, either from the first slide to finish or, when no checked row is
     * visible, from a runnable delayed by 1000 ms.
     */
    private void deleteSelectedTrips() {
        clearInProgress = false;
        swipeInProgress = false;
        // deleteIndex is a field, but the lambdas below do not read it. Each lambda captures its
        // own local view.
        for (deleteIndex = 0; deleteIndex < RecordsAdapter.checkedPositions.size(); deleteIndex++) {
            database.delete("GPS", "colTripEndTime = ?", new String[]{tripEndTimes[(Integer) RecordsAdapter.checkedPositions.get(deleteIndex)]});

            if (deleteIndex == 0) {  //this is to prevent the list from resetting before animation finishes (1000) ms
                for (int i = 0; i < RecordsAdapter.checkedPositions.size(); i++) {
                    // Scans all checked positions once, on the first pass. If any of them is on
                    // screen, swipeInProgress is raised before the delayed runnables can run.
                    if ((Integer) RecordsAdapter.checkedPositions.get(i) >= tripListView.getFirstVisiblePosition() && (Integer) RecordsAdapter.checkedPositions.get(i) <= tripListView.getLastVisiblePosition()) {
                        swipeInProgress = true;
                    }
                }
            }

            //if visible
            if ((Integer) RecordsAdapter.checkedPositions.get(deleteIndex) >= tripListView.getFirstVisiblePosition() && (Integer) RecordsAdapter.checkedPositions.get(deleteIndex) <= tripListView.getLastVisiblePosition()) {

                swipeInProgress = true;
                // Converts a list position into a child index among the visible rows. Example:
                // checked position 12 with first visible position 10 gives child 2.
                int childIndex = (Integer) RecordsAdapter.checkedPositions.get(deleteIndex) - tripListView.getFirstVisiblePosition();
                View listItem = tripListView.getChildAt(childIndex);

                // The row slides 2000 px to the right over 1000 ms. The first animation to end
                // starts the reload; the clearInProgress check stops the others from doing so.
                listItem.animate().setDuration(1000).translationX(2000).withEndAction(() -> {
                    if (!clearInProgress) {
                        clearInProgress = true;
                        if (tripListView.getChildAt(0) != null) {
                            savedListOffset = tripListView.getChildAt(0).getTop();
                        } else {
                            savedListOffset = 0;
                        }

                        RecordsAdapter.checkedStates.clear(); //must be called before loadTrips -> deletes all checks
                        reloadAfterClear = true;
                        new RecordsLoader(this).startTask("db");
                    }
                    // Moves the row view back, because list rows are reused for other items after
                    // the reload.
                    listItem.animate().setDuration(15).translationX(0);
                    swipeInProgress = false;
                });
            } else {

                // Off-screen rows have nothing to animate. They wait 1000 ms and reload only if no
                // slide is running and no reload has started.
                new Handler().postDelayed(() -> {         //Executes on the UI thread after 1000ms
                    if (!swipeInProgress) {
                        if (!clearInProgress) {
                            clearInProgress = true;
                            if (tripListView.getChildAt(0) != null) {
                                savedListOffset = tripListView.getChildAt(0).getTop();
                            } else {
                                savedListOffset = 0;
                            }
                            RecordsAdapter.checkedStates.clear(); //must be called before loadTrips -> deletes all checks
                            reloadAfterClear = true;
                            new RecordsLoader(this).startTask("db");
                        }
                    }
                }, 1000);
            }
        }
        // The toast appears as soon as the rows are deleted, before the reload shows the shorter
        // list.
        Toast.makeText(this, getString(R.string.deleted), Toast.LENGTH_SHORT).show(); //Displays Toast

        //resetting stats values
        statsStartIndex =0;
        statsGroupStart = 0;
        statsScanIndex = 0;
        actualTripCount = 0;
        milesDistance = 0;
        metersDistance = 0;
        kilometersDistance = 0;
        sumHours = 0;
        sumMinutes = 0;
        sumSeconds = 0;
        // tripDistances still holds the list loaded before this delete, because the reload starts
        // later. This branch therefore runs only when that list was already empty.
        if (tripDistances.length == 0) {
            exportButton.setVisibility(View.GONE);
            emptyStateText.setVisibility(View.VISIBLE);
            emptyStateText.setText(getString(R.string.no_trips));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (listMode.equals("shortList")) {
                    getSupportActionBar().setTitle(getString(R.string.shortList));
                } else {
                    getSupportActionBar().setTitle(getString(R.string.allTrips));
                }
            }

            getWindow().setStatusBarColor(Color.parseColor("#0d87bc"));
            getWindow().setNavigationBarColor(Color.parseColor("#0d87bc"));
            optionsMenu.findItem(R.id.action_select_records).setVisible(false);
            optionsMenu.findItem(R.id.clear_all_records).setVisible(false);
            optionsMenu.findItem(R.id.action_categorize_selected_records).setVisible(false);
            optionsMenu.findItem(R.id.action_edit_records).setVisible(false);

        }
        // The checked positions are cleared here. The reload callbacks clear checkedStates
        // themselves.
        RecordsAdapter.checkedPositions.clear();
    }

    /**
     * Coming back from another activity, such as DetailActivity or CategoryRecordsActivity,
     * reloads the list so that edits made there are shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        new RecordsLoader(this).startTask("db");
    }

    @Override
    protected void onSaveInstanceState (Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the sync-export flag across configuration changes. onCreate reads it back.
        outState.putBoolean("bundle_isExported", wasExported);
    }

    //STATS BUTTON CLICKED
    public void stats(View view) {
        // Called from the layout's stats button. The totals are computed in the background and
        // shown in an InfoDialog by onTaskDone.
        new RecordsLoader(this).startTask("stats");
    }

    /**
     * Runs one named job ("db", "export", "import" or "stats") off the UI thread and delivers its
     * result on the main thread. All instances share one worker thread, so jobs run one after
     * another.
     */
    private static class RecordsLoader {
        /**
         * One static single-thread executor serves every loader. A load queued after an import or
         * export therefore runs only when that job has finished.
         */
        private static final ExecutorService sharedExecutor = Executors.newSingleThreadExecutor();
        private final WeakReference activityRef; //Have to go through this to access classes from outer Activity using a static class.
        private final ExecutorService executor;
        private final Handler mainHandler;

        RecordsLoader(RecordsActivity activity) {
            activityRef = new WeakReference(activity);
            executor = sharedExecutor;
            // Results are posted to the main looper so that onTaskDone can touch views.
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // Runs in background thread
        private String runInBackground(String type) {
            // A collected activity makes the job return null. onTaskDone then returns before doing
            // anything, because the activity is gone.
            RecordsActivity activity = (RecordsActivity) activityRef.get();
            if (activity == null) return null;

            switch (type) {
                case "db":
                    // The helper and database are opened here on the loader thread by the first
                    // load and kept on the activity for the UI actions and loads that follow.
                    if (activity.databaseHelper == null) activity.databaseHelper = new DatabaseHelper(activity);
                    activity.database = activity.databaseHelper.getWritableDatabase();

                    ArrayList endTimes = new ArrayList();
                    ArrayList distances = new ArrayList();
                    ArrayList movingAvgSpeeds = new ArrayList();
                    ArrayList totalTimes = new ArrayList();
                    ArrayList tripNames = new ArrayList();
                    ArrayList startTimes = new ArrayList();

                    // With the average-speed setting, the moving-average column is shown unless
                    // any row has it empty. In that case every row falls back to colAvgSpeed.
                    if (activity.useAverageSpeed) {
                        ArrayList colMovingAvgSpeed = new ArrayList();
                        Cursor cursor = activity.database.query("GPS", new String[]{"colMovingAvgSpeed"},
                                null, null, null, null, null);
                        while (cursor.moveToNext()){ //iterating through all of the items on the database one by one
                            colMovingAvgSpeed.add(cursor.getString(0));
                        }
                        if (colMovingAvgSpeed.contains("")) {
                            activity.cursor = activity.queryAvgTrips();
                        } else {
                            activity.cursor = activity.queryMovingAvgTrips();
                        }
                        cursor.close();
                    } else {
                        activity.cursor = activity.queryAvgTrips();
                    }
                    // Column indexes follow the order in the query strings: end time, distance,
                    // speed, total time, name, start time.
                    while (activity.cursor.moveToNext()){ //iterating through all of the items on the database one by one
                        endTimes.add(activity.cursor.getString(0));
                        distances.add(activity.cursor.getString(1));
                        movingAvgSpeeds.add(activity.cursor.getString(2));
                        totalTimes.add(activity.cursor.getString(3));
                        tripNames.add(activity.cursor.getString(4));
                        startTimes.add(activity.cursor.getString(5));
                    }
                    activity.cursor.close();
                    activity.tripEndTimes = new String[endTimes.size()];
                    activity.tripDistances = new String[distances.size()];
                    activity.tripTotalTimes = new String[totalTimes.size()];
                    activity.tripAvgSpeeds = new String[movingAvgSpeeds.size()];
                    activity.tripNames = new String[tripNames.size()];
                    activity.tripStartTimes = new String[startTimes.size()];

                    // Copies in reverse. Example: rows r0, r1, r2 become index 0 = r2, 1 = r1, 2 =
                    // r0, so the last row returned is listed first.
                    for (int i = endTimes.size(), x=0; i > 0; i--,x++) {
                        activity.tripEndTimes[x] = (String) endTimes.get(i-1);
                        activity.tripDistances[x] = (String) distances.get(i-1);
                        activity.tripTotalTimes[x] = (String) totalTimes.get(i-1);
                        activity.tripAvgSpeeds[x] = (String) movingAvgSpeeds.get(i-1);
                        activity.tripNames[x] = (String) tripNames.get(i-1);
                        activity.tripStartTimes[x] = (String) startTimes.get(i-1);
                    }
                    return "db";

                case "export":
                    // Reads the extra columns of every row and writes all trips to Records.txt.
                    // The list arrays from the last "db" load supply start time, end time, total
                    // time and distance.
                    ArrayList names = new ArrayList();
                    ArrayList startingLatLngs = new ArrayList();
                    ArrayList endingLatLngs = new ArrayList();
                    ArrayList movingTimes = new ArrayList();
                    ArrayList idleTimes = new ArrayList();
                    ArrayList movingAvgSpeeds2 = new ArrayList();
                    ArrayList avgSpeeds = new ArrayList();
                    ArrayList maxSpeeds = new ArrayList();
                    ArrayList maxSpeedsOriginal = new ArrayList();

                    // This query has no category filter. It reads every row, whichever list mode
                    // is shown.
                    activity.cursor = activity.database.query("GPS",
                            new String[]{"colTripName", "colStartingLatLng","colEndingLatLng", "colMovingTime",
                                    "colIdleTime", "colMovingAvgSpeed", "colAvgSpeed", "colMaxSpeed", "colMaxSpeedOriginal"},
                            null, null, null, null, null);

                    while (activity.cursor.moveToNext()){
                        names.add(activity.cursor.getString(0));
                        startingLatLngs.add(activity.cursor.getString(1));
                        endingLatLngs.add(activity.cursor.getString(2));
                        movingTimes.add(activity.cursor.getString(3));
                        idleTimes.add(activity.cursor.getString(4));
                        movingAvgSpeeds2.add(activity.cursor.getString(5));
                        avgSpeeds.add(activity.cursor.getString(6));
                        maxSpeeds.add(activity.cursor.getString(7));
                        maxSpeedsOriginal.add(activity.cursor.getString(8));
                    }

                    activity.tripNames = new String[names.size()];
                    activity.startingLatLngs = new String[startingLatLngs.size()];
                    activity.endingLatLngs = new String[endingLatLngs.size()];
                    activity.movingTimes = new String[movingTimes.size()];
                    activity.idleTimes = new String[idleTimes.size()];
                    activity.movingAvgSpeeds = new String[movingAvgSpeeds2.size()];
                    activity.avgSpeeds = new String[avgSpeeds.size()];
                    activity.maxSpeeds = new String[maxSpeeds.size()];
                    activity.maxSpeedsOriginal = new String[maxSpeedsOriginal.size()];

                    // The same reverse copy as in the "db" case, so index x lines up with the list
                    // arrays when those were loaded from the full table. The copy replaces
                    // activity.tripNames.
                    for (int i = names.size(), x=0; i > 0; i--,x++) {
                        activity.tripNames[x] = (String) names.get(i-1);
                        activity.startingLatLngs[x] = (String) startingLatLngs.get(i-1);
                        activity.endingLatLngs[x] = (String) endingLatLngs.get(i-1);
                        activity.movingTimes[x] = (String) movingTimes.get(i-1);
                        activity.idleTimes[x] = (String) idleTimes.get(i-1);
                        activity.movingAvgSpeeds[x] = (String) movingAvgSpeeds2.get(i-1);
                        activity.avgSpeeds[x] = (String) avgSpeeds.get(i-1);
                        activity.maxSpeeds[x] = (String) maxSpeeds.get(i-1);
                        activity.maxSpeedsOriginal[x] = (String) maxSpeedsOriginal.get(i-1);
                    }

                    File file = new File(activity.exportDirectory, "Records.txt");
                    // The last export left the file read-only, so it is made writable before it
                    // is opened again.
                    file.setWritable(true);

                    try (FileWriter fileWriter = new FileWriter(file)) {
                        StringBuilder stringBuilder = new StringBuilder();
                        // The number of trips written is the number of loaded end times.
                        for (int x = 0; x < activity.tripEndTimes.length; x++) {
                            // Six newlines separate consecutive trips, and the first trip has no
                            // leading gap.
                            String prefix = (x == 0) ? "" : "\n\n\n\n\n\n";
                            // A trip with an empty name is written as "Trip #" plus its 1-based
                            // position, and that name is also kept in tripNames. Import recognises
                            // this pattern and renumbers it.
                            if (activity.tripNames[x].isEmpty()) {
                                activity.tripNames[x] = "Trip #" + (x + 1);
                            }
                            // Each field is written as its label line, a value line and a blank
                            // line. The start_time label carries the end time and the end_time
                            // label carries the ending position, and import reads them back with
                            // the same pairing.
                            stringBuilder.append(prefix).append(activity.getString(R.string.input_name)).append("\n").append(activity.tripNames[x]).append("\n\n")
                                    .append(activity.getString(R.string.start_time_Rec)).append("\n").append(activity.tripStartTimes[x]).append("\n\n")
                                    .append(activity.getString(R.string.starting_lat_lng)).append("\n").append(activity.startingLatLngs[x]).append("\n\n")
                                    .append(activity.getString(R.string.start_time)).append("\n").append(activity.tripEndTimes[x]).append("\n\n")
                                    .append(activity.getString(R.string.end_time)).append("\n").append(activity.endingLatLngs[x]).append("\n\n")
                                    .append(activity.getString(R.string.total_time)).append("\n").append(activity.tripTotalTimes[x]).append("\n\n")
                                    .append(activity.getString(R.string.moving_time)).append("\n").append(activity.movingTimes[x]).append("\n\n")
                                    .append(activity.getString(R.string.idle_time)).append("\n").append(activity.idleTimes[x]).append("\n\n")
                                    .append(activity.getString(R.string.distance)).append("\n").append(activity.tripDistances[x]).append("\n\n")
                                    .append(activity.getString(R.string.moving_avg_speed)).append("\n").append(activity.movingAvgSpeeds[x]).append("\n\n")
                                    .append(activity.getString(R.string.avg_speed)).append("\n").append(activity.avgSpeeds[x]).append("\n\n")
                                    .append(activity.getString(R.string.max_speed)).append("\n").append(activity.maxSpeeds[x]).append("\n\n")
                                    .append(activity.getString(R.string.max_speed_original)).append("\n").append(activity.maxSpeedsOriginal[x]);
                        }
                        fileWriter.append(stringBuilder);
                        fileWriter.flush();
                        fileWriter.close();
                        // add read only flag to file
                        boolean readOnlySet = file.setReadOnly();
                        boolean writableCleared = file.setWritable(false);
                        if (!readOnlySet) {
                            Log.e("CoolTag", "setReadOnly failed!");
                        }
                        if (!writableCleared) {
                            Log.e("CoolTag", "setWritable(false) failed!");
                        }
                        return "export";
                    } catch (IOException e) {
                        Log.e("CoolTag", "doInBackground: ", e);
                    }
                    break;


                case "import":
                    // Reads from the same external Records folder that exportRecords writes to.
                    File recordsDir = activity.getExternalFilesDir("Records");
                    File recordsFile = new File(recordsDir, "Records.txt");
                    if (!recordsFile.exists()) {
                        activity.runOnUiThread(() ->
                                Toast.makeText(activity,
                                        activity.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show()
                        );
                        // The result matches no case in onTaskDone, so only the sync-export check
                        // runs there. The toast has already been posted from this thread.
                        return "file_not_found";
                    }

                    try {
                        FileReader fileReader = new FileReader(recordsFile);
                        BufferedReader reader = new BufferedReader(fileReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String line;
                        // Lines are rejoined with the system line separator, which on Android is
                        // "\n", the character extractEntries stops at.
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line).append(System.lineSeparator());
                        }
                        reader.close();
                        activity.fileContent = stringBuilder.toString();

                        // Every label must appear at least once in the file, otherwise nothing is
                        // inserted.
                        if (!activity.fileContent.contains(activity.getString(R.string.input_name))
                                || !activity.fileContent.contains(activity.getString(R.string.start_time_Rec))
                                || !activity.fileContent.contains(activity.getString(R.string.starting_lat_lng))
                                || !activity.fileContent.contains(activity.getString(R.string.start_time))
                                || !activity.fileContent.contains(activity.getString(R.string.end_time))
                                || !activity.fileContent.contains(activity.getString(R.string.total_time))
                                || !activity.fileContent.contains(activity.getString(R.string.moving_time))
                                || !activity.fileContent.contains(activity.getString(R.string.idle_time))
                                || !activity.fileContent.contains(activity.getString(R.string.distance))
                                || !activity.fileContent.contains(activity.getString(R.string.moving_avg_speed))
                                || !activity.fileContent.contains(activity.getString(R.string.avg_speed))
                                || !activity.fileContent.contains(activity.getString(R.string.max_speed))
                                || !activity.fileContent.contains(activity.getString(R.string.max_speed_original))) {
                            activity.runOnUiThread(() ->
                                    Toast.makeText(activity, "Corrupt data can't be imported", Toast.LENGTH_SHORT).show()
                            );
                            return "corrupt_data";
                        }

                        // Collect every field of every trip from the file
                        activity.extractEntries(activity.getString(R.string.input_name), activity.importedNames);
                        activity.extractEntries(activity.getString(R.string.start_time_Rec), activity.importedStartTimes);
                        activity.extractEntries(activity.getString(R.string.starting_lat_lng), activity.importedStartLatLngs);
                        // The label-to-column pairing mirrors the export: the start_time label
                        // fills the end times and end_time fills the ending positions.
                        activity.extractEntries(activity.getString(R.string.start_time), activity.importedEndTimes);
                        activity.extractEntries(activity.getString(R.string.end_time), activity.importedEndLatLngs);
                        activity.extractEntries(activity.getString(R.string.total_time), activity.importedTotalTimes);
                        activity.extractEntries(activity.getString(R.string.moving_time), activity.importedMovingTimes);
                        activity.extractEntries(activity.getString(R.string.idle_time), activity.importedIdleTimes);
                        activity.extractEntries(activity.getString(R.string.distance), activity.importedDistances);
                        activity.extractEntries(activity.getString(R.string.moving_avg_speed), activity.importedMovingAvgSpeeds);
                        activity.extractEntries(activity.getString(R.string.avg_speed), activity.importedAvgSpeeds);
                        activity.extractEntries(activity.getString(R.string.max_speed), activity.importedMaxSpeeds);
                        activity.extractEntries(activity.getString(R.string.max_speed_original), activity.importedMaxSpeedsOriginal);

                        // The file lists the newest trip first. Reversing every list restores the
                        // order in which the rows were originally stored, so inserting from index
                        // 0 keeps it.
                        Collections.reverse(activity.importedNames);
                        Collections.reverse(activity.importedStartTimes);
                        Collections.reverse(activity.importedStartLatLngs);
                        Collections.reverse(activity.importedEndTimes);
                        Collections.reverse(activity.importedEndLatLngs);
                        Collections.reverse(activity.importedTotalTimes);
                        Collections.reverse(activity.importedMovingTimes);
                        Collections.reverse(activity.importedIdleTimes);
                        Collections.reverse(activity.importedDistances);
                        Collections.reverse(activity.importedMovingAvgSpeeds);
                        Collections.reverse(activity.importedAvgSpeeds);
                        Collections.reverse(activity.importedMaxSpeeds);
                        Collections.reverse(activity.importedMaxSpeedsOriginal);

                        // One ContentValues is reused for every row. Every key is put again on
                        // each pass, so no value carries over from the previous trip.
                        ContentValues values = new ContentValues();
                        // The number of rows inserted is the number of end times found, and every
                        // other list is read at the same index.
                        for (int i = 0; i < activity.importedEndTimes.size(); i++) {
                            String name = (String) activity.importedNames.get(i);
                            // A generated name is renumbered from the end. Example: with 3 trips,
                            // index 0 (the last block in the file, exported as "Trip #3") becomes
                            // "Trip #3" again.
                            if (name.contains("Trip #")) {
                                name = "Trip #" + (activity.importedEndTimes.size() - i);
                            }
                            String startTime = (String) activity.importedStartTimes.get(i);
                            String startLatLng = (String) activity.importedStartLatLngs.get(i);
                            String endTime = (String) activity.importedEndTimes.get(i);
                            String endLatLng = (String) activity.importedEndLatLngs.get(i);
                            String totalTime = (String) activity.importedTotalTimes.get(i);
                            String movingTime = (String) activity.importedMovingTimes.get(i);
                            String idleTime = (String) activity.importedIdleTimes.get(i);
                            String distance = (String) activity.importedDistances.get(i);
                            String movingAvgSpeed = (String) activity.importedMovingAvgSpeeds.get(i);
                            String avgSpeed = (String) activity.importedAvgSpeeds.get(i);
                            String maxSpeed = (String) activity.importedMaxSpeeds.get(i);
                            String maxSpeedOriginal = (String) activity.importedMaxSpeedsOriginal.get(i);

                            values.put("colTripName", name);
                            values.put("colTripStartTime", startTime);
                            values.put("colStartingLatLng", startLatLng);
                            values.put("colTripEndTime", endTime);
                            values.put("colEndingLatLng", endLatLng);
                            values.put("colTotalTime", totalTime);
                            values.put("colMovingTime", movingTime);
                            values.put("colIdleTime", idleTime);
                            values.put("colDistance", distance);
                            values.put("colMovingAvgSpeed", movingAvgSpeed);
                            values.put("colAvgSpeed", avgSpeed);
                            values.put("colMaxSpeed", maxSpeed);
                            values.put("colMaxSpeedOriginal", maxSpeedOriginal);
                            // Imported rows get no colCategoryName value here, so their category
                            // is left to the table's default.
                            activity.database.insert("GPS", null, values);
                        }
                        return "import";

                    } catch (FileNotFoundException e) {
                        // The file can vanish between the exists() check and the open. This catch
                        // reports that case the same way as a missing file.
                        Log.e("CoolTag", "doInBackground: ", e);
                        activity.runOnUiThread(() ->
                                Toast.makeText(activity, activity.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show()
                        );
                        return "file_not_found";
                    } catch (IOException e) {
                        Log.e("CoolTag", "doInBackground: ", e);
                    }
                    break;

                case "stats":
                    // Each run totals the trips listed now, from zero.
                    activity.resetStats();
                    // The outer loop runs once per listed trip. Each pass handles one run of
                    // consecutive trips that share a start time, and passes after the last run add
                    // nothing.
                    activity.statsOuterIndex = 0;
                    while (activity.statsOuterIndex < activity.tripDistances.length) {
                        // The scan starts at the trip after the run's first trip and may reach
                        // tripDistances.length itself. Reading that index throws and is handled by
                        // the catch below.
                        activity.statsScanIndex = activity.statsGroupStart + 1;
                        while (activity.statsScanIndex <= activity.tripDistances.length) {
                            try {
                                // Only the first trip of a run with equal start times is counted.
                                // Example: start times A, A, B with 2, 3 and 5 km give 2 + 5 = 7
                                // km and 2 actual trips out of 3.
                                if (!activity.tripStartTimes[activity.statsGroupStart].equals(
                                        activity.tripStartTimes[activity.statsScanIndex])) {
                                    //Separating out Distance -> Distance is in String (i.e. Number + Scale)
                                    String[] distanceParts = activity.tripDistances[activity.statsGroupStart].split(" ");
                                    // The distance string is "<number> <unit>". The unit is
                                    // compared with the localized km, meters and miles labels, and
                                    // any other unit adds nothing.
                                    String scale = distanceParts[1];
                                    String[] arrayOfScales = new String[]{
                                            activity.getString(R.string.scale_in_km),
                                            activity.getString(R.string.scale_in_meters),
                                            activity.getString(R.string.scale_in_miles)};
                                    String value = distanceParts[0];

                                    // A number with a decimal comma fails to parse. The part after
                                    // the comma is then read as hundredths: "1,25" becomes "125" /
                                    // 100 = 1.25 km.
                                    if (scale.equals(arrayOfScales[0])) {
                                        try {
                                            activity.kilometersDistance = activity.kilometersDistance + Double.parseDouble(value);
                                        } catch (NumberFormatException e1) {
                                            Log.e("CoolTag", "doInBackground: ", e1);
                                            String[] valParts = value.split(",");
                                            double val2 = Double.parseDouble(valParts[0] + valParts[1]);
                                            activity.kilometersDistance = activity.kilometersDistance + (val2 / 100);
                                        }
                                    } else if (scale.equals(arrayOfScales[1])) {
                                        try {
                                            activity.metersDistance = activity.metersDistance + Double.parseDouble(value);
                                        } catch (NumberFormatException e2) {
                                            Log.e("CoolTag", "doInBackground: ", e2);
                                            // Meters with a decimal comma keep only the whole
                                            // part. For example, "350,5" adds 350.
                                            String[] valParts = value.split(",");
                                            activity.metersDistance = activity.metersDistance + Double.parseDouble(valParts[0]);
                                        }
                                    } else if (scale.equals(arrayOfScales[2])) {
                                        try {
                                            activity.milesDistance = activity.milesDistance + Double.parseDouble(value);
                                        } catch (NumberFormatException e2) {
                                            Log.e("CoolTag", "doInBackground: ", e2);
                                            // Miles are handled like kilometres: "2,50" becomes
                                            // 250 / 100 = 2.5.
                                            String[] valParts = value.split(",");
                                            double val2 = (Double.parseDouble(valParts[0] + valParts[1]) / 100);
                                            activity.milesDistance = activity.milesDistance + val2;
                                        }
                                    }

                                    //Separating out TotalTime -> TotalTime is in H:M:S (String)
                                    String[] timeParts = activity.tripTotalTimes[activity.statsGroupStart].split(":");
                                    // Each component is summed on its own, so minutes and seconds
                                    // can exceed 59 here. They are normalised after the loop.
                                    activity.sumSeconds = activity.sumSeconds + Integer.parseInt(timeParts[2]);
                                    activity.sumMinutes = activity.sumMinutes + Integer.parseInt(timeParts[1]);
                                    activity.sumHours = activity.sumHours + Integer.parseInt(timeParts[0]);
                                    activity.actualTripCount++;
                                    // Leaves the scan at the first trip with a different start
                                    // time. That index becomes the start of the next run.
                                    break;
                                }
                            } catch (Exception e3) {
                                //Separating out Distance -> Distance is in String (i.e. Number + Scale)
                                String[] distanceParts = activity.tripDistances[activity.statsGroupStart].split(" ");
                                String scale = distanceParts[1];
                                String[] arrayOfScales = new String[]{
                                        activity.getString(R.string.scale_in_km),
                                        activity.getString(R.string.scale_in_meters),
                                        activity.getString(R.string.scale_in_miles)};
                                String value = distanceParts[0];

                                if (scale.equals(arrayOfScales[0])) {
                                    try {
                                        activity.kilometersDistance = activity.kilometersDistance + Double.parseDouble(value);
                                    } catch (NumberFormatException e2) {
                                        Log.e("CoolTag", "doInBackground: ", e2);
                                        String[] valParts = value.split(",");
                                        double val2 = Double.parseDouble(valParts[0] + valParts[1]);
                                        activity.kilometersDistance = activity.kilometersDistance + (val2 / 100);
                                    }
                                } else if (scale.equals(arrayOfScales[1])) {
                                    try {
                                        activity.metersDistance = activity.metersDistance + Double.parseDouble(value);
                                    } catch (NumberFormatException e2) {
                                        Log.e("CoolTag", "doInBackground: ", e2);
                                        String[] valParts = value.split(",");
                                        activity.metersDistance = activity.metersDistance + Double.parseDouble(valParts[0]);
                                    }
                                } else if (scale.equals(arrayOfScales[2])) {
                                    try {
                                        activity.milesDistance = activity.milesDistance + Double.parseDouble(value);
                                    } catch (NumberFormatException e2) {
                                        Log.e("CoolTag", "doInBackground: ", e2);
                                        String[] valParts = value.split(",");
                                        double val2 = (Double.parseDouble(valParts[0] + valParts[1]) / 100);
                                        activity.milesDistance = activity.milesDistance + val2;
                                    }
                                }

                                //Separating out TotalTime -> TotalTime is in H:M:S (String)
                                String[] timeParts = activity.tripTotalTimes[activity.statsGroupStart].split(":");
                                activity.sumSeconds = activity.sumSeconds + Integer.parseInt(timeParts[2]);
                                activity.sumMinutes = activity.sumMinutes + Integer.parseInt(timeParts[1]);
                                activity.sumHours = activity.sumHours + Integer.parseInt(timeParts[0]);
                                activity.actualTripCount++;
                                break;
                            }
                            // The trip at the scan index has the run's start time, so the scan
                            // moves on to the next one.
                            activity.statsScanIndex++;
                        }
                        // The next run starts where the scan stopped. After the last run this
                        // index moves past the array end, and the inner loop no longer runs.
                        activity.statsGroupStart = activity.statsScanIndex;
                        activity.statsOuterIndex++;
                    }
                    //Conversions of distanceUsed Unit
                    activity.totalDistanceKm = (activity.kilometersDistance +
                            (activity.metersDistance / 1000) +
                            (activity.milesDistance * 1.610));

                    // Example: "1:45:30" and "0:30:45" sum to 1 h, 75 min, 75 s, which is 3600 +
                    // 4500 + 75 = 8175 s.
                    activity.totalDurationSeconds = activity.sumHours * 3600 +
                            activity.sumMinutes * 60 +
                            activity.sumSeconds;
                    // Tenths of a kilometre, truncated: 13.72 km gives 137.
                    activity.roundedDistanceTenths = (int) (activity.totalDistanceKm * 10);
                    activity.totalHours = (int) (activity.totalDurationSeconds / 3600);
                    activity.totalMinutes = (int) ((activity.totalDurationSeconds % 3600) / 60);
                    activity.totalSeconds = (int) (activity.totalDurationSeconds % 60);
                    // 8175 s gives 2 h, 16 min and 15 s, formatted as "2:16:15". Locale.US keeps
                    // the digits ASCII whatever the app language is.
                    activity.totalTimeText = String.format(Locale.US, "%d:%02d:%02d", activity.totalHours, activity.totalMinutes, activity.totalSeconds);
                    return "stats";
            }
            // Also the result of the export and import jobs after an IOException, and of a type
            // that matches no case.
            return null;
        }

        // Runs on UI thread via main handler
        private void onTaskDone(String type) {
            RecordsActivity activity = (RecordsActivity) activityRef.get();
            // Nothing is left to show once the activity has been collected.
            if (activity == null) return;
            // runInBackground also returns null when the type matches no case.
            if (type == null) {
                // Handle file, I/O, parse errors
                Toast.makeText(activity, activity.getString(R.string.android_storage_issue), Toast.LENGTH_SHORT).show();
                return;
            }
            if (activity != null) {
                switch (type) {
                    case "db":
                        // A load always gets a new adapter built from the fresh arrays, placed at
                        // the remembered scroll row and offset.
                        activity.tripAdapter = new RecordsAdapter(activity, activity.tripNames, activity.tripDistances, activity.tripTotalTimes, activity.tripAvgSpeeds);
                        activity.tripListView.setAdapter(activity.tripAdapter); //Setting Adapter
                        activity.tripListView.setSelectionFromTop(savedScrollPosition, activity.savedListOffset);
                        // Only the load started by deleteSelectedTrips sets this flag, and it is
                        // cleared at once so later loads skip this block.
                        if (activity.reloadAfterClear) {
                            activity.reloadAfterClear = false;
                            // When the delete emptied the full list, the table is cleared outright
                            // and the activity recreated. Otherwise the list leaves selection mode
                            // through handleBack.
                            if (           activity.tripDistances.length == 0 && activity.listMode.equals("fullList")) {
                                activity.database.delete("GPS", null, null);
                                activity.showInterstitialAd();
                                Toast.makeText(activity, activity.getString(R.string.deleted_all), Toast.LENGTH_SHORT).show();
                                activity.recreate();
                                return;
                            } else {
                                activity.handleBack();
                            }
                        }
                        // With no rows, the export button is hidden and the empty text shown. The
                        // full list offers import and hides the category items, while the short
                        // list points the user to the full list.
                        if (activity.tripDistances.length == 0) {
                            activity.exportButton.setVisibility(View.GONE);
                            activity.emptyStateText.setVisibility(View.VISIBLE);

                            if (activity.listMode.equals("fullList")) {
                                activity.emptyStateText.setText(activity.getString(R.string.no_trips));
                                // Menu changes are posted 1000 ms later. optionsMenu is checked
                                // only when they run, so a menu created in that time is still
                                // updated, and if it is still null the change is dropped.
                                hideMenuItemLater(activity, R.id.action_add_category);
                                hideMenuItemLater(activity, R.id.action_category_records);
                                hideMenuItemLater(activity, R.id.action_remove_category);
                                hideMenuItemLater(activity, R.id.action_edit_category);
                                hideMenuItemLater(activity, R.id.action_learn_how_to_use);
                                showMenuItemLater(activity, R.id.import_from_file);
                            } else {
                                if (activity.languageCode.equals("en") || activity.languageCode.equals("English") ) {
                                    activity.emptyStateText.setText(activity.getString(R.string.no_trips) +
                                            "\n" + "\n" + "Click 3 dots on top right corner to view your " +
                                            "\n" + "\"All Trips\"");
                                } else {
                                    activity.emptyStateText.setText(activity.getString(R.string.no_trips) +
                                            "\n" +
                                            activity.getString(R.string.see_all_records) +
                                            " \"" + activity.getString(R.string.allTrips) + "\"");
                                }
                                hideMenuItemLater(activity, R.id.import_from_file);
                            }
                            hideMenuItemLater(activity, R.id.export_all_tips);
                        } else {
                            // With rows, import is hidden. Category and export items are shown
                            // only for the full list; the short list leaves them as they are.
                            activity.exportButton.setVisibility(View.VISIBLE);
                            activity.emptyStateText.setVisibility(View.GONE);
                            hideMenuItemLater(activity, R.id.import_from_file);
                            if (activity.listMode.equals("fullList")) {
                                showMenuItemLater(activity, R.id.action_add_category);
                                showMenuItemLater(activity, R.id.action_category_records);
                                showMenuItemLater(activity, R.id.action_edit_category);
                                showMenuItemLater(activity, R.id.action_remove_category);
                                showMenuItemLater(activity, R.id.action_learn_how_to_use);
                                showMenuItemLater(activity, R.id.export_all_tips);
                            }
                        }
                        break;

                    case "import":
                        // A fresh load shows the inserted rows. The toast is shown before that
                        // load finishes.
                        new RecordsLoader(activity).startTask("db");
                        Toast.makeText(activity, "Imported successfully", Toast.LENGTH_SHORT).show();
                        break;

                    case "stats":
                        InfoDialog infoDialog = new InfoDialog(activity);
                        String dataString;
                        // Without trips the dialog opens without stats data, because setStats is
                        // not called.
                        if (activity.tripDistances.length > 0) {
                            String distanceString = String.format(Locale.US,"%.2f", activity.totalDistanceKm);
                            // The miles figure is converted back from the kilometre total with
                            // 1.61, while the total itself was built with 1.610 for each mile.
                            String milesString = String.format(Locale.US,"%.2f", (activity.totalDistanceKm / 1.61));
                            dataString = "Total trips = " + activity.tripDistances.length + ",  Actual trips = " + activity.actualTripCount
                                    + "\nTotal distance = " + distanceString + " km" + " (" + milesString + " miles)"
                                    + "\nTotal time = " + activity.totalTimeText;
                            activity.statsText = dataString;
                            infoDialog.setStats(activity.tripDistances.length, activity.actualTripCount, MainActivity.firstRunFlag,
                                    activity.totalTimeText, distanceString, milesString,
                                    activity.roundedDistanceTenths);

                        }
                        Objects.requireNonNull(infoDialog.getWindow()).getAttributes().windowAnimations = R.style.dialog_animation_fade;

                        infoDialog.show();

                        // After show(), the dialog window is stretched to the screen width and
                        // sized to fit its content in height.
                        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                        layoutParams.copyFrom(infoDialog.getWindow().getAttributes());
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        infoDialog.getWindow().setAttributes(layoutParams);
                        break;
                }
                    // This runs after every task result with a live activity, whatever its type.
                    // With sync_records on, it exports a non-empty full list once, and wasExported
                    // stops it from exporting again.
                    boolean syncRecords = activity.appPrefs.getBoolean("sync_records", false);
                    if (syncRecords) {
                        if (!activity.wasExported && activity.tripDistances.length > 0 && activity.listMode.equals("fullList")) {
                            activity.exportRecords(false);
                            activity.wasExported = true;
                        }
                    }
                }
        }

        /**
         * Hides a menu item 1000 ms later on the main looper, if the menu and the item exist by
         * then.
         */
        private void hideMenuItemLater(RecordsActivity activity, int itemId) {
            new Handler().postDelayed(() -> {  //Executes on the UI thread after 1000ms
                if ((activity.optionsMenu != null) && activity.optionsMenu.findItem(itemId) != null) {
                    activity.optionsMenu.findItem(itemId).setVisible(false);
                }
            }, 1000);
        }

        /**
         * Shows a menu item 1000 ms later, under the same conditions as hideMenuItemLater.
         */
        private void showMenuItemLater(RecordsActivity activity, int itemId) {
            new Handler().postDelayed(() -> {  //Executes on the UI thread after 1000ms
                if ((activity.optionsMenu != null) && activity.optionsMenu.findItem(itemId) != null) {
                    activity.optionsMenu.findItem(itemId).setVisible(true);
                }
            }, 1000);
        }

        /**
         * Runs the named job on the shared executor, then posts its result to the main thread.
         * Each call to startTask queues one job.
         */
        public void startTask(String type) {
            executor.execute(() -> {
                String result = runInBackground(type);
                mainHandler.post(() -> onTaskDone(result));
            });
        }
    }

    /**
     * Fills arrayList, emptied first, with the value that follows each occurrence of title in
     * fileContent. On any exception, such as a value running past the end of the content, a toast
     * is posted and the entries found so far stay in the list.
     */
    private void extractEntries(String title, ArrayList arrayList) {
        // The list is emptied first, so repeated imports on the same activity do not add up.
        arrayList.clear();
        try {
            int titleLength = title.length();
            int titlePos = fileContent.indexOf(title);
            while (titlePos>=0) {
                StringBuilder stringBuilder = new StringBuilder();
                // The value starts one character after the title, skipping the line break that
                // follows it, and ends at the next "\n". Example: "Name\nWork\n" with the title at
                // 0 reads from index 5 and gives "Work".
                for (int i  = titleLength + titlePos + 1; i < titleLength+titlePos+100; i++) {
                    if (String.valueOf(fileContent.charAt(i)).endsWith("\n")) {
                        break;
                    } else {
                        stringBuilder.append(fileContent.charAt(i));
                    }
                }
                arrayList.add(stringBuilder.toString());
                // The search resumes one character after the previous match, so every occurrence
                // of the title, including one inside a longer label, produces an entry.
                titlePos = fileContent.indexOf(title, titlePos+1);
            }
        } catch (Exception e) {
            // Called from the loader thread, so the toast is posted to the UI thread
            runOnUiThread(() -> Toast.makeText(this, "Error occurred. The file is corrupted", Toast.LENGTH_SHORT).show());
            Log.e("CoolTag", "add: ", e);
        }
    }

    //EXPORT
    private void exportRecords(boolean showToast) {
        // The Records folder is created if missing. A failed mkdir is only logged and the export
        // job still runs.
        exportDirectory = getExternalFilesDir("Records");
        if (exportDirectory != null && !exportDirectory.exists()) {
            boolean successful = exportDirectory.mkdir();
            if (!successful) {
                Log.e("CoolTag", "Failed to create directory: " + exportDirectory.getAbsolutePath());
            }
        }

        // The job is only queued here, so the "Exported successfully" toast appears before the
        // file has been written.
        new RecordsLoader(this).startTask("export");
        if (showToast) {
            Toast.makeText(this, "Exported successfully", Toast.LENGTH_SHORT).show();
        }
    }

    //AD LOADER
    private void showInterstitialAd() {
        // Skipped when the session is ad-free. Otherwise the ad unit id is built from
        // MainActivity.adPublisherId and a fixed digit string.
        if (!MainActivity.adFreeSession) {
            @SuppressLint("DefaultLocale") StringBuilder last6digits = new StringBuilder("0000000000").reverse();
            String AD_UNIT_ID = "ca-app-pub-" + MainActivity.adPublisherId + "/" + last6digits;
            // The ad is loaded without waiting and shown from this activity as soon as it arrives.
            // A failed load is ignored.
            InterstitialAd.load(this, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    //NOT DOING ANYTHING
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    showAd(interstitialAd);
                }

                public void showAd(InterstitialAd interstitialAd) {
                    interstitialAd.show(RecordsActivity.this);
                }
            });
        }
    }


    /**
     * Both query methods assign the cursor field and return it. The "db" job reads the columns by
     * index, so their order must stay as written: only the third column differs between the two
     * methods.
     */
    private Cursor queryMovingAvgTrips() {
        if (listMode.equals("fullList")) {
            cursor = database.query("GPS", new String[]{"colTripEndTime,colDistance,colMovingAvgSpeed" +
                    ",colTotalTime,colTripName,colTripStartTime"}, null, null, null, null, null);
        } else {
            // The short list shows only rows whose colCategoryName equals "unknown691".
            cursor = database.query("GPS", new String[]{"colTripEndTime,colDistance,colMovingAvgSpeed" +
                            ",colTotalTime,colTripName,colTripStartTime"}, "colCategoryName = ?", new String[]{"unknown691"},
                    null, null, null);
        }
        return cursor;
    }

    private Cursor queryAvgTrips() {
        if (listMode.equals("fullList")) {
            cursor = database.query("GPS", new String[]{"colTripEndTime,colDistance,colAvgSpeed" +
                    ",colTotalTime,colTripName,colTripStartTime"}, null, null, null, null, null);
        } else {
            cursor = database.query("GPS", new String[]{"colTripEndTime,colDistance,colAvgSpeed" +
                            ",colTotalTime,colTripName,colTripStartTime"}, "colCategoryName = ?", new String[]{"unknown691"},
                    null, null, null);
        }
        return cursor;
    }

    private void handleBack() {
        // Checks are cleared on both paths, and the adapter flag is set for the next adapter that
        // is built.
        RecordsAdapter.checkedStates.clear();
        RecordsAdapter.animateEntries = true;
        restoreAdapter = false;
        if (pendingSelectionSetup) { //Uncheck selections and go back to normal
            // Leaving selection mode rebuilds the normal adapter at the saved position, reinflates
            // menu_file, reapplies the empty-list and list-mode visibility, and restores the bar
            // colours.
            pendingSelectionSetup = false;
            restoreAdapter = true;
            tripAdapter = new RecordsAdapter(RecordsActivity.this, tripNames, tripDistances, tripTotalTimes, tripAvgSpeeds);
            tripListView.setAdapter(tripAdapter); //setting default Adapter
            tripListView.setSelectionFromTop(savedScrollPosition, savedListOffset);

            toolbar.getMenu().clear();
            getMenuInflater().inflate(R.menu.menu_file, optionsMenu);
            // tripDistances must be non-null here, which it is once a load has finished before the
            // long click.
            if (tripDistances.length == 0) {
                optionsMenu.findItem(R.id.action_edit_category).setVisible(false);
                optionsMenu.findItem(R.id.action_learn_how_to_use).setVisible(false);
                optionsMenu.findItem(R.id.action_category_records).setVisible(false);
                optionsMenu.findItem(R.id.action_remove_category).setVisible(false);
                optionsMenu.findItem(R.id.action_add_category).setVisible(false);
                optionsMenu.findItem(R.id.export_all_tips).setVisible(false);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (listMode.equals("shortList")) {
                    getSupportActionBar().setTitle(getString(R.string.shortList));
                    optionsMenu.findItem(R.id.action_toggle).setTitle(getString(R.string.allTrips));
                } else {
                    getSupportActionBar().setTitle(getString(R.string.allTrips));
                    optionsMenu.findItem(R.id.action_toggle).setTitle(getString(R.string.shortList));
                    // In the full list, export is offered again, while the short list keeps it
                    // hidden.
                    optionsMenu.findItem(R.id.export_all_tips).setVisible(true);
                }
            }

            getWindow().setStatusBarColor(Color.parseColor("#0d87bc"));
            getWindow().setNavigationBarColor(Color.parseColor("#0d87bc"));
        } else {
            // Reached outside selection mode. The database and the last cursor are closed before
            // the activity finishes.
            database.close();
            cursor.close();
            finish();
            overridePendingTransition(android.R.anim.fade_in, R.anim.anim_slide_out_right);
        }
        // Cleared on both paths, so the static flag never outlives the selection UI.
        isInSelectionMode = false;
    }

    @Override
    protected void onDestroy() {
        // The flag is static, so it is cleared here before the instance goes away.
        isInSelectionMode = false;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen zeroes the stats accumulators. The stats job also zeroes them at its
        // start.
        resetStats();
    }

    // The stats task adds onto these fields, so it zeroes them before each run.
    void resetStats() {
        statsStartIndex =0;
        statsGroupStart = 0;
        statsScanIndex = 0;
        actualTripCount = 0;
        milesDistance = 0;
        metersDistance = 0;
        kilometersDistance = 0;
        sumHours = 0;
        sumMinutes = 0;
        sumSeconds = 0;
    }

    // DetailActivity returns RESULT_OK when it has deleted the last trip of the list it was given
    private void onDetailActivityResult(ActivityResult result) {
        // Any other result code leaves the list untouched, apart from the reload that onRestart
        // performs.
        if (result.getResultCode() == RESULT_OK) {
            showInterstitialAd();
            // recreate rebuilds the list from the table.
            recreate();
        }
    }
}
