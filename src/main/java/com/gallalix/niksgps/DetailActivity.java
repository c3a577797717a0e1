/*
 * Shows one recorded trip from the GPS table at a time and lets the user swipe through a list of
 * trip keys passed in the launching intent, delete the shown trip, share its figures as text, open
 * its start or end point in Google Maps and look up street addresses for those points. Each trip
 * is identified by its colTripEndTime value, position indexes tripDates, and showTrip reloads
 * every field and view from the row for that key. Address lookups run in AddressTask on a
 * background thread and post their result back to the main thread, which writes it to the view and
 * to the row. The database opened in onCreate and the cursor reopened by showTrip stay open until
 * closeAndFinish, which back and up navigation both use; AddressTask checks that the database is
 * still open before writing.
 */
package com.gallalix.niksgps;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dialog.SwipeTouchListener;
import app.dialog.StatusBarColors;
import app.dialog.DatabaseHelper;
import util.NetworkUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the shown trip's raw column values as strings in fields, so the share text and the map
 * launches use whatever showTrip loaded last.
 */
public class DetailActivity extends AppCompatActivity {

    /**
     * Caption views; onCreate underlines each one and sets its text from string resources, and
     * showTrip later switches the avgSpeedLabel text depending on whether the trip has a moving
     * time.
     */
    TextView distanceLabel, avgSpeedLabel, maxSpeedLabel, startTimeLabel, endTimeLabel, totalTimeLabel,
            movingTimeLabel, idleTimeLabel, movingAvgSpeedLabel, maxSpeedOriginalLabel, computedDurationLabel;

    /**
     * Value views filled by showTrip; startAddressView and endAddressView also act as tap targets
     * that start an address lookup for their point.
     */
    TextView distanceValue, avgSpeedValue, maxSpeedValue, startTimeValue, endTimeValue, totalTimeValue, tripNameView,
            movingTimeValue, idleTimeValue, movingAvgSpeedValue, maxSpeedOriginalValue, computedDurationValue,
            startAddressView, endAddressView;

    /**
     * The map buttons become visible only once an address is shown for their point, and moreButton
     * only when the trip has a moving time.
     */
    Button startMapButton, endMapButton, moreButton;

    /**
     * Gap in seconds between the wall-clock span of the trip and its recorded total time; 0 when
     * either time fails to parse.
     */
    long durationSeconds;

    /**
     * Trip keys exactly as passed in the intent; onCreate copies them into the mutable tripDates
     * list.
     */
    String[] dateArray;
    /**
     * Index into tripDates of the trip on screen; swipes and removeCurrentTrip change it, and
     * showTrip and AddressTask read it fresh each time.
     */
    int position;
    /**
     * Mutable list of colTripEndTime keys that swipes move through; removeCurrentTrip removes
     * entries so it stays in step with the table.
     */
    ArrayList tripDates;
    /**
     * Filled by loadTripDates with the keys of the matching rows in the reverse of the query's row
     * order.
     */
    ArrayList tripEndTimes;

    /**
     * Cursor over the current trip's row; showTrip closes the previous one before each new query
     * and closeAndFinish closes the last.
     */
    Cursor cursor;
    DatabaseHelper dbHelper;
    /**
     * Writable handle opened in onCreate and shared with AddressTask, which writes fetched
     * addresses through it.
     */
    SQLiteDatabase database;
    /**
     * startAddress and endAddress hold the stored address text as read by showTrip and are not
     * updated when a lookup finishes, so the share text uses the values from the last showTrip;
     * the LatLng strings are in "lat,lng" form.
     */
    String startAddress, endAddress, startLatLng, endLatLng, categoryName, computedDuration;
    String endTime, distance, avgSpeed, totalTime, maxSpeed, startTime, tripName, movingTime, idleTime, movingAvgSpeed, maxSpeedOriginal;
    /**
     * Parsed from the LatLng strings and read by geocoding, the map intents and the share links; a
     * trip without coordinates leaves the previous trip's values in place.
     */
    double startLat, startLng, endLat, endLng;

    /**
     * Last first-trip or last-trip toast, kept so it can be cancelled before the next one is
     * shown.
     */
    Toast toast;

    /**
     * Set to 1 when a lookup for that point starts on the shown trip and reset to 0 only by a
     * swipe or a delete, so each displayed trip gets at most one lookup per point, including after
     * a failed one.
     */
    int startAddressRequested, endAddressRequested;

    /**
     * One geocoding request per instance: startLookup runs geocode on its own single thread and
     * then posts displayAddress to the main looper. The activity is held through a weak reference
     * so a pending lookup does not keep a closed screen reachable.
     */
    private final static class AddressTask {
        private final WeakReference activityRef;
        private final ExecutorService executor;
        /**
         * Bound to the main looper so that displayAddress may touch views.
         */
        private final Handler handler;
        // end time of the trip on screen when the lookup was asked for
        private final String tripKey;

