package com.gallalix.niksgps;

import android.content.Intent;
import android.location.GnssStatus;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.snackbar.Snackbar;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import utils.GpsUtils;

public class MainActivity extends AppCompatActivity {

    TextView timerView, averageSpeedView, distanceLabel, headingLabel, countdownView,
            compassHeadingView, compassDirectionView;
    AutoResizeTextView avgBigText, autoSizeSpeedText;
    Button buttonReset;
    Handler handler;
    boolean hasLocation, timerClicked, isRunning, countdownRunning, countdownRunning2,
            isTappingDisabled, averageChecked, mirrored;
    int displayIndex, hours, minutes, savedSecond, lastTextIndex, savedRestTime;
    double currentSpeed, latitude, longitude, averageSpeed, deltaValue;
    String currentTime, lastTimeStamp, timeText, movingAvgText, avgSpeed, speedUnit2,
            movingTimeText, idleTimeText, startLatLng;
    long differenceInTime, movingTime, clockMode, idleTime, totalSavedTime;
    int speedUnit, unitMode;
    boolean flipOrientation;
    ArrayList arrayList;
    Snackbar gpsSnackbar;
    Bundle savedBundle;

    public static boolean trackingActive, appInForeground, odometerReset;
    
    GnssStatus.Callback gnssStatusListener;
    int updateIntervalMs = 5000;

    // Orientation & Auto mode defaults
    int orientationMode = -1;
    String defaultHeading = "0\u00b0 N";
    boolean autoMode = false;

