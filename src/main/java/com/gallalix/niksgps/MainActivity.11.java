package com.gallalix.niksgps;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.dialog.o_2;
import java.util.Locale;

/**
 * Screen for live speed readings. The three static flags outlive this instance and can be read
 * while no activity exists. onDestroy clears trackingActive.
 */
public class MainActivity extends AppCompatActivity {

    public static boolean trackingActive = false;
    public static boolean appInForeground = false;
    public static boolean appExiting = false;
    private T1.c_2 billingHelper;
    y1.o_2 productDetails;

    AutoResizeTextView bigSpeedView, distanceView, countLeftView;
    TextView countdownView, averageSpeedView, altitudeLabel, avgSpeedLabel2;
    TextView compassHeadingView, compassDirectionView;

    SharedPreferences prefs;
    Vibrator vibrator;
    Toast lockToast;
    MediaPlayer mediaPlayer;
    Snackbar snackbar;
    Handler handler;
    o_2 databaseHelper;
    SQLiteDatabase database;
    Button buttonCancel, buttonStart, minSpeedButton, maxSpeedButton, startButton, retrieveButton;
    Bundle savedState2;
    Menu optionsMenu;
    MenuItem countdownItem, secondaryMenuItem;
    private NotificationManager notificationManager;
    ServiceConnection serviceConnection;
    Intent serviceIntent;
    AdLoader adHelper;

    boolean hasSpeedControls, dndActivated, isDndAsked, isPlaying, isMediaPaused, showToolbarReadings, dndAllowed, countdownRunning2, isDisplayLocked, isServiceBound;
    double maxSpeed2, totalAvgSpeed, latitude, longitude;
    int textColor, backColor, buttonColor, speedUnit, densityDpi;
    String layoutName;
    private Typeface typeface;
    int updateIntervalMs = 5000;
    private final e.c_2 settingsLauncher;
    int lastIndex = -1;

