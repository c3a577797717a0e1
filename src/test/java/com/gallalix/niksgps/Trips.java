/*
 * Helpers for Robolectric tests: they write trip rows straight into the GPS table through the
 * app's DatabaseHelper and read one column back. They also pump the main looper until asynchronous
 * work meets a condition, send a three-event swipe, and register a maps activity so view intents
 * of a scheme can resolve. Each database helper opens its own connection and closes it before
 * returning.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.dialog.DatabaseHelper;

/** Test helper: trips in the GPS table as MainActivity.saveTripData writes them; swipes; the maps app. */
final class Trips {
    static final String UNCATEGORIZED = "unknown691";

    /** "01/02/2024➠hh:mm:00 AM|PM" for hour 0-23, the format saveTripData stores. */
    static String at(int hour, int minute) {
        // (hour + 11) % 12 + 1 turns 0 into 12, 12 into 12 and 13 into 1, so at(13, 5) gives
        // "01/02/2024➠01:05:00 PM"; the date and the seconds are fixed.
        return String.format("01/02/2024\u27a0%02d:%02d:00 %s", (hour + 11) % 12 + 1, minute, hour < 12 ? "AM" : "PM");
    }

    static void save(String name, String start, String end, String total, String distance, String category) {
        // Only the name, the times, the distance and the category vary; coordinates, moving and
        // idle times and speeds are the same fixed values in every row.
        ContentValues values = new ContentValues();
        values.put("colTripEndTime", end);
        values.put("colTotalTime", total);
        values.put("colTripStartTime", start);
        values.put("colTripName", name);
        values.put("colCategoryName", category);
        values.put("colStartingLatLng", "52.52,13.405");
        values.put("colEndingLatLng", "52.53,13.41");
        values.put("colMovingTime", "0:50:00");
        values.put("colIdleTime", "0:10:00");
        values.put("colDistance", distance);
        values.put("colAvgSpeed", "12.00 km/h");
        values.put("colMovingAvgSpeed", "14.40 km/h");
        values.put("colMaxSpeed", "30.00 km/h");
        values.put("colMaxSpeedOriginal", "30.12 km/h");
        // A new writable connection is opened per insert and closed right after, so no connection
        // stays open between test steps.
        SQLiteDatabase db = db();
        db.insert("GPS", null, values);
        db.close();
    }

    static SQLiteDatabase db() {
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** One column of every row, in insertion order. */
    static List<String> column(String column) {
        List<String> values = new ArrayList<>();
        SQLiteDatabase db = db();
        // Rows are ordered by _id, which rises with each insert, so values come back in the order
        // save wrote them.
        try (Cursor c = db.query("GPS", new String[]{column}, null, null, null, null, "_id")) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        db.close();
        return values;
    }

    /** Runs the main looper (its clock too) until the background jobs have delivered. */
    static void waitFor(BooleanSupplier condition) {
        // At most 300 rounds, each advancing the looper clock 50 ms: about 15 s of looper time and
        // 3 s of wall time before the final check.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep lets worker threads run and post their results; idleFor alone
                // only runs tasks already queued on the main looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so a condition that is never met fails the test
        // here.
        assertTrue(condition.getAsBoolean());
    }

    /** A finger drawn across the view by dx, dy from (500, 500). */
    static void swipe(View view, float dx, float dy) {
        // All three events share down time t and are 20 ms apart; swipe(v, -400, 0) goes from
        // (500, 500) through (300, 500) to (100, 500).
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 500, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 500 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 500 + dy, 0));
    }

    /** Google Maps installed, opening the links of that scheme. */
    static void mapsOpens(String scheme) {
        // Robolectric's package manager knows no activities until they are added, so without this
        // a view intent for the scheme has no activity to resolve to.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents passed to startActivity only match filters that include
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(maps, filter);
    }
}