    // Refreshes the timer, clock and trip displays once a second.
    public void startClock() {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (trackingActive) {

                    // differenceInTime still holds the previous tick's value here, so this logs
                    // the display mode once, on the tick after elapsed time reaches exactly 30 s.
                    // If that second is skipped, nothing is logged.
                    if (differenceInTime == 30) {

                        logButtonEvent(timerView.getId(), switch (displayIndex) {

                            case 0 -> "Large";
                            case 1 -> "Larger";
                            case 2 -> "Largest_1";
                            case 3 -> "Largest_2";
                            case 4 -> "Mirrored";
                            case 5 -> "Mirrored_1";
                            case 6 -> "Mirrored_2";
                            default -> "Home";
                        });
                    }

                    // Now is formatted and parsed back with the same pattern as lastTimeStamp, so
                    // both Dates have whole-second resolution and the difference is exact seconds.
                    String currentTime1 = new SimpleDateFormat("MM/dd/yyyy\u27a0hh:mm:ss a", Locale.US).format(new Date());

                    SimpleDateFormat Simp = new SimpleDateFormat("MM/dd/yyyy\u27a0hh:mm:ss a", Locale.US);

                    Date startTime = null;
                    Date endTime = null;

                    try {

                        if (lastTimeStamp != null) {
                            startTime = Simp.parse(lastTimeStamp);
                        }

                    } catch (ParseException e) {

                        Toast.makeText(MainActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        Log.e("CoolTag", "run: ", e);
                    }
                    try {
                        endTime = Simp.parse(currentTime1);
                    } catch (ParseException e) {

                        Toast.makeText(MainActivity.this, getString(R.string.error), Toast.LENGTH_SHORT).show();
                        Log.e("CoolTag", "run: ", e);
                    }

                    // If lastTimeStamp is null or either parse failed, differenceInTime keeps its
                    // previous value.
                    if (startTime != null && endTime != null) {
                        long difference = endTime.getTime() - startTime.getTime();
                        // Elapsed time is the seconds since lastTimeStamp plus time banked before
                        // a pause. For example, 10:00:00 to 10:01:30 with 60 s banked gives 150.
                        differenceInTime = (difference / 1000) + totalSavedTime;
                    }

                    // For example, 3725 s splits into 1 h, 2 min, 5 s and shows as "1:02:05".
                    hours = (int) (differenceInTime / 3600);
                    minutes = (int) (differenceInTime % 3600 / 60);
                    savedSecond = (int) (differenceInTime % 60);

                    timeText = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, savedSecond);

                    // Even clockMode shows the stopwatch and odd shows the time of day. A negative
                    // odd value gives -1 and falls to the error toast.
                    switch ((int) (clockMode % 2)) {
                        default -> Toast.makeText(MainActivity.this, "Error in showing timer", Toast.LENGTH_SHORT).show();
                        case 0 -> {

                            currentTime = timeText;
                            timerView.setText(currentTime);

                            switch (lastTextIndex) {

                                case 0 -> {

                                    headingLabel.setText(getString(R.string.stopwatchLabel));
                                    avgBigText.setTextSize(100);
                                    avgBigText.setText("-");
                                    avgBigText.setText(currentTime);

                                }
                                case 1 -> {

                                    headingLabel.setText(getString(R.string.localTimeLabel));
                                    avgBigText.setTextSize(100);
                                    avgBigText.setText("-");
                                    avgBigText.setText(defaultHeading);

                                }
                            }
                        }
                        case 1 -> {
                            DateFormat df = new SimpleDateFormat("hh:mm a", Locale.US);
                            currentTime = df.format(new Date());

                            switch (lastTextIndex) {
                                case 0 -> {
                                    headingLabel.setText(getString(R.string.timeOfDayLabel));
                                    avgBigText.setTextSize(100);
                                    avgBigText.setText("-");
                                    avgBigText.setText(currentTime);
                                }
                                case 1 -> {
                                    headingLabel.setText(getString(R.string.localTimeLabel));
                                    avgBigText.setTextSize(100);
                                    avgBigText.setText("-");
                                    avgBigText.setText(defaultHeading);

                                }
                            }

                            timerView.setText(currentTime);
                        }
                    }

                    if (currentTime != null) {
                        compassHeadingView.setText("  |  " + currentTime + " ");
                    } else {
                        compassHeadingView.setText("");
                    }

                    // Averages longer than five characters are not shown, and the previous text
                    // stays.
                    if (averageChecked && movingAvgText != null && movingAvgText.length() <= 5) {
                        compassDirectionView.setText(getString(R.string.averageBigText) + movingAvgText + speedUnit2);
                    } else if (!averageChecked) {
                        if (avgSpeed != null && avgSpeed.length() <= 5) {
                            compassDirectionView.setText(getString(R.string.averageBigText) + avgSpeed + speedUnit2);
                        }
                    }

                    // && binds tighter than ||, so this is mode 3, or mode 1 when not flipped.
                    if (orientationMode == 3 || orientationMode == 1 && !flipOrientation) {
                        if (mirrored) {
                            compassHeadingView.setScaleX(-1);
                            compassDirectionView.setScaleX(-1);
                            averageSpeedView.setScaleX(-1);
                        }
                    }

                    int movingHours = (int) (movingTime / 3600);
                    int movingMinutes = (int) (movingTime % 3600 / 60);
                    int movingSeconds = (int) (movingTime % 60);

                    movingTimeText = String.format(Locale.US, "%d:%02d:%02d", movingHours, movingMinutes, movingSeconds);

                    // Idle time can go negative if moving time exceeds elapsed time. The checks
                    // below then blank both lines.
                    idleTime = differenceInTime - movingTime;
                    int idleHours = (int) (idleTime / 3600);
                    int idleMinutes = (int) (idleTime % 3600 / 60);
                    int idleSeconds = (int) (idleTime % 60);

                    idleTimeText = String.format(Locale.US, "%d:%02d:%02d", idleHours, idleMinutes, idleSeconds);

                    if (unitMode == 0) {

                        if (differenceInTime >= movingTime) {
                            distanceLabel.setText(getString(R.string.time_spent_moving) + " = " + movingTimeText);
                        } else {
                            distanceLabel.setText("");
                        }
                        if (idleTime > 0) {
                            countdownView.setText(getString(R.string.time_spent_idle) + " = " + idleTimeText);
                        } else {
                            countdownView.setText("");
                        }

                    } else {
                        distanceLabel.setText("");
                        countdownView.setText("");
                    }

                    if (countdownRunning2 && countdownRunning) {

                        String finalTime = "0:00:00";
                        double time;

                        if (speedUnit == 1) {
                            // Metres to miles, divided by m/s converted to mph, gives hours, then
                            // seconds. For example, 16090 m at 4.46 m/s is about 10 mi at 10 mph,
                            // which is about 3600 s or "1:00:00". A zero average speed gives
                            // infinity, which takes the 12:00:00+ branch.
                            time = (deltaValue / 1609 / (averageSpeed * 2.24)) * 3600;
                            // 43200 s is 12 hours. Longer estimates are not formatted.
                            if (time <= 43200) {
                                finalTime = String.format(Locale.US, "%d:%02d:%02d", (int) (time / 3600),
                                        (int) (time % 3600 / 60), (int) (time % 60));
                            }
                        } else if (speedUnit == 2) {
                            // Same estimate in kilometres and km/h.
                            time = (deltaValue / 1000 / (averageSpeed * 3.6)) * 3600;
                            if (time <= 43200) {
                                finalTime = String.format(Locale.US, "%d:%02d:%02d", (int) (time / 3600),
                                        (int) (time % 3600 / 60), (int) (time % 60));
                            }
                        } else {
                            // Any other unit forces the 12-hours-plus display.
                            time = 43201;
                        }

                        if (lastTextIndex == 0) {

                            if (time > 43200) {
                                headingLabel.setText(getString(R.string.ztimeEstimatedMessage));
                                avgBigText.setTextSize(100);
                                avgBigText.setText("12:00:00 + ");
                            } else if (time <= 0) {

                                headingLabel.setText(getString(R.string.stopwatchLabel));
                                avgBigText.setTextSize(100);
                                avgBigText.setText("-");
                                avgBigText.setText(timeText);

                            } else {

                                headingLabel.setText(getString(R.string.ztimeEstimatedMessage));
                                avgBigText.setTextSize(100);
                                avgBigText.setText("-");
                                avgBigText.setText(finalTime);

                            }

                        } else {

                            headingLabel.setText(getString(R.string.localTimeLabel));
                            avgBigText.setTextSize(100);
                            avgBigText.setText("-");
                            avgBigText.setText(defaultHeading);

                        }

                    }

                    if (startLatLng == null) {
                        // The start point is recorded only once, and only after both coordinates
                        // are non-zero.
                        if (latitude != 0.0 && longitude != 0.0) {
                            startLatLng = latitude + "," + longitude;
                        }
                    }

                    if (!odometerReset) {
                        // The int cast treats any speed below 1 as stopped. Each stopped tick adds
                        // one to savedRestTime, capped at 25. Any faster tick resets the count
                        // below.
                        if ((int) currentSpeed == 0) {
                            if (savedRestTime < 25) {
                                savedRestTime++;
                            }

                            // Auto reset needs 25 consecutive stopped seconds, more than 150 s of
                            // elapsed trip time, and the app in the foreground.
                            if (autoMode && savedRestTime == 25 && differenceInTime > 5 * 30 && appInForeground) {

                                // The mirrored orientation modes never auto-reset the odometer.
                                if (orientationMode == 3 || orientationMode == 1 && !flipOrientation) {
                                } else {

                                    // Setting the flag stops this block from running again until
                                    // it is cleared elsewhere.
                                    odometerReset = true;
                                    noOpHook();

                                }

                            }
                        } else {
                            savedRestTime = 0;
                        }
                    }
                } else {
                    // While not tracking, the elapsed total is banked so a resumed run adds to it.
                    totalSavedTime = differenceInTime;
                }
                // The runnable reposts itself, so each call to startClock starts another
                // independent one-second loop.
                handler.postDelayed(this, 1000);
            }
        });

    }

    int requestCode;

    public void location(View view) {

        logButtonEvent(buttonReset.getId(), "Location_Button");
        // The button shrinks and drops by 100 px over 400 ms. The delayed block restores it once
        // that animation ends.
        buttonReset.animate().setDuration(400);
        buttonReset.animate().translationYBy(100);
        buttonReset.animate().scaleXBy(-0.5f);
        buttonReset.animate().scaleYBy(-0.5f);
        MainActivity activity = MainActivity.this;
        new Handler().postDelayed(() -> {
            buttonReset.animate().translationY(0);
            buttonReset.animate().scaleX(1.0f);
            buttonReset.animate().scaleY(1.0f);
        }, 400);

        if (GpsUtils.isGpsEnabled(this)) {

            // A latitude of exactly 0.0 is treated as no fix yet.
            if (latitude != 0.0) {
                new GeocodeTask(this).start();

            } else {
                Toast.makeText(this, getString(R.string.notify_no_location) + " \"" + getString(R.string.lock) + "\"", Toast.LENGTH_SHORT).show();

            }

        } else {

            Toast toast = Toast.makeText(activity, getString(R.string.enable_gps_first), Toast.LENGTH_SHORT);
            // 17 is Gravity.CENTER, which centres the toast on screen.
            toast.setGravity(17, 0, 0);
            toast.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode1, int resultCode, Intent data) {
        super.onActivityResult(requestCode1, resultCode, data);
        // requestCode is a field that stays 0 unless assigned.
        if (requestCode1 == requestCode) {
            // -1 is RESULT_OK. Any other result, including cancel, shows the GPS snackbar.
            if (resultCode != -1)
                showGpsSnackbar();
        }
    }
}