        /**
         * Captures the key of the trip on screen at the moment of construction; displayAddress
         * later compares it with the then-current trip to decide where the result goes.
         */
        AddressTask(DetailActivity activity) {
            this.activityRef = new WeakReference(activity);
            this.executor = Executors.newSingleThreadExecutor();
            this.handler = new Handler(Looper.getMainLooper());
            this.tripKey = (String) activity.tripDates.get(activity.position);
        }

        // which == 1 looks up the start point, any other value the end point
        private Address geocode(int which) {
            // Runs on the executor thread and reads the coordinates from the activity when it
            // runs, not when the task was created; returns null when the activity is gone, on
            // IOException, or when no result comes back.
            final DetailActivity activity = (DetailActivity) this.activityRef.get();
            if (activity != null) {
                // Results are asked for in Locale.US whatever language the app is set to.
                Geocoder geocoder = new Geocoder(activity, Locale.US);
                List<Address> addressList = null;
                try {
                    if (which == 1) {
                        // maxResults of 1, so only the first match is ever used.
                        addressList = geocoder.getFromLocation(activity.startLat, activity.startLng, 1);
                    } else {
                        addressList = geocoder.getFromLocation(activity.endLat, activity.endLng, 1);
                    }

                } catch (IOException e) {
                    Log.e("CoolTag", "doInBackground: ", e);
                }
                // A null or empty list falls through to null, which displayAddress reports as an
                // error toast.
                if (addressList != null && !addressList.isEmpty()) {
                    return addressList.get(0);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread because views are updated here. The result goes to the view and
         * database column of the point that the lookup was started for (which == 1 is the start).
         */
        private void displayAddress(final Address address, final int which) {
            final DetailActivity activity = (DetailActivity) this.activityRef.get();
            // Nothing is left to show or save once the screen is gone or has closed its database.
            if (activity == null || !activity.database.isOpen()) return;
            if (address == null) {
                Toast toast = Toast.makeText(activity, "Error in fetching address", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                StringBuilder addressBuilder = new StringBuilder();
                // Joins every address line from index 0 to getMaxAddressLineIndex with no
                // separator between them; with no lines the loop does not run and the text becomes
                // empty, so the view shows "(  )".
                for (int index = 0; index <= address.getMaxAddressLineIndex(); index++) {
                    addressBuilder.append(address.getAddressLine(index));
                    addressBuilder.append("");
                }
                // Splits on commas, keeping each part's leading space, and rejoins them. For parts
                // "P", " Q", " R", " S": i=0 adds "P, ", i=1 adds " Q, ", i=2 adds " R,\n", i=3 is
                // last and adds " S", giving "P,  Q,  R,\n S".
                String[] addressParts = addressBuilder.toString().split(",");
                // line break after every third address part
                StringBuilder addressDisplayBuilder = new StringBuilder();
                for (int i = 0; i < addressParts.length; i++) {
                    // The last part never gets a trailing separator; otherwise indexes 0 and 1 of
                    // each group of three get ", " and index 2 gets ",\n".
                    if (i + 1 == addressParts.length) {
                        addressDisplayBuilder.append(addressParts[i]);
                    } else if (i % 3 == 0 || i % 3 == 1) {
                        addressDisplayBuilder.append(addressParts[i]);
                        addressDisplayBuilder.append(", ");
                    } else {
                        addressDisplayBuilder.append(addressParts[i]);
                        addressDisplayBuilder.append(",\n");
                    }
                }
                // Once another trip is shown, the address is only saved on the one it was asked for.
                if (!tripKey.equals(activity.tripDates.get(activity.position))) {
                    // Writes only to the row of tripKey and leaves the views alone, since they now
                    // show a different trip.
                    ContentValues values = new ContentValues();
                    values.put(which == 1 ? "colStartingAddress" : "colEndingAddress", addressDisplayBuilder.toString());
                    activity.database.update("GPS", values, "colTripEndTime = ?", new String[]{tripKey});
                    return;
                }
                // which == 1 is the start point. The styling here replaces the larger framed
                // "click for address" prompt look set by showTrip, and the map button appears
                // because coordinates and an address now exist.
                if (which == 1) {
                    activity.startAddressView.setTextColor(Color.parseColor("#FF0B1181"));
                    activity.startAddressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    activity.startAddressView.setBackgroundColor(Color.TRANSPARENT);
                    activity.startAddressView.setText("( " + addressDisplayBuilder + " )");
                    activity.startMapButton.setVisibility(View.VISIBLE);

                    ContentValues values = new ContentValues();
                    values.put("colStartingAddress", addressDisplayBuilder.toString());
                    // The key is re-read from the current position, which at this point equals
                    // tripKey because of the check above.
                    activity.database.update("GPS", values, "colTripEndTime = ?", new String[]{(String) activity.tripDates.get(activity.position)});

                    Toast toast = Toast.makeText(activity, activity.getString(R.string.startLocationAddress), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 450);
                    toast.show();
                } else {
                    activity.endAddressView.setTextColor(Color.parseColor("#FF0B1181"));
                    activity.endAddressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    activity.endAddressView.setBackgroundColor(Color.TRANSPARENT);
                    activity.endAddressView.setText("( " + addressDisplayBuilder + " )");
                    activity.endMapButton.setVisibility(View.VISIBLE);

                    ContentValues values = new ContentValues();
                    values.put("colEndingAddress", addressDisplayBuilder.toString());
                    activity.database.update("GPS", values, "colTripEndTime = ?", new String[]{(String) activity.tripDates.get(activity.position)});

                    Toast toast = Toast.makeText(activity, activity.getString(R.string.endLocationAddress), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        }

        /**
         * Each instance serves one call: shutdown right after execute lets the queued lookup
         * finish but rejects any later execute, so calling startLookup twice on the same instance
         * throws RejectedExecutionException.
         */
        public void startLookup(int which) {
            executor.execute(() -> {
                final Address address = geocode(which);
                // The result is posted even when null, so a failed lookup still reaches
                // displayAddress and shows its error toast.
                handler.post(() -> displayAddress(address, which));
            });
            executor.shutdown();
        }
    }

    /**
     * fetchingStartAddress tells which point was asked for last. dontAskAgain mirrors the checkbox
     * in the delete dialog.
     */
    private boolean fetchingStartAddress, dontAskAgain;

    /**
     * Deletes the shown trip from the table and the key list, then shows the previous trip if
     * there is one, else the trip that moved into the freed index, else closes the screen. For
     * [a,b,c] at position 2, deleting c leaves [a,b] and shows b at position 1; at position 0,
     * deleting a leaves [b,c] and shows b at position 0.
     */
    private void removeCurrentTrip() {
        // The row and the list entry are removed together so tripDates keeps matching the table.
        database.delete("GPS", "colTripEndTime = ?", new String[]{(String) tripDates.get(position)});
        tripDates.remove(position);
        ScrollView scrollView = findViewById(R.id.scrollView);
        try {
            // Used as a probe: at position 0 this is get(-1), which throws and sends control to
            // the next branch.
            tripDates.get(position - 1);
            --position;
            scrollView.setTranslationX(-1200);
            endAddressRequested = 0;
            startAddressRequested = 0;
            scrollView.animate().setDuration(500).translationX(0);
            showTrip();
        } catch (Exception e1) {
            try {
                // After the removal the following trip has shifted into this index, so the same
                // position shows it; this throws when the deleted trip was the last one in the
                // list.
                tripDates.get(position);
                scrollView.setTranslationX(1200);
                endAddressRequested = 0;
                startAddressRequested = 0;
                scrollView.animate().setDuration(500).translationX(0);
                showTrip();
            } catch (Exception e2) {
                // The list is now empty; RESULT_OK is handed back to the launching screen before
                // this one closes.
                setResult(RESULT_OK);
                Toast.makeText(DetailActivity.this, getString(R.string.noTripsMsgOnDelete), Toast.LENGTH_SHORT).show();
                closeAndFinish();
            }
        }
    }

    /**
     * Closes the cursor and database before finishing, so a lookup that completes afterwards sees
     * a closed database in displayAddress and does nothing. Needs a non-null cursor, which holds
     * once showTrip has run.
     */
    private void closeAndFinish() {
        cursor.close();
        database.close();
        finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.activity_close_scale);
    }

    /**
     * Loads the row for tripDates[position] into the fields and refreshes every view, including
     * which optional rows are visible, and re-attaches the address tap listeners. Swipes, deletes
     * and onCreate all show a trip this way.
     */
    private void showTrip() {

        if (cursor != null) cursor.close();
        // The projection is one comma-joined string; the column positions 0 (_id) through 15
        // (colMaxSpeedOriginal) are what the getString indexes below rely on.
        cursor = database.query("GPS", new String[]{"_id,colTripEndTime,colDistance,colAvgSpeed,colTotalTime,colMaxSpeed,colTripStartTime,colTripName,colStartingLatLng,colEndingLatLng,colStartingAddress,colEndingAddress,colMovingTime,colIdleTime,colMovingAvgSpeed,colMaxSpeedOriginal"},
                "colTripEndTime = ?", new String[]{(String) tripDates.get(position)}, null, null, null);

        // When several rows share the key the last one wins; when none matches, the fields keep
        // the previous trip's values.
        while (cursor.moveToNext()) {
            endTime = cursor.getString(1);
            distance = cursor.getString(2);
            avgSpeed = cursor.getString(3);
            totalTime = cursor.getString(4);
            maxSpeed = cursor.getString(5);
            startTime = cursor.getString(6);
            tripName = cursor.getString(7);
            startLatLng = cursor.getString(8);
            endLatLng = cursor.getString(9);
            startAddress = cursor.getString(10);
            endAddress = cursor.getString(11);
            movingTime = cursor.getString(12);
            idleTime = cursor.getString(13);
            movingAvgSpeed = cursor.getString(14);
            maxSpeedOriginal = cursor.getString(15);
        }

        DateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy\u27a0hh:mm:ss a", Locale.US);
        if (!startTime.contains("\u27a0")) {
            try {
                startTime = simpleDateFormat.format(new Date(Long.parseLong(startTime)));
            } catch (Exception e) {
                Log.e("CoolTag", "showData2: ", e);
            }
        }

        if (!endTime.contains("\u27a0")) {
            try {
                endTime = simpleDateFormat.format(new Date(Long.parseLong(endTime)));
            } catch (Exception e) {
                Log.e("CoolTag", "showData2: ", e);
            }
        }

        endTimeValue.setText(endTime);
        distanceValue.setText(distance);
        avgSpeedValue.setText(avgSpeed);
        totalTimeValue.setText(totalTime);
        maxSpeedValue.setText(" " + maxSpeed + " ");
        startTimeValue.setText(startTime);
        movingTimeValue.setText(movingTime);
        idleTimeValue.setText(idleTime);
        // A moving average speed longer than 10 characters is shown as "-".
        if (movingAvgSpeed.length() <= 10) movingAvgSpeedValue.setText(movingAvgSpeed);
        else movingAvgSpeedValue.setText("-");
        // An empty maxSpeedOriginal hides its row on screen, although the share text still
        // includes the field.
        if (maxSpeedOriginal.isEmpty()) {
            maxSpeedOriginalLabel.setVisibility(View.GONE);
            maxSpeedOriginalValue.setVisibility(View.GONE);
        } else {
            maxSpeedOriginalLabel.setVisibility(View.VISIBLE);
            maxSpeedOriginalValue.setVisibility(View.VISIBLE);
            maxSpeedOriginalValue.setText(maxSpeedOriginal);
        }

        // A parse failure leaves null here, which keeps durationSeconds at 0 below.
        Date parsedStartTime = null;
        try {
            parsedStartTime = simpleDateFormat.parse(startTime);
        } catch (ParseException e) {
            Log.e("CoolTag", "showData2: ", e);
        }

        Date parsedEndTime = null;
        try {
            parsedEndTime = simpleDateFormat.parse(endTime);
        } catch (ParseException e) {
            Log.e("CoolTag", "showData2: ", e);
        }

        // totalTime must have three colon-separated numeric parts; "1:02:03" gives 3600 + 120 + 3
        // = 3723 seconds. Fewer parts or non-digits throw here, with no catch in this method.
        String[] timeParts = totalTime.split(":");
        long totalSeconds = Integer.parseInt(timeParts[0]) * 3600L + Integer.parseInt(timeParts[1]) * 60L + Integer.parseInt(timeParts[2]);

        // time between start and end that the recorded total time does not cover
        durationSeconds = 0;
        if (parsedStartTime != null & parsedEndTime != null) {
            // Start 10:00:00 AM and end 11:30:00 AM span 5400 s; with totalTime "1:00:00" (3600 s)
            // this gives 1800.
            durationSeconds = (parsedEndTime.getTime() - parsedStartTime.getTime()) / 1000 - totalSeconds;

        }

        // 1800 s formats as "0:30:00" and 3723 s as "1:02:03"; hours are not padded.
        computedDuration = String.format(Locale.US, "%d:%02d:%02d", durationSeconds / 3600, (durationSeconds % 3600) / 60, (durationSeconds % 60));
        // An empty moving time hides the moving, idle and moving-average rows plus moreButton, and
        // the overall average is then labelled as the plain average speed.
        if (movingTime.isEmpty()) {
            movingTimeLabel.setVisibility(View.GONE);
            movingTimeValue.setVisibility(View.GONE);
            idleTimeLabel.setVisibility(View.GONE);
            idleTimeValue.setVisibility(View.GONE);
            movingAvgSpeedLabel.setVisibility(View.GONE);
            movingAvgSpeedValue.setVisibility(View.GONE);
            moreButton.setVisibility(View.GONE);
            avgSpeedLabel.setText(getString(R.string.avgSpeed));
        } else {
            movingTimeLabel.setVisibility(View.VISIBLE);
            movingTimeValue.setVisibility(View.VISIBLE);
            idleTimeLabel.setVisibility(View.VISIBLE);
            idleTimeValue.setVisibility(View.VISIBLE);
            movingAvgSpeedLabel.setVisibility(View.VISIBLE);
            movingAvgSpeedValue.setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            avgSpeedLabel.setText(getString(R.string.avgSpeedOverAllTime));
        }
        // Values of 0 or 1 second, including the 0 left by a time that failed to parse, hide the
        // row; the share text uses the same threshold to choose its variant.
        if (durationSeconds <= 1) {
            computedDurationValue.setVisibility(View.GONE);
            computedDurationLabel.setVisibility(View.GONE);
        } else {
            computedDurationValue.setVisibility(View.VISIBLE);
            computedDurationLabel.setVisibility(View.VISIBLE);
            computedDurationValue.setText(computedDuration);
        }

        if (tripName.isEmpty()) {
            tripNameView.setVisibility(View.GONE);
        } else {
            tripNameView.setVisibility(View.VISIBLE);
            tripNameView.setText(" " + tripName + " ");
        }

        try {
            // Start coordinates are parsed inside a try, so malformed text is only logged and
            // startLat/startLng keep their earlier values.
            if (startLatLng.isEmpty()) {
                startAddressView.setVisibility(View.GONE);
                startMapButton.setVisibility(View.GONE);
            } else {
                String[] splitLatLng = startLatLng.split(",");
                startLat = Double.parseDouble(splitLatLng[0]);
                startLng = Double.parseDouble(splitLatLng[1]);
            }
        } catch (Exception e) {
            Log.e("CoolTag", "showData2: ", e);
        }

        if (endLatLng.isEmpty()) {
            endAddressView.setVisibility(View.GONE);
            endMapButton.setVisibility(View.GONE);
        } else {
            String[] splitLatLng = endLatLng.split(",");
            endLat = Double.parseDouble(splitLatLng[0]);
            endLng = Double.parseDouble(splitLatLng[1]);
        }

        // A stored address is shown only when it is real text, not null, empty or the "Click for
        // address" placeholder, and only when the trip has start coordinates; otherwise the framed
        // prompt invites a tap.
        if (startAddress != null && !startAddress.isEmpty() && !startAddress.equals("Click for address")) {
            if (!startLatLng.isEmpty()) {
                startAddressView.setVisibility(View.VISIBLE);
                startAddressView.setText("( " + startAddress + " )");
                startMapButton.setVisibility(View.VISIBLE);
                startAddressView.setTextColor(Color.parseColor("#FF0B1181"));
                startAddressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                startAddressView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            startMapButton.setVisibility(View.GONE);
            startAddressView.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
            startAddressView.setText(getString(R.string.clickForAddress));
            startAddressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        if (endAddress != null && !endAddress.isEmpty() && !endAddress.equals("Click for address")) {
            if (!endLatLng.isEmpty()) {
                endAddressView.setVisibility(View.VISIBLE);
                endAddressView.setText("( " + endAddress + " )");
                endMapButton.setVisibility(View.VISIBLE);
                endAddressView.setTextColor(Color.parseColor("#FF0B1181"));
                endAddressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                endAddressView.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            endMapButton.setVisibility(View.GONE);
            endAddressView.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
            endAddressView.setText(getString(R.string.clickForAddress));
            endAddressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        if (startAddress == null) {
            startAddressView.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
            startAddressView.setText(getString(R.string.clickForAddress));
            startAddressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        if (endAddress == null) {
            endAddressView.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
            endAddressView.setText(getString(R.string.clickForAddress));
            endAddressView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        // The listeners are replaced on every showTrip, and each tap builds a new AddressTask,
        // which captures the key of the trip shown at tap time.
        startAddressView.setOnClickListener(v -> {
            if (!NetworkUtils.isNetworkAvailable(DetailActivity.this)) {
                Toast.makeText(DetailActivity.this, getString(R.string.networkNotAvailable), Toast.LENGTH_SHORT).show();
            } else {
                // While the flag is 1 further taps are ignored, so at most one lookup per point
                // runs for each displayed trip.
                if (startAddressRequested == 0) {
                    startAddressRequested = 1;
                    fetchingStartAddress = true;
                    new AddressTask(DetailActivity.this).startLookup(1);
                }
            }
        });

        endAddressView.setOnClickListener(view -> {
            if (!NetworkUtils.isNetworkAvailable(DetailActivity.this)) {
                Toast.makeText(DetailActivity.this, getString(R.string.networkNotAvailable), Toast.LENGTH_SHORT).show();
            } else {
                if (endAddressRequested == 0) {
                    endAddressRequested = 1;
                    fetchingStartAddress = false;
                    // Any value other than 1 selects the end point in AddressTask.
                    new AddressTask(DetailActivity.this).startLookup(2);
                }
            }
        });
    }


    /**
     * Builds tripEndTimes from the table: every trip for the sentinel category, otherwise only
     * trips whose colCategoryName matches.
     */
    private void loadTripDates() {
        Cursor c;

        if (categoryName.equals("NoCategoryAsWeCameFromRecordsActivity")) {
            tripEndTimes = new ArrayList<>();
            c = database.query("GPS", new String[]{"colTripEndTime"}, null, null, null, null, null);
            // Walks from the last row back to the first. At least one matching row is needed,
            // because on an empty cursor moveToLast fails and getString then throws.
            c.moveToLast();
            tripEndTimes.add(c.getString(0));
            while (c.moveToPrevious()) {
                tripEndTimes.add(c.getString(0));
            }
        } else {
            tripEndTimes = new ArrayList<>();
            c = database.query("GPS", new String[]{"colTripEndTime"}, "colCategoryName = ?", new String[]{categoryName}, null, null, null);
            c.moveToLast();
            tripEndTimes.add(c.getString(0));
            while (c.moveToPrevious()) {
                tripEndTimes.add(c.getString(0));
            }
        }

        c.close();
    }


    /**
     * Opens the end point in Google Maps as a labelled geo: query built from endLat and endLng.
     */
    public void endAddress(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + endLat + "," + endLng + "?q=" + endLat + "," + endLng + "(" + getString(R.string.endLocationIntent) + ")"));
            // Pinned to the Google Maps package; when no installed activity resolves the intent a
            // toast is shown instead of a launch.
            intent.setPackage("com.google.android.apps.maps");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                Toast.makeText(DetailActivity.this, getString(R.string.openingMap), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(DetailActivity.this, getString(R.string.googleMapsRequired), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(DetailActivity.this, "Error in launching Google maps", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Applies the saved language, builds the toolbar and views, opens the database, reads the trip
     * keys, position and category from the intent and shows the first trip.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language preference falls back to "en"; it is applied before setContentView so that
        // the inflated layout and later getString calls use it.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences", Context.MODE_PRIVATE);
        String language = sharedPreferences.getString("listPrefLanguage", "en");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocales(new LocaleList(locale));
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Keeps the screen on and lets the window show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_detail);

        Toolbar toolbar = findViewById(R.id.dTb);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#0d87bc")));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.tripDetail));
            toolbar.setTitleTextColor(Color.parseColor("#ffffff"));
        }

        StatusBarColors.setBarColorFromHex(getWindow(), "#0d87bc");

        startTimeLabel = findViewById(R.id.startTimeLabel);
        totalTimeLabel = findViewById(R.id.totalTimeLabel);
        endTimeLabel = findViewById(R.id.endTimeLabel);
        distanceLabel = findViewById(R.id.distanceLabel);
        avgSpeedLabel = findViewById(R.id.avgSpeedLabel);
        maxSpeedLabel = findViewById(R.id.maxSpeedLabel);
        movingTimeLabel = findViewById(R.id.movingTimeLabel);
        idleTimeLabel = findViewById(R.id.idleTimeLabel);
        movingAvgSpeedLabel = findViewById(R.id.movingAvgSpeedLabel);
        computedDurationLabel = findViewById(R.id.computedDurationLabel);
        maxSpeedOriginalLabel = findViewById(R.id.maxSpeedOriginalLabel);

        startTimeLabel.setPaintFlags(startTimeLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        totalTimeLabel.setPaintFlags(totalTimeLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        endTimeLabel.setPaintFlags(endTimeLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        distanceLabel.setPaintFlags(distanceLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        avgSpeedLabel.setPaintFlags(avgSpeedLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        maxSpeedLabel.setPaintFlags(maxSpeedLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        movingTimeLabel.setPaintFlags(movingTimeLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        idleTimeLabel.setPaintFlags(idleTimeLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        movingAvgSpeedLabel.setPaintFlags(movingAvgSpeedLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        computedDurationLabel.setPaintFlags(computedDurationLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        maxSpeedOriginalLabel.setPaintFlags(maxSpeedOriginalLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        startTimeLabel.setText(getString(R.string.startTIme));
        totalTimeLabel.setText(getString(R.string.totalTime));
        endTimeLabel.setText(getString(R.string.endTIme));
        distanceLabel.setText(getString(R.string.distance));
        avgSpeedLabel.setText(getString(R.string.avgSpeedOverAllTime));
        maxSpeedLabel.setText(getString(R.string.maxSpeed));
        movingTimeLabel.setText(getString(R.string.movingTime));
        idleTimeLabel.setText(getString(R.string.idleTime));
        movingAvgSpeedLabel.setText(getString(R.string.movingAvgSpeed));
        computedDurationLabel.setText(getString(R.string.computedDuration));
        maxSpeedOriginalLabel.setText(getString(R.string.maxSpeedOriginal));

        endTimeValue = findViewById(R.id.endTimeValue);
        distanceValue = findViewById(R.id.distanceValue);
        movingTimeValue = findViewById(R.id.movingTimeValue);
        idleTimeValue = findViewById(R.id.idleTimeValue);
        movingAvgSpeedValue = findViewById(R.id.movingAvgSpeedValue);
        computedDurationValue = findViewById(R.id.computedDurationValue);
        avgSpeedValue = findViewById(R.id.avgSpeedValue);
        totalTimeValue = findViewById(R.id.totalTimeValue);
        maxSpeedValue = findViewById(R.id.maxSpeedValue);
        maxSpeedOriginalValue = findViewById(R.id.maxSpeedOriginalValue);
        startTimeValue = findViewById(R.id.startTimeValue);
        tripNameView = findViewById(R.id.tripNameView);
        startAddressView = findViewById(R.id.startAddressView);
        endAddressView = findViewById(R.id.endAddressView);
        startMapButton = findViewById(R.id.startMapButton);
        endMapButton = findViewById(R.id.endMapButton);
        moreButton = findViewById(R.id.moreButton);

        // Scales the button down while pressed; returning false lets normal click handling run
        // afterwards.
        moreButton.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                moreButton.setScaleX(0.9f);
                moreButton.setScaleY(0.9f);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                moreButton.setScaleX(1.0f);
                moreButton.setScaleY(1.0f);
            }
            return false;
        });

        startMapButton.setOnLongClickListener(view -> {
            Toast.makeText(DetailActivity.this, getString(R.string.tapForMaxMap), Toast.LENGTH_SHORT).show();
            return true;
        });

        endMapButton.setOnLongClickListener(view -> {
            Toast.makeText(DetailActivity.this, getString(R.string.tapForMaxMap), Toast.LENGTH_SHORT).show();
            return true;
        });

        // Only on a fresh start, not on recreation, tripNameView is animated back to a Y
        // translation of 0 after 250 ms.
        if (savedInstanceState == null) {
            new Handler().postDelayed(() -> {
                tripNameView.animate()
                        .setInterpolator(AnimationUtils.loadInterpolator(DetailActivity.this, android.R.anim.overshoot_interpolator))
                        .setDuration(500).translationY(0);
            }, 250);
        }

        // Opened before showTrip needs it and kept open until closeAndFinish.
        dbHelper = new DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        if (getIntent().getExtras() != null) {
            dateArray = (String[]) getIntent().getExtras().get("DATE_AR_com.gallalix.niksgps");
            // showTrip below needs tripDates, so the intent must carry the key array.
            if (dateArray != null) tripDates = new ArrayList<>(Arrays.asList(dateArray));
            // Falls back to 6 when the intent has no position.
            position = getIntent().getIntExtra("DATE_POSITION_com.gallalix.niksgps", 6);
            categoryName = (String) getIntent().getExtras().get("DetailActivityCategoryName");
            loadTripDates();
        }

        showTrip();

        // Back goes through closeAndFinish so the cursor and database are closed and the close
        // animation plays.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                closeAndFinish();
            }
        });
    }

    /**
     * Hides the delete action while the static RecordsActivity.isInSelectionMode flag is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dmenu, menu);
        if (RecordsActivity.isInSelectionMode) {

            menu.findItem(R.id.detail_delete).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles up navigation, sharing the trip as plain text and deleting it, with or without a
     * confirmation dialog.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            closeAndFinish();

            return true;
        } else if (id == R.id.information) {

            // %f with Locale.US writes six decimals with a dot separator, giving links such as
            // "loc:12.500000,3.250000".
            String startMapLink = "http://maps.google.com/maps?q=loc:" + String.format(Locale.US, "%f,%f",
                    startLat, startLng);
            String endMapLink = "http://maps.google.com/maps?q=loc:" + String.format(Locale.US, "%f,%f",
                    endLat, endLng);
            String singleLineBreakLong = "\u25cf\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25cf";

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);

            // Four share layouts: the addresses appear only when both loaded addresses are
            // non-null, and the computed duration line only when durationSeconds is above 1.
            if (startAddress == null || endAddress == null) {
                if (durationSeconds <= 1) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.startTIme) + "\n" + startTime
                            + "\n" + startMapLink + "\n" + singleLineBreakLong + "\n" + getString(R.string.endTIme) + "\n" + endTime
                            + "\n" + endMapLink + "\n" + singleLineBreakLong + "\n" + getString(R.string.totalTime) + "\n" + totalTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.movingTime) + "\n" + movingTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.idleTime) + "\n" + idleTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.distance) + "\n" + distance
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.movingAvgSpeed) + "\n" + movingAvgSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.avgSpeedOverAllTime) + "\n" + avgSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.maxSpeed) + "\n" + maxSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.maxSpeedOriginal) + "\n" + maxSpeedOriginal);
                } else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.startTIme) + "\n" + startTime
                            + "\n" + startMapLink + "\n" + singleLineBreakLong + "\n" + getString(R.string.endTIme) + "\n" + endTime
                            + "\n" + endMapLink + "\n" + singleLineBreakLong + "\n" + getString(R.string.totalTime) + "\n" + totalTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.movingTime) + "\n" + movingTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.idleTime) + "\n" + idleTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.computedDuration) + "\n" + computedDuration
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.distance) + "\n" + distance
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.movingAvgSpeed) + "\n" + movingAvgSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.avgSpeedOverAllTime) + "\n" + avgSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.maxSpeed) + "\n" + maxSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.maxSpeedOriginal) + "\n" + maxSpeedOriginal);
                }

            } else {

                if (durationSeconds <= 1) {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.startTIme) + "\n" + startTime
                            + "\n\n( " + startAddress + " )\n" + startMapLink + "\n" + singleLineBreakLong + "\n" + getString(R.string.endTIme) + "\n" + endTime
                            + "\n\n( " + endAddress + " )\n" + endMapLink + "\n" + singleLineBreakLong + "\n" + getString(R.string.totalTime) + "\n" + totalTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.movingTime) + "\n" + movingTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.idleTime) + "\n" + idleTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.distance) + "\n" + distance
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.movingAvgSpeed) + "\n" + movingAvgSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.avgSpeedOverAllTime) + "\n" + avgSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.maxSpeed) + "\n" + maxSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.maxSpeedOriginal) + "\n" + maxSpeedOriginal);
                } else {
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.startTIme) + "\n" + startTime
                            + "\n\n( " + startAddress + " )\n" + startMapLink + "\n" + singleLineBreakLong + "\n" + getString(R.string.endTIme) + "\n" + endTime
                            + "\n\n( " + endAddress + " )\n" + endMapLink + "\n" + singleLineBreakLong + "\n" + getString(R.string.totalTime) + "\n" + totalTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.movingTime) + "\n" + movingTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.idleTime) + "\n" + idleTime
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.computedDuration) + "\n" + computedDuration
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.distance) + "\n" + distance
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.movingAvgSpeed) + "\n" + movingAvgSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.avgSpeedOverAllTime) + "\n" + avgSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.maxSpeed) + "\n" + maxSpeed
                            + "\n" + singleLineBreakLong + "\n" + getString(R.string.maxSpeedOriginal) + "\n" + maxSpeedOriginal);
                }
            }

            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.shareInfo)));
        } else if (id == R.id.detail_delete) {
            // Once key_isDeleteAllowed2 is true in the file_category preferences, deletes happen
            // without a confirmation.
            SharedPreferences sharedPreferences = getSharedPreferences("file_category", Context.MODE_PRIVATE);
            boolean isDeleteAllowed = sharedPreferences.getBoolean("key_isDeleteAllowed2", false);
            if (isDeleteAllowed) {
                removeCurrentTrip();
            } else {
                RelativeLayout layout = new RelativeLayout(DetailActivity.this);
                RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                checkBoxParams.setMargins(20, 10, 0, 0);
                CheckBox checkBox = new CheckBox(DetailActivity.this);
                checkBox.setText(getString(R.string.dontAskAgainCheckBox));
                checkBox.setLayoutParams(checkBoxParams);
                // The checkbox state goes into a field that the Delete button reads when pressed.
                checkBox.setOnCheckedChangeListener((compoundButton, b) -> DetailActivity.this.dontAskAgain = b);
                layout.addView(checkBox);

                AlertDialog dialog = new AlertDialog.Builder(DetailActivity.this)
                        .setMessage(getString(R.string.deleteTrip))
                        .setView(layout)
                        .setPositiveButton(getString(R.string.delete), (dialogInterface, i) -> {
                            // The preference is written only when deletion is confirmed with the
                            // box ticked; Cancel leaves it unchanged.
                            if (dontAskAgain) {
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putBoolean("key_isDeleteAllowed2", true);
                                editor.apply();
                            }
                            removeCurrentTrip();
                        }).setNegativeButton(getString(R.string.cancel), null).show();

                if (dialog.getWindow() != null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0F84B7")));
            }
        }

        // Share and delete also fall through to the superclass; only up navigation returns early.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Attaches the swipe handler each time the screen becomes visible, replacing the previous one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        final ScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(new SwipeTouchListener(DetailActivity.this) {

            @Override
            public void onSwipeLeft() {
                // Swiping left moves to the next index; the content is placed 1200 px to the right
                // and animated back to 0 so it slides in, and both address flags are reset so the
                // new trip can be looked up.
                if (position + 1 < tripDates.size()) {
                    position++;
                    scrollView.setTranslationX(1200);
                    endAddressRequested = 0;
                    startAddressRequested = 0;
                    scrollView.animate().setDuration(500).translationX(0);
                    showTrip();
                } else {
                    // The previous toast is cancelled so repeated swipes at an end do not queue
                    // messages.
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(DetailActivity.this, getString(R.string.lastTrip), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }

            @Override
            public void onSwipeRight() {
                // Swiping right moves to the previous index, sliding the content in from the left.
                if (position > 0) {
                    scrollView.setTranslationX(-1200);
                    endAddressRequested = 0;
                    startAddressRequested = 0;
                    scrollView.animate().setDuration(500).translationX(0);
                    position--;
                    showTrip();
                } else {
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(DetailActivity.this, getString(R.string.firstTrip), Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }


    /**
     * Shows a fixed explanatory dialog about the time figures, tinted like the delete dialog.
     */
    public void showMore(View view) {
        AlertDialog dialog = new AlertDialog.Builder(DetailActivity.this)
                .setTitle(getString(R.string.info))
                .setMessage(getString(R.string.moreTimeInfo))
                .setPositiveButton(getString(R.string.ok), null)
                .show();
        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FF0F84B7")));
    }

    /**
     * Opens the start point in Google Maps, the same way endAddress does for the end point.
     */
    public void startAddress(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + startLat + "," + startLng + "?q=" + startLat + "," + startLng + "(" + getString(R.string.startLocationIntent) + ")"));
            intent.setPackage("com.google.android.apps.maps");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
                Toast.makeText(DetailActivity.this, getString(R.string.openingMap), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(DetailActivity.this, getString(R.string.googleMapsRequired), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(DetailActivity.this, "Error in launching Google maps", Toast.LENGTH_SHORT).show();
        }
    }
}