    boolean keepRunning = true;
    /**
     * Countdown target. Values entered in the countdown dialog are stored in metres. Stopping the
     * countdown puts back this initial value.
     */
    double countdownDistance = 100;
    double averageSpeed2, deltaValue;
    boolean countdownRunning, locationReady, countdownReached, gpsEnabled;
    int connectedFlag;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_home, menu);

        Drawable icon = menu.findItem(R.id.id_settings).getIcon();
        icon.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);

        // The settings item's view exists only after the menu is laid out, so the lookup is posted
        // to run later. It can still be null, and then the long-press exit is not installed.
        new Handler().post(() -> {
            View view = MainActivity.this.findViewById(R.id.id_settings);
            if (view != null) {//app is not fully loaded
                view.setOnLongClickListener(v -> {
                    // A long press on settings closes the screen for good. keepRunning and
                    // appExiting are set before finish() so other code can tell this exit from a
                    // plain destroy.
                    keepRunning = false;
                    appExiting = true;
                    MainActivity.this.finish();
                    return true;
                });
            }
        });

        MenuItem dndItem = menu.findItem(R.id.id_dnd);
        // The title follows the system's real Do Not Disturb state, not the stored preference. Any
        // filter other than ALL (priority, alarms or none) counts as on.
        int currentFilter = notificationManager.getCurrentInterruptionFilter();

        if (currentFilter == NotificationManager.INTERRUPTION_FILTER_ALL) { //DND is currently off
            dndActivated = false;
            dndItem.setTitle(getString(R.string.dnd_activate));
        } else { //DND is currently On
            dndActivated = true;
            dndItem.setTitle(getString(R.string.dnd_deactivate));
        }

        //Always change the speed fonts in landscape view
        if (layoutName.equals("landscapeLayout")) {
            bigSpeedView.setTypeface(typeface);
            countLeftView.setTypeface(typeface);
            distanceView.setTypeface(typeface);
        }

        MenuItem lockItem = menu.findItem(R.id.id_lock);
        MenuItem playPause = menu.findItem(R.id.id_playPause);
        MenuItem saveItem = menu.findItem(R.id.id_save);
        // Both items start hidden and are shown only when speed controls exist.
        playPause.setVisible(false);
        saveItem.setVisible(false);
        // The isPlaying block below runs after this one and sets the icon and title again, so
        // isPlaying decides what is finally shown.
        if (isMediaPaused){
            playPause.setIcon(android.R.drawable.ic_media_play).setTitle(getString(R.string.play));
        } else {
            playPause.setIcon(android.R.drawable.ic_media_pause).setTitle(getString(R.string.pause));
        }

        if (hasSpeedControls) {
            playPause.setVisible(true);
            saveItem.setVisible(true);
            new Handler().post(() -> {
                View view = MainActivity.this.findViewById(R.id.id_save);
                if (view != null) {//app is not fully loaded
                    view.setOnLongClickListener(v -> {
                        saveTrip(false, true);
                        return true;
                    });
                }
            });
        } else {
            playPause.setVisible(false);
            saveItem.setVisible(false);
        }

        if (isPlaying) {
            playPause.setIcon(android.R.drawable.ic_media_play).setTitle(getString(R.string.play));
            playPause.getIcon().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
            buttonCancel.setText(getString(R.string.ready));
            buttonCancel.setBackgroundColor(Color.GREEN);
            buttonCancel.setTextColor(Color.BLACK);
        } else {
            playPause.setIcon(android.R.drawable.ic_media_pause).setTitle(getString(R.string.pause));
            playPause.getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
            buttonCancel.setText(getString(R.string.stop));
            buttonCancel.setBackgroundColor(buttonColor);
            buttonCancel.setTextColor(textColor);
        }


        if (showToolbarReadings) {
            menu.findItem(R.id.item1).setVisible(true).setActionView(compassHeadingView);
            menu.findItem(R.id.item2).setVisible(true).setActionView(compassDirectionView);
            menu.findItem(R.id.item3).setVisible(true).setActionView(averageSpeedView);
        }

        lockItem.getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        saveItem.getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        // These two items are cached for the countdown handlers. They are set only after the menu
        // is created, and those handlers use them without a null check.
        countdownItem = menu.findItem(R.id.id_countdown);
        secondaryMenuItem = menu.findItem(R.id.id_stopCountdown);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        FirebaseCrashlytics.getInstance().log("Start_of_onDestroy");
        // Cleanup runs after super.onDestroy(), so every field used below must still be set. A
        // null databaseHelper, database, handler or vibrator throws here.
        super.onDestroy();
        trackingActive = false;
        SettingsActivity.settingsChanged = false;
        databaseHelper.close();
        database.close();
        // Pending callbacks are cleared before the delayed stop below is posted, so the stop
        // survives this clear.
        handler.removeCallbacksAndMessages(null);
        vibrator.cancel();
        stopSound();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (isServiceBound) {
            unbindService(serviceConnection);
            isServiceBound = false;
        }
        // Changing the interruption filter without policy access throws SecurityException, so the
        // filter is reset only when access is granted.
        if (!dndAllowed && notificationManager.isNotificationPolicyAccessGranted()) {
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
        }

        // Waits one second before stopping the service. If a new instance comes to the foreground
        // in that time, appInForeground keeps the service running.
        handler.postDelayed(() -> {
            if (!appInForeground && DummyService.running) {
                FirebaseCrashlytics.getInstance().log("stopping_dummy_service_onDestroy");
                stopService(serviceIntent);
            }
        }, 1000);
        FirebaseCrashlytics.getInstance().log("End_of_onDestroy");
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.id_settings) {
            openSettings();
        } else if (id == R.id.id_save) {
            logButtonEvent(optionsMenu.findItem(R.id.id_save).getItemId(), "Save_Icon");
            save(startButton);
        }else if (id == R.id.id_save2) {
            save(startButton);
        }else if (id == R.id.id_playPause) {
            logButtonEvent(13, "Pause");
            stopButton(buttonCancel);
        }else if (id == R.id.id_addMode) {
            retrieve(retrieveButton);
        }else if (id == R.id.id_shareCurrentLocation) {
            logButtonEvent(3, "ShareLocation");
            // Sharing needs a speed unit other than 0 and connectedFlag 1. connectedFlag 0 gives a
            // GPS message, and any other case gives the speed-unit message.
            if (speedUnit != 0 && connectedFlag == 1) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Locale.US keeps a dot as the decimal mark, for example "48.858370,2.294481". A
                // comma locale would write "48,858370", which adds commas to the link's coordinate
                // pair.
                String location = String.format(Locale.US, "%f,%f", latitude, longitude);
                String shareBody = "I am using \"GPS Speedometer: Speed Tracker\" app" +
                        " and this is my current location. Open this link using Google Maps" + "\n\n" +
                        "http://maps.google.com/maps?q=loc:" + location + "\n\n" +
                        "You can also download the app from the Play Store:" + " \n" + "https://play.google.com/store/apps/details?id=com.gallalix.niksgps";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Send Via"));
            } else if (connectedFlag == 0) {
                if (gpsEnabled) {
                    if (layoutName.equals("portraitLayout")) {
                        // Toasts here appear only in the portrait layout. Other layouts give no
                        // feedback.
                        Toast.makeText(this, getString(R.string.gps_single) + getString(R.string.wait_shareLoc), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (layoutName.equals("portraitLayout")) {
                        Toast.makeText(this, getString(R.string.gps_enable), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (layoutName.equals("portraitLayout")) {
                    Toast.makeText(this, getString(R.string.toast_not_allowed_speed_unit) + " \"" + getString(R.string.title_speed_limits) + "\"", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.id_setMinSpeed) {
            setMinSpeed(minSpeedButton);
        } else if (id == R.id.id_setMaxSpeed) {
            setMaxSpeed(maxSpeedButton);
        } else if (id == R.id.id_inaccurateLocation) {
            logButtonEvent(optionsMenu.findItem(R.id.id_inaccurateLocation).getItemId(), "Accuracy_Rate");
            AlertDialog locationDialog = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.inaccurate_location))
                    .setMessage(getString(R.string.inaccurate_location_message))
                    .setIcon(android.R.drawable.ic_menu_mylocation)
                    .setPositiveButton(getString(android.R.string.ok), (dialog, which) -> dialog.dismiss()).show();
            styleDialog(locationDialog);
        } else if (id == R.id.id_incorrectReadings) {
            logButtonEvent(optionsMenu.findItem(R.id.id_incorrectReadings).getItemId(), "Incorrect_Readings");
            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.give_feedback_same_location)).setMessage(getString(R.string.give_feedback_text))
                    .setPositiveButton(R.string.give_feedback, (dialog, which) -> sendFeedback(getString(R.string.give_feedback_same_location), "Please tell us how can we help you.", "Readings"))
                    .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel())
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            styleDialog(alertDialog);
        } else if (id == R.id.id_densityDpi) {
            logButtonEvent(12, "Resize_Window");
            SharedPreferences.Editor editor = getSharedPreferences("file_speed", MODE_PRIVATE).edit();
            LinearLayout layoutView = new LinearLayout(this);
            layoutView.setOrientation(LinearLayout.HORIZONTAL);
            layoutView.setGravity(Gravity.CENTER_HORIZONTAL);
            final EditText widthText = new EditText(this);
            widthText.requestFocus();
            widthText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            widthText.setInputType(InputType.TYPE_CLASS_NUMBER);
            TextView textView = new TextView(this);
            textView.setText("X");
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setLayoutParams(new ViewGroup.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT));
            final EditText heightText = new EditText(this);
            heightText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
            heightText.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The hint follows densityDpi in steps of 200. For example, 420 gives "600" and 640
            // gives "800".
            if (densityDpi < 200) {
                widthText.setHint("200");
                heightText.setHint("200");
            } else if (densityDpi < 400) {
                widthText.setHint("400");
                heightText.setHint("400");
            } else if (densityDpi < 600) {
                widthText.setHint("600");
                heightText.setHint("600");
            } else {
                widthText.setHint("800");
                heightText.setHint("800");
            }
            layoutView.addView(widthText);
            layoutView.addView(textView);
            layoutView.addView(heightText);
            AlertDialog willDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.width_height)).setView(layoutView)
                    .setPositiveButton(getString(R.string.done), (dialog, which) -> {
                        // If parsing fails, the value not yet parsed stays 0. Either way this
                        // leads to the "less than 150" toast after the "Invalid input" toast.
                        int width = 0;
                        int height = 0;
                        try {
                            width = Integer.parseInt(widthText.getText().toString());
                            height = Integer.parseInt(heightText.getText().toString());
                        } catch (Exception e) {
                            Log.e("CoolTag", "onOptionsItemSelected: ", e);
                            Toast.makeText(MainActivity.this, "Invalid input received", Toast.LENGTH_SHORT).show();
                        }
                        // Both sides must be at least 150. Number input has no sign, and the
                        // length limits of 4 and 5 digits keep parseInt from overflowing. The
                        // values go to the "file_speed" preferences file.
                        if (width > 149 && height > 149) {
                            editor.putInt("key_width", width);
                            editor.putInt("key_height", height);
                            editor.apply();
                            Toast.makeText(MainActivity.this, getString(R.string.done), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this, "Width and height can't be less than 150", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss()).show();
            styleDialog(willDialog);
        } else if (id == R.id.id_calculator) {
            logButtonEvent(1, "Calculator");
            CalculatorDialog calculatorDialog = new CalculatorDialog(this);
            // The mask drops alpha and keeps only RGB. For example, 0xFF000000 becomes "#000000",
            // so any black background, whatever its alpha, gets the dark grey instead.
            String hexColor = String.format("#%06X", (0xFFFFFF & backColor));

            if (hexColor.equals("#000000")) {
                calculatorDialog.setColors(Color.parseColor("#F7373535"), buttonColor, textColor);
            } else {
                calculatorDialog.setColors(backColor, buttonColor, textColor);
            }

            Window window = calculatorDialog.getWindow();
            if (window != null) {
                // The animation is set before show() so the opening uses it.
                window.getAttributes().windowAnimations = R.style.DialogAnimation;
                calculatorDialog.show();
                // The size is applied after show() so the dialog's own layout does not replace the
                // full width. If getWindow() is null, the dialog is never shown.
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
            }
        } else if (id == R.id.id_lock) {
            logButtonEvent(optionsMenu.findItem(R.id.id_lock).getItemId(), "Lock");
            // The last lock toast is cancelled so quick taps don't queue toasts.
            if (lockToast != null) {
                lockToast.cancel();
            }
            if (!isDisplayLocked) {
                isDisplayLocked = true;
                int rotation;
                WindowManager windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
                // Without a display, rotation falls back to 0, which locks portrait.
                Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
                if (display != null) {
                    rotation = display.getRotation();
                } else {
                    rotation = 0;
                }

                // Each rotation maps to its fixed orientation, so the screen stays as it is: 90
                // gives landscape and 270 gives reverse landscape. There is no default, so an
                // unknown value leaves the orientation unlocked while the menu shows it locked.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_90:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;

                }

                optionsMenu.findItem(R.id.id_lock).setIcon(R.drawable.lock_icon).setTitle(getString(R.string.open));
                lockToast = Toast.makeText(this, getString(R.string.open), Toast.LENGTH_SHORT);
                lockToast.setGravity(Gravity.TOP | Gravity.END, 0, 120);
                lockToast.show();
            } else {
                isDisplayLocked = false;
                // Unlocking allows all four orientations, including reverse portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                optionsMenu.findItem(R.id.id_lock).setIcon(R.drawable.unlock_icon).setTitle(getString(R.string.close));
                lockToast = Toast.makeText(this, getString(R.string.close), Toast.LENGTH_SHORT);
                lockToast.setGravity(Gravity.TOP | Gravity.END, 0, 120);
                lockToast.show();
            }
            optionsMenu.findItem(R.id.id_lock).getIcon().setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        } else if (id == R.id.id_dnd) {
            logButtonEvent(optionsMenu.findItem(R.id.id_dnd).getItemId(), "DND");
            if (notificationManager == null) {
                return false;
            }

            // DND is turned off only when it is marked active and access is still granted. If
            // access was revoked, the turn-on path below runs instead.
            if (dndActivated && notificationManager.isNotificationPolicyAccessGranted()) {
                dndActivated = false;
                prefs.edit().putBoolean("key_isDndActivated", false).apply();
                optionsMenu.findItem(R.id.id_dnd).setTitle(getString(R.string.dnd_activate));
                notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL);
            } else {
                isDndAsked = prefs.getBoolean("key_isDndAsked", false);
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                // The first time, an explanation dialog comes before the policy access settings.
                // This code does not write key_isDndAsked.
                if (!isDndAsked) {
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.dnd_activate))
                            .setMessage(getString(R.string.dnd_request))
                            .setPositiveButton(getString(R.string.allow), (dialog1, which) -> {
                                Toast.makeText(MainActivity.this, getString(R.string.dnd_onetime_request), Toast.LENGTH_LONG).show();
                                settingsLauncher.a(intent);
                            })
                            .setNegativeButton(getString(R.string.cancel), null).show();
                    styleDialog(dialog);
                } else {
                    if (notificationManager.isNotificationPolicyAccessGranted()) {
                        dndActivated = true;
                        prefs.edit().putBoolean("key_isDndActivated", true).apply();
                        optionsMenu.findItem(R.id.id_dnd).setTitle(getString(R.string.dnd_deactivate));
                        // FILTER_NONE silences every interruption, alarms included.
                        notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE);
                    } else {
                        Toast.makeText(MainActivity.this, getString(R.string.dnd_onetime_request), Toast.LENGTH_LONG).show();
                        settingsLauncher.a(intent);
                    }
                }
            }
        } else if (id == R.id.id_countdown) {
            logButtonEvent(15, "Start_Countdown");
            if (speedUnit != 0 && connectedFlag == 1) {
                // A distance entered earlier is reused without asking again until the countdown is
                // stopped.
                if (countdownRunning2) {
                    // Distance already entered, no need to enter values again
                    countdownRunning = true;
                    setLayoutState(0);
                } else {
                    final EditText distanceText = new EditText(this);
                    distanceText.requestFocus();
                    // The phone keypad allows characters such as '+', '#' and '*'. These make
                    // parseDouble throw, and the catch below shows "invalid input".
                    distanceText.setInputType(InputType.TYPE_CLASS_PHONE);
                    distanceText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
                    AlertDialog.Builder distanceDialog = new AlertDialog.Builder(MainActivity.this);
                    if (speedUnit == 1) {
                        distanceDialog.setMessage(getString(R.string.enter_distance));
                        distanceText.setHint("100 miles");
                    } else if (speedUnit == 2) {
                        distanceDialog.setMessage(getString(R.string.enter_distance));
                        distanceText.setHint("100 km");
                    } else {
                        // Only speedUnit 1 and 2 support a countdown. Other units stop here before
                        // the dialog is built.
                        Toast.makeText(this, "This feature is only available in MPH and km/h option", Toast.LENGTH_SHORT).show();
                        return true;
                    }

                    distanceDialog.setView(distanceText);
                    distanceDialog.setPositiveButton(getString(R.string.done), (dialog, which) -> {
                        try {
                            // Zero and negative distances are rejected. NaN also fails this test.
                            if (Double.parseDouble(distanceText.getText().toString()) > 0) {
                                if (speedUnit == 1) {
                                    // Stored in metres at 1609 per mile, so 100 miles becomes
                                    // 160900. Kilometres use 1000, so 100 km becomes 100000.
                                    countdownDistance = Double.parseDouble(distanceText.getText().toString()) * 1609;
                                } else if (speedUnit == 2) {
                                    countdownDistance = Double.parseDouble(distanceText.getText().toString()) * 1000;
                                }
                                // Both flags are set only after a valid distance, so a failed
                                // entry leaves any current countdown state as it was.
                                countdownRunning2 = true;
                                countdownRunning = true;
                                setLayoutState(0);
                                countdownItem.setTitle(getString(R.string.id_start_feature));
                                secondaryMenuItem.setVisible(true);
                            } else {
                                Toast.makeText(this, getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(this, getString(R.string.invalid_input), Toast.LENGTH_SHORT).show();
                        }
                    });
                    distanceDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
                    AlertDialog dialog = distanceDialog.show();
                    styleDialog(dialog);
                }
            } else if (connectedFlag == 0) {
                if (gpsEnabled) {
                    if (layoutName.equals("portraitLayout")) {
                        Toast.makeText(MainActivity.this, getString(R.string.gps_single) + getString(R.string.wait_shareLoc), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (layoutName.equals("portraitLayout")) {
                        Toast.makeText(this, getString(R.string.gps_enable), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(MainActivity.this, getString(R.string.toast_not_allowed_speed_unit) + " \"" + getString(R.string.title_speed_limits) + "\"", Toast.LENGTH_SHORT).show();
            }


        } else if (id == R.id.id_stopCountdown) {
            logButtonEvent(16, "Stop_Countdown");
            // Clears every countdown value, so the next start asks for a distance again.
            countdownRunning2 = false;
            countdownRunning = false;
            countdownReached = false;
            averageSpeed2 = 0;
            deltaValue = 0;
            countdownDistance = 100;
            altitudeLabel.setText(getString(R.string.altitude));
            secondaryMenuItem.setVisible(false);
            countdownItem.setTitle(getString(R.string.id_stop_feature));
        } else if (id == R.id.id_video_ads_get_premium) {
            logButtonEvent(58, "Video_Ads_Menu");
            View view = View.inflate(this, R.layout.show_video_ad_dialog, null);
            AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).show();
            styleDialog(alertDialog);
            final Button watchVideoButton = view.findViewById(R.id.dialog_watch_video_dialog_button_watch);
            watchVideoButton.setOnClickListener(view1 -> {
                // The dialog is closed before the purchase flow starts, and also when
                // billingHelper is null and only the error toast shows.
                alertDialog.dismiss();
                if (billingHelper != null) {
                    billingHelper.c(MainActivity.this, productDetails);
                } else {
                    Toast.makeText(MainActivity.this, "Error occurred. Please try again later", Toast.LENGTH_LONG).show();
                }
            });
            final Button cancelButton = view.findViewById(R.id.dialog_watch_video_dialog_button_cancel);
            cancelButton.setOnClickListener(view12 -> alertDialog.dismiss());
            adHelper.bind(watchVideoButton).bind(cancelButton);
        }
        // Every handled item, including DND when access is missing, still goes through super. Only
        // a null notificationManager returns false.
        return super.onOptionsItemSelected(item);
    }
}
