package com.gallalix.niksgps;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    // App state variables
    boolean locationReady = false;
    int unitMode, layoutMode, textColor, buttonColor;
    boolean averageChecked, fixedOrientation;
    int gpsStatus, orientationCode;
    int intervalMillis = 5000;
    // When positive, the speed is shown in large digits
    int bigDigitsMode = -1;
    String speedUnit2;
    String distanceText, decimalText2 = "0.00", speedText, maxSpeedText2 = "0 ";
    String distanceUnit;
    boolean isPaused;

    // Speed and distance
    double currentSpeed, maxSpeed, movingAvgSpeed, totalAvgSpeed;
    double remainingDistance, maxSpeed2;
    double deltaValue = 0;
    boolean isRunning = false;
    boolean countdownRunning = false;
    boolean countdownRunning2;

    // Time tracking
    public static boolean trackingActive;
    long differenceInTime, movingTime;


    // UI components
    AutoResizeTextView mainSpeedView, bigSpeedView,autoSizeSpeedText;
    AutoResizeTextView avgBigText, countLeftView, distanceView;
    TextView avgSpeedLabel2, altitudeLabel, avgLabel, maxSpeedLabel, cellLabel;
    RelativeLayout mainLayout;
    Button retrieveButton;

    // Strings
    String avgSpeed, movingAvgText;
    String altitudeText;

    // Layout control
    String layoutName;
    Bundle savedState, savedState2;

    private AppUpdateManager adsHelper;

    private void showUpdatePrompt() {
        Snackbar snackbar = Snackbar.make(mainLayout, getString(R.string.update_ready), Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.parseColor("#FF5142FF"));
        snackbar.setActionTextColor(Color.parseColor("#FFFF22"));
        // The VIEW action reuses the retrieve handler, passing retrieveButton as its view.
        snackbar.setAction("VIEW", v -> MainActivity.this.retrieve(retrieveButton));
        snackbar.show();
    }
    // Prompt user to turn on GPS via a Snackbar
    final void showGpsSnackbar() {
        // Any failure while building or styling the bar is only logged; the screen carries on
        // without the prompt.
        try {
            // This will display a notification to suggest that the GPS needs to be turned on for apps to work
            Snackbar snackbar = Snackbar.make(mainLayout, getString(R.string.gps_message), Snackbar.LENGTH_INDEFINITE);
            // This is the Snackbar's own action button, styled here before setAction gives it a
            // label.
            @SuppressLint("RestrictedApi") Button turnOn = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
            turnOn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            // "textColor" makes the animator call setTextColor(int). ArgbEvaluator blends the
            // channels; plain int interpolation would pass through unrelated colors.
            ObjectAnimator colorFade = ObjectAnimator.ofInt(turnOn, "textColor", Color.YELLOW, Color.GREEN);
            colorFade.setEvaluator(new ArgbEvaluator());
            colorFade.setRepeatCount(ValueAnimator.INFINITE);
            // This makes the repeated "on" "off" appear to switch colors rather than repeat from yellow to green
            colorFade.setRepeatMode(ValueAnimator.REVERSE);
            // This is the duration of the pulse effect
            colorFade.setDuration(2500);
            colorFade.start();
            // Reposts itself every 500 ms, so each 490 ms scale animation ends just before the
            // next starts, alternating between 1.4x and 0.9x.
            turnOn.post(new Runnable() {
                @Override
                public void run() {
                    // Toggle scaling between enlarged and shrunk
                    isRunning = !isRunning;

                    // Animate to larger size
                    if (isRunning) {
                        turnOn.animate()
                                .setDuration(490)
                                .scaleX(1.4f)
                                .scaleY(1.4f);

                    } else {
                        // Animate to smaller size
                        turnOn.animate()
                                .setDuration(490)
                                .scaleX(0.9f)
                                .scaleY(0.9f);

                    }
                    turnOn.postDelayed(this, 500 );
                }
            });
            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            // Negative padding pulls the 18dp text closer to the edges so the larger text fits the
            // bar.
            textView.setPadding(0,-10,-20,-5);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            textView.setTextColor(textColor);
            snackbarView.setBackgroundColor(buttonColor);
            snackbar.setAction(getString(R.string.turn_on_txt), v -> {
                turnOn.removeCallbacks(null);
                turnOnGps();
            });
            snackbar.show();

        } catch (Exception l) {
            Log.e("CoolTag", "showTurnOnGpsSnackbar: ", l);
        }
    }

    /**
     * Refreshes the speed, average, max and distance labels; does nothing unless trackingActive is
     * set. The first argument is the suffix after speed values, the second the unit after distance
     * values.
     */
    final void updateDisplay(String decimalSpeedFormat, String avgSpeedFormat, int updateInterval) {

        distanceUnit = avgSpeedFormat;
        if (trackingActive) {
            speedText = Math.round(currentSpeed) + " ";
            if (layoutMode == 0) {
                if (unitMode == 0) {
                    speedText = Math.round(currentSpeed) + " ";
                    String s = speedText;
                    String[] ns = s.split(" ");
                    // ns[0] is the rounded speed, so movingTime counts this tick only when the
                    // speed rounds to at least 1 (0.6 counts, 0.4 does not). Only whole-number
                    // mode advances it here.
                    if (trackingActive && Integer.parseInt(ns[0]) >= 1) movingTime++;
                } else if (unitMode == 1)
                    speedText = String.format(Locale.US, "%.1f ", currentSpeed);
                else speedText = String.format(Locale.US, "%.2f ", currentSpeed);
                mainSpeedView.setText(getString(R.string.current_speed) + speedText + decimalSpeedFormat);
                // Averages appear only after more than 3 time units and once a max speed of at
                // least 1 exists; until then the label keeps its old text.
                if (differenceInTime > 3 && maxSpeed >= 1) {
                    if (unitMode == 0) {
                        avgSpeed = Math.round(totalAvgSpeed) + " ";
                        movingAvgText = Math.round(movingAvgSpeed) + " ";
                    } else if (unitMode == 1) {
                        avgSpeed = String.format(Locale.US, "%.1f ", totalAvgSpeed);
                        movingAvgText = String.format(Locale.US, "%.1f ", movingAvgSpeed);
                    } else {
                        avgSpeed = String.format(Locale.US, "%.2f ", totalAvgSpeed);
                        movingAvgText = String.format(Locale.US, "%.2f ", movingAvgSpeed);
                    }
                    if (averageChecked) {
                        // Long averages are replaced by "*" so the label keeps its width; "12.34 "
                        // is 6 characters and fits.
                        if (movingAvgText.length()<=10)
                            avgSpeedLabel2.setText(getString(R.string.ave_speed) + movingAvgText + decimalSpeedFormat);
                        else avgSpeedLabel2.setText(getString(R.string.ave_speed)+"* "+decimalSpeedFormat);
                    }
                    else avgSpeedLabel2.setText(getString(R.string.ave_speed) + avgSpeed + decimalSpeedFormat);
                }
                if (deltaValue < updateInterval) {
                    if (maxSpeed<1) {
                        maxSpeedLabel.setText("0.00 " + avgSpeedFormat + " [" + decimalText2 + avgSpeedFormat + "]");
                        // deltaValue is reset whenever maxSpeed is below 1, so the interval check
                        // starts again once movement begins.
                        deltaValue=0;
                    }
                    else maxSpeedLabel.setText(distanceText + avgSpeedFormat + " [" + decimalText2 + avgSpeedFormat + "]");
                }
                else
                {
                    // Past the interval with no real movement yet, both labels are forced back to
                    // zero at the precision of the current unit mode.
                    if (maxSpeed<1) {
                        maxSpeedLabel.setText("0.00 " + avgSpeedFormat + " [" + decimalText2 + avgSpeedFormat + "]");
                        if (unitMode==0) avgSpeedLabel2.setText(getString(R.string.ave_speed)+"0 "+decimalSpeedFormat);
                        else if (unitMode==1) avgSpeedLabel2.setText(getString(R.string.ave_speed)+"0.0 "+decimalSpeedFormat);
                        else avgSpeedLabel2.setText(getString(R.string.ave_speed)+"0.00 "+decimalSpeedFormat);
                        deltaValue=0;
                    }
                    else maxSpeedLabel.setText(distanceText + avgSpeedFormat + " [" + decimalText2 + avgSpeedFormat + "]");
                }

                if (unitMode == 0) maxSpeedText2 = Math.round(maxSpeed2) + " ";
                else if (unitMode == 1) maxSpeedText2 = String.format(Locale.US, "%.1f ", maxSpeed2);
                else maxSpeedText2 = String.format(Locale.US, "%.2f ", maxSpeed2);
                avgLabel.setText(getString(R.string.max_speed) + " = " + maxSpeedText2 + decimalSpeedFormat);
            } else {
                // Sizes are reset on every call so the 500 and 300 sizes set for big digits do not
                // persist after that mode is turned off.
                bigSpeedView.setTextSize(100);
                countLeftView.setTextSize(100);
                distanceView.setTextSize(100);
                if (unitMode == 0) {
                    speedText = Math.round(currentSpeed) + " ";
                    String s = speedText;
                    String[] ns = s.split(" ");
                    if (trackingActive && Integer.parseInt(ns[0]) >= 1) movingTime++;
                } else if (unitMode == 1)
                    speedText = String.format(Locale.US, "%.1f ", currentSpeed);
                else speedText = String.format(Locale.US, "%.2f ", currentSpeed);
                bigSpeedView.setText(speedText + decimalSpeedFormat);
                if (differenceInTime > 3)
                {
                    if (unitMode == 0) {
                        avgSpeed = Math.round(totalAvgSpeed) + " ";
                        movingAvgText = Math.round(movingAvgSpeed) + " ";
                    } else if (unitMode == 1) {
                        avgSpeed = String.format(Locale.US, "%.1f ", totalAvgSpeed);
                        movingAvgText = String.format(Locale.US, "%.1f ", movingAvgSpeed);
                    } else {
                        avgSpeed = String.format(Locale.US, "%.2f ", totalAvgSpeed);
                        movingAvgText = String.format(Locale.US, "%.2f ", movingAvgSpeed);
                    }
                    if (averageChecked) {
                        if (movingAvgText.length()<=10)autoSizeSpeedText.setText(movingAvgText + decimalSpeedFormat);
                            else autoSizeSpeedText.setText("* "+decimalSpeedFormat);}
                    else autoSizeSpeedText.setText(avgSpeed + decimalSpeedFormat);
                }
// This zeroing runs after the average block, so with no max speed yet it overrides any average
// written above.
if (maxSpeed<1) { countLeftView.setText("0.00 " + avgSpeedFormat);
    deltaValue=0;
    if (unitMode==0) autoSizeSpeedText.setText("0 "+decimalSpeedFormat);
    else if (unitMode==1) autoSizeSpeedText.setText("0.0 "+decimalSpeedFormat);
    else autoSizeSpeedText.setText("0.00 "+decimalSpeedFormat);}
else countLeftView.setText(distanceText + avgSpeedFormat);

                if (unitMode == 0) {
                    maxSpeedText2 = Math.round(maxSpeed2) + " ";
                    distanceView.setText(maxSpeedText2 + decimalSpeedFormat);
                } else if (unitMode == 1) {
                    maxSpeedText2 = String.format(Locale.US, "%.1f ", maxSpeed2);
                    distanceView.setText(maxSpeedText2 + decimalSpeedFormat);
                } else {
                    maxSpeedText2 = String.format(Locale.US, "%.2f ", maxSpeed2);
                    distanceView.setText(maxSpeedText2 + decimalSpeedFormat);
                }
                // Big digits drop the unit: token [0] of "12 " is "12", and of distanceText its
                // leading number.
                if (bigDigitsMode > 0) {
                    speedText = Math.round(currentSpeed) + " ";
                    String[] speedParts = speedText.split(" ");
                    String[] distParts = distanceText.split(" ");
                    // This path always shows max speed as a whole number, whatever the unit mode.
                    if (fixedOrientation && layoutName.equals("portraitLayout")) {
                        bigSpeedView.setTextSize(500);
                        bigSpeedView.setText(speedParts[0]);
                        maxSpeedText2 = Math.round(maxSpeed2) + " ";
                        distanceView.setText(maxSpeedText2 + decimalSpeedFormat);
                        if (maxSpeed<1) {
                            countLeftView.setText("0.00 "+avgSpeedFormat);
                            deltaValue=0;}
                        else countLeftView.setText(distanceText + avgSpeedFormat);
                    } else {
                        bigSpeedView.setTextSize(500);
                        bigSpeedView.setText(speedParts[0]);
                        countLeftView.setTextSize(300);
                        if (maxSpeed<1) {
                            countLeftView.setText("0");
                            deltaValue=0;}
                        else countLeftView.setText(distParts[0]);
                    }
                }
            }
            cellLabel.setText("" + Math.round(currentSpeed));
            // Landscape overrides the branches above with bare rounded numbers.
            if (layoutName.equals("landscapeLayout")) {
                bigSpeedView.setTextSize(500);
                bigSpeedView.setText(Math.round(currentSpeed) + "");
                countLeftView.setText(distanceText);
                distanceView.setText(Math.round(maxSpeed2) + "");
            }
            // A negative remainingDistance means the target was passed. Dividing by
            // -updateInterval keeps the shown figure positive behind a "+ " prefix, e.g. -3 / 2
            // gives "+ 1.50".
            if (countdownRunning && countdownRunning2) {
                String s = "";
                if (remainingDistance > 0)
                    s = String.format(Locale.US, "%.2f", remainingDistance / updateInterval);
                else {
                    s = "+ "+String.format(Locale.US, "%.2f", remainingDistance / -updateInterval);
                    altitudeLabel.setText(getString(R.string.altz));
                }
// Landscape shows the bare number with no unit, matching the other landscape labels.
if (layoutName.equals("landscapeLayout"))countLeftView.setText(s);
else countLeftView.setText(s+" "+avgSpeedFormat);
            }
        }
    }

    // Starts a flexible in-app update
    private void startFlexibleUpdate(AppUpdateInfo info) {
        try {
            AppUpdateOptions options2 = AppUpdateOptions.newBuilder(AppUpdateType.FLEXIBLE).build();
            // FLEXIBLE lets the update download in the background while the app stays usable.
            adsHelper.startUpdateFlow(info, MainActivity.this, options2);
            } catch (Exception e) {
            Log.e("CoolTag", "startFlexibleUpdate: ", e);
        }
    }
}
