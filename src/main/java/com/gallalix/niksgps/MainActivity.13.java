package com.gallalix.niksgps;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {
    // UI Components
    Button startButton, buttonStart, buttonCancel;
    Button minSpeedButton, maxSpeedButton;
    TextView countdownView, errorLabel;
    AutoResizeTextView distanceView;
    Menu optionsMenu;
    Snackbar snackbar;

    // Data & Preferences
    SharedPreferences prefs;
    SharedPreferences prefsColors;
    private V2.b_2 adsHelper;
    SQLiteDatabase database;

    // Tracking mesaures
    String distanceText;
    String avgSpeed, movingAvgText;
    /**
     * Starts as "0 " with a trailing space because save appends the speed unit directly after it.
     */
    String maxSpeedText2 = "0 ";
    String timeText;
    String movingTimeText,idleTimeText;
    // Trip metadata
    String tripName, startTime, endTime, startLatLng, endLatLng, speedUnit2, distanceUnit;

    // Location tracking
    boolean isMediaPaused;
    /**
     * Acts as the pause switch: 0 while tracking runs and 1 while paused, as set in stopButton.
     */
    int elapsedSeconds;
    boolean hasLocation;
    boolean locationReady;

    // GPS
    double latitude, longitude, maxSpeed;

    // Speed limits
    String maxSpeedText = "5000";
    String lowerLimitText = "0";
    /**
     * Static, so it is shared by every instance of this activity. It is flipped together with
     * isMediaPaused on pause and resume.
     */
    public static boolean trackingActive;

    int unitMode, textColor, buttonColor;

    // Session tracking
    String lastTimestamp;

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
                // A name like "from.to ..." containing "p09" inserts one trip per number in that range
                if (input.getText().toString().contains("p09")) {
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
                        contentValues.put("colTripEndTime", i + "");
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
        Animation myAnim2 = AnimationUtils.loadAnimation(this, R.anim.bounce);
        DampedOscillatorInterpolator interpolator2 = new DampedOscillatorInterpolator(0.2, 20.0);
        myAnim2.setInterpolator(interpolator2);
        maxSpeedButton.startAnimation(myAnim2);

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
        Animation myAnim2 = AnimationUtils.loadAnimation(this, R.anim.bounce);
        DampedOscillatorInterpolator interpolator2 = new DampedOscillatorInterpolator(0.2, 20.0);
        myAnim2.setInterpolator(interpolator2);
        minSpeedButton.startAnimation(myAnim2);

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
        Animation myAnim2 = AnimationUtils.loadAnimation(this, R.anim.bounce);
        DampedOscillatorInterpolator interpolator2 = new DampedOscillatorInterpolator(0.3, 20.0);
        myAnim2.setInterpolator(interpolator2);
        buttonCancel.startAnimation(myAnim2); //implements the bouncing effect
        if (elapsedSeconds == 0) { //if tracking was running
            isMediaPaused = true;       //sets isMediaPaused to true
            trackingActive = false;
            vibrateShort();
            elapsedSeconds = 1; //sets count to 1 which is the stopping parameter for tracking
            optionsMenu.findItem(R.id.pause)
                    .setIcon(android.R.drawable.ic_media_play)
                    .setTitle(R.string.resumeMenu);

            optionsMenu.findItem(R.id.pause).getIcon().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);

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
            optionsMenu.findItem(R.id.pause)
                    .setIcon(android.R.drawable.ic_media_pause)
                    .setTitle(R.string.pause);
            optionsMenu.findItem(R.id.pause).getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            buttonCancel.setText(getString(R.string.stop));  //change the button text to stop
            buttonCancel.setBackgroundColor(buttonColor);
            buttonCancel.setTextColor(textColor);
        }
        logButtonEvent(buttonCancel.getId(), "STOP_Button");
    }

    public void observeResults() {
        adsHelper.a().h(info -> onInfoLoaded(this, (V2.a_2) info));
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
