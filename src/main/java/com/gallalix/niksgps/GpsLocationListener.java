/*
 * Turns each GPS fix and each provider on/off event into updates of MainActivity's public fields
 * and views; the listener keeps no state except its reference to that activity. A fix passes
 * through onLocationChanged in a fixed order. While trackingActive is set, it first adds distance
 * and countdown progress. It then converts speed into the unit named by speedUnit2, refreshes the
 * speed, distance and average labels, checks the low and high speed limits, and finally shows a
 * compass heading. onProviderDisabled stops tracking and marks the speed views with a red GPS
 * message, while onProviderEnabled re-requests updates and shows a waiting state. Because these
 * callbacks write directly to views, they must run on the thread that owns those views.
 */
package com.gallalix.niksgps;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.Locale;

class GpsLocationListener implements LocationListener {
    private static final String TAG = "CoolTag";

    /**
     * Every total, flag and view that the callbacks touch lives on this activity, so values
     * written here are exactly what the activity's own methods read afterwards.
     */
    final MainActivity mainActivity;

    GpsLocationListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onLocationChanged(Location loc) {
        // gpsDisabled is set to true on every fix. onProviderEnabled checks this flag and skips
        // re-registering for updates while it stays true.
        mainActivity.gpsDisabled = true;
        mainActivity.gpsGotConnected();
        // Accuracy is stored for every fix, even when tracking is off, because the direction
        // display at the end of the method also reads it.
        mainActivity.accuracy = loc.getAccuracy();

        // When tracking is off, only the unit conversion and limit checks below still run; no
        // distance or position is recorded.
        if (MainActivity.trackingActive) {
            mainActivity.lastLocation = loc;

            mainActivity.latitude = mainActivity.lastLocation.getLatitude();
            mainActivity.longitude = mainActivity.lastLocation.getLongitude();
            mainActivity.altitude = mainActivity.lastLocation.getAltitude();

            // If a fix has no bearing, the previous degree is kept, so the heading shown at the
            // end stays the same until a fix with a bearing arrives.
            if(mainActivity.lastLocation.hasBearing()) {
                mainActivity.degree = mainActivity.lastLocation.getBearing();
            }

            // On the first tracked fix after a pause there is no previous point, so the fix is
            // measured against itself and adds 0 m.
            if (mainActivity.previousLocation == null)
                mainActivity.previousLocation = mainActivity.lastLocation;

            // Distance is only added for fixes whose accuracy radius is under 50 m. Less accurate
            // fixes still become previousLocation below, so their movement is skipped rather than
            // carried over to the next good fix.
            if (mainActivity.accuracy < 50) {
                mainActivity.totalDistance += mainActivity.lastLocation.distanceTo(mainActivity.previousLocation);

                // The odometer is the stored base plus the trip distance truncated to whole
                // metres: a base of 5000 and a trip of 1234.7 m give 6234.
                MainActivity.distanceTotal = MainActivity.odometerBaseMeters + (int) mainActivity.totalDistance;

                // Countdown: subtract the travelled distance and alert once the target is reached
                if (mainActivity.countdownRunning2) {
                    // countdownMetersCovered sums the metres travelled since the countdown started.
                    // deltaValue is what remains: with countdownDistance 100 and 104 m collected,
                    // deltaValue is -4 and the alert fires.
                    mainActivity.countdownMetersCovered += mainActivity.lastLocation.distanceTo(mainActivity.previousLocation);
                    mainActivity.deltaValue = mainActivity.countdownDistance - mainActivity.countdownMetersCovered;

                    // countdownReached stops the dialog, sound and vibration from repeating on
                    // every later fix. Only the Reset button clears it; Cancel leaves it set, so
                    // no further alert fires for this countdown.
                    if (mainActivity.deltaValue <= 0 && !mainActivity.countdownReached) {
                        mainActivity.countdownReached = true;

                        AlertDialog warnDialog = new AlertDialog.Builder(mainActivity)
                                .setTitle(mainActivity.getString(R.string.countdownAlertTitle))
                                .setMessage(mainActivity.getString(R.string.countdownAlertText))
                                .setPositiveButton(mainActivity.getString(R.string.buttonReset), (dialog1, id1) -> {
                                    // Reset puts the countdown back to its starting values: target
                                    // 100 m, nothing covered, both running flags off, and the menu
                                    // items restored.
                                    mainActivity.countdownRunning2 = false;
                                    mainActivity.countdownRunning = false;
                                    mainActivity.countdownReached = false;
                                    mainActivity.countdownMetersCovered = 0;
                                    mainActivity.deltaValue = 0;
                                    mainActivity.countdownDistance = 100;
                                    mainActivity.altitudeLabel.setText(mainActivity.getString(2131886241));
                                    mainActivity.secondaryMenuItem.setVisible(false);
                                    mainActivity.countdownItem.setTitle(mainActivity.getString(R.string.countdown));
                                })
                                .setNegativeButton(mainActivity.getString(R.string.buttonCancel), (dialog12, id12) -> {

                                })
                                .show();

                        // Styling is applied after show() returns, so the dialog's views already
                        // exist when styleDialog runs.
                        mainActivity.styleDialog(warnDialog);

                        if (mainActivity.countdownEnabled) {
                            // A new player is created for every alert and released by its own
                            // completion listener once the gong finishes.
                            MediaPlayer chime = MediaPlayer.create(mainActivity, R.raw.gong);
                            chime.start();
                            chime.setOnCompletionListener(MediaPlayer::release);
                        }

                        if (mainActivity.countdownVibrate)
                            mainActivity.vibrateLong();
                    }
                }

                // When accuracy is good, the reported speed is used as it is. If the fix has no
                // speed, averageSpeed keeps its last value.
                if (mainActivity.lastLocation.hasSpeed())
                    mainActivity.averageSpeed = mainActivity.lastLocation.getSpeed();

            } else if (mainActivity.lastLocation.hasSpeed())
                mainActivity.averageSpeed = mainActivity.lastLocation.getSpeed() / 1.5;

            // After every tracked fix, good or poor, the reference point moves on, so the next
            // distanceTo measures a single step.
            mainActivity.previousLocation = mainActivity.lastLocation;
        } else {
            // Clearing the reference point while tracking is off means distance travelled during a
            // pause is never counted when tracking resumes.
            mainActivity.previousLocation = null;
        }

        // Only the "m/s" and "kts" branches update the views here; "km/h" and "MPH" pass display
        // work to updateDisplay. Any other unit string leaves speeds and views unchanged for this
        // fix.
        switch (mainActivity.speedUnit2) {
            case "m/s":
                // In m/s, the fix speed is shown with no conversion.
                mainActivity.currentSpeed = mainActivity.averageSpeed;

                // Both averages are capped at the session maximum. If differenceInTime is zero and
                // some distance has been covered, the quotient is infinite and the cap replaces it
                // with maxSpeed.
                mainActivity.totalAvgSpeed = mainActivity.totalDistance / mainActivity.differenceInTime;

                if (mainActivity.totalAvgSpeed > mainActivity.maxSpeed)
                    mainActivity.totalAvgSpeed = mainActivity.maxSpeed;

                mainActivity.movingAvgSpeed = mainActivity.totalDistance / mainActivity.movingTime;

                if (mainActivity.movingAvgSpeed > mainActivity.maxSpeed)
                    mainActivity.movingAvgSpeed = mainActivity.maxSpeed;

                // unitMode chooses the precision: 0 rounds, 1 keeps one decimal, and any other
                // value keeps two. For example, 3.456 becomes "3 ", "3.5 " or "3.46 ", and the
                // trailing space separates the number from the unit appended later.
                if (mainActivity.unitMode == 0) {
                    mainActivity.avgSpeed = Math.round(mainActivity.totalAvgSpeed) + " ";
                    mainActivity.movingAvgText = Math.round(mainActivity.movingAvgSpeed) + " ";
                } else if (mainActivity.unitMode == 1) {
                    mainActivity.avgSpeed = String.format(Locale.US, "%.1f ", mainActivity.totalAvgSpeed);
                    mainActivity.movingAvgText = String.format(Locale.US, "%.1f ", mainActivity.movingAvgSpeed);
                } else {
                    mainActivity.avgSpeed = String.format(Locale.US, "%.2f ", mainActivity.totalAvgSpeed);
                    mainActivity.movingAvgText = String.format(Locale.US, "%.2f ", mainActivity.movingAvgSpeed);
                }

                // Locale.US with the grouping flag always gives a dot decimal point and comma
                // thousands: 12345.678 m becomes "12,345.68 ".
                mainActivity.distanceText = String.format(Locale.US, "%1$,.2f ", mainActivity.totalDistance);
                mainActivity.decimalText2 = MainActivity.distanceTotal + " ";

                // maxSpeed2 is updated on ties as well as increases, but maxSpeed only rises when
                // the new speed is strictly greater. The max text is rebuilt only on this path.
                if (mainActivity.currentSpeed >= mainActivity.maxSpeed2) {

                    if (mainActivity.currentSpeed > mainActivity.maxSpeed) {
                        mainActivity.maxSpeed = mainActivity.currentSpeed;
                    }

                    mainActivity.maxSpeed2 = mainActivity.currentSpeed;

                    if (mainActivity.unitMode == 0)
                        mainActivity.maxSpeedText2 = Math.round(mainActivity.maxSpeed2) + " ";
                    else if (mainActivity.unitMode == 1)
                        mainActivity.maxSpeedText2 = String.format(Locale.US, "%.1f ", mainActivity.currentSpeed);
                    else
                        mainActivity.maxSpeedText2 = String.format(Locale.US, "%.2f ", mainActivity.currentSpeed);
                }

                // The label updates are gated again on trackingActive because the unit switch runs
                // for every fix, including fixes that arrive while tracking is paused.
                if (MainActivity.trackingActive) {
                    // Current speed formatted for the selected precision
                    String speedText;
                    if (mainActivity.unitMode == 0)
                        speedText = Math.round(mainActivity.currentSpeed) + " ";
                    else if (mainActivity.unitMode == 1)
                        speedText = String.format(Locale.US, "%.1f ", mainActivity.currentSpeed);
                    else
                        speedText = String.format(Locale.US, "%.2f ", mainActivity.currentSpeed);

                    // The speed line is a string resource prefix, then the formatted speed, then
                    // the unit.
                    mainActivity.mainSpeedView.setText(mainActivity.getString(2131886222) + speedText + mainActivity.speedUnit2);

                    // Until a maximum of at least 0.1 has been seen, the labels show zeros and
                    // totalDistance is reset to 0.0. Any distance gathered before the first real
                    // movement is dropped.
                    if (mainActivity.maxSpeed < 0.1) {

                        mainActivity.maxSpeedLabel.setText("0.00 " + mainActivity.distanceUnit
                                + " [" + mainActivity.decimalText2 + mainActivity.distanceUnit + "]");
                        mainActivity.avgSpeedLabel2.setText(mainActivity.getString(R.string.averageSpeed) + "0.0 " + mainActivity.speedUnit2);

                        mainActivity.totalDistance = 0.0;
                    } else
                        mainActivity.maxSpeedLabel.setText(mainActivity.distanceText + mainActivity.distanceUnit
                                + " [" + mainActivity.decimalText2 + mainActivity.distanceUnit + "]");

                    mainActivity.avgLabel.setText(mainActivity.getString(R.string.maximum) + " = " + mainActivity.maxSpeedText2 + mainActivity.speedUnit2);

                    // Handle avgSpeedLabel2 value
                    if (mainActivity.differenceInTime > 3 && mainActivity.maxSpeed >= 0.1) {
                        if (mainActivity.averageChecked) {
                            // A moving average longer than 8 characters, such as "12345.67 " with
                            // 9, is replaced by an asterisk so the label does not overflow.
                            if (mainActivity.movingAvgText.length() <= 8) {
                                mainActivity.avgSpeedLabel2.setText(mainActivity.getString(R.string.averageSpeed) + mainActivity.movingAvgText + mainActivity.speedUnit2);
                            } else {
                                mainActivity.avgSpeedLabel2.setText(mainActivity.getString(R.string.averageSpeed) + "* " + mainActivity.speedUnit2);
                            }
                        } else //Handle non-checked state
                            mainActivity.avgSpeedLabel2.setText(mainActivity.getString(R.string.averageSpeed) + mainActivity.avgSpeed + mainActivity.speedUnit2);
                    }

                    // The landscape layout shows the maximum speed without a unit, and the
                    // portrait layout adds the unit.
                    if (mainActivity.layoutName.equals("landscapeLayout")) {
                        mainActivity.distanceView.setText(mainActivity.maxSpeedText2);
                    } else
                        mainActivity.distanceView.setText(mainActivity.maxSpeedText2 + mainActivity.speedUnit2);
                    // This block has no maxSpeed check, unlike the label above. In displayMode 0 a
                    // zero maximum later overwrites autoSizeSpeedText with "0.0".
                    if (mainActivity.differenceInTime > 3) {
                        if (mainActivity.averageChecked) {
                            if (mainActivity.movingAvgText.length() <= 8) {
                                mainActivity.autoSizeSpeedText.setText(mainActivity.movingAvgText + mainActivity.speedUnit2);
                            } else {
                                mainActivity.autoSizeSpeedText.setText("* " + mainActivity.speedUnit2);
                            }
                        } else //Handle non-checked state
                            mainActivity.autoSizeSpeedText.setText(mainActivity.avgSpeed + mainActivity.speedUnit2);
                    }

                    // In displayMode 0, landscape shows the rounded speed large with no unit, while
                    // portrait shows the formatted speed with its unit.
                    if (mainActivity.displayMode == 0) {
                        try {
                            if (mainActivity.layoutName.equals("landscapeLayout")) {
                                mainActivity.bigSpeedView.setTextSize(500);
                                // Double.parseDouble ignores the trailing space, so "3.46 " parses
                                // and rounds to 3 for the large landscape digits.
                                mainActivity.bigSpeedView.setText(Math.round(Double.parseDouble(speedText)) + "");
                            } else {
                                mainActivity.bigSpeedView.setTextSize(100);
                                mainActivity.bigSpeedView.setText(speedText + mainActivity.speedUnit2);
                            }
                        } catch (Exception e) {
                            // If parsing fails, the text before the first comma is shown instead,
                            // and the exception is logged.
                            String[] speedValue = speedText.split(",");
                            mainActivity.bigSpeedView.setText(speedValue[0] + " " + mainActivity.speedUnit2);
                            Log.e(TAG, "onLocationChanged: ", e);
                        }

                        // This repeats the zero-maximum rule for the distance view, including
                        // resetting totalDistance, so either layout starts from zero distance.
                        if (mainActivity.maxSpeed < 0.1) {
                            if (mainActivity.layoutName.equals("landscapeLayout"))
                                mainActivity.countLeftView.setText("0.00");
                            else
                                mainActivity.countLeftView.setText("0.00 " + mainActivity.distanceUnit);
                            mainActivity.autoSizeSpeedText.setText("0.0 " + mainActivity.speedUnit2);

                            mainActivity.totalDistance = 0.0;
                        } else
                            if (mainActivity.layoutName.equals("landscapeLayout"))
                                mainActivity.countLeftView.setText(mainActivity.distanceText);
                            else
                                mainActivity.countLeftView.setText(mainActivity.distanceText + mainActivity.distanceUnit);
                    } else
                    {
                        // Splitting on the space removes the trailing separator, so "12,345.68 "
                        // becomes "12,345.68" for the compact view.
                        String[] distance = mainActivity.distanceText.split(" ");
                        try {
                            // Outside displayMode 0, the large view always shows the speed rounded
                            // to a whole number, whatever unitMode is.
                            mainActivity.bigSpeedView.setText(String.valueOf(Math.round(Double.parseDouble(speedText))));
                        } catch (Exception e) {
                            String[] speedValue = speedText.split(",");
                            mainActivity.bigSpeedView.setText(speedValue[0]);
                            Log.e(TAG, "onLocationChanged: ", e);
                        }

                        // With a fixed orientation the distance is shown with two decimals and, in
                        // portrait, its unit. Otherwise only the bare number is shown, or "0"
                        // before any movement.
                        if (mainActivity.fixedOrientation) {
                            if (mainActivity.maxSpeed < 0.1) {
                                if (mainActivity.layoutName.equals("landscapeLayout"))
                                    mainActivity.countLeftView.setText("0.00");
                                else
                                    mainActivity.countLeftView.setText("0.00 " + mainActivity.distanceUnit);

                                mainActivity.totalDistance = 0.0;
                            } else {
                                if (mainActivity.layoutName.equals("landscapeLayout"))
                                    mainActivity.countLeftView.setText(mainActivity.distanceText);
                                else
                                    mainActivity.countLeftView.setText(mainActivity.distanceText + mainActivity.distanceUnit);
                            }
                        } else
                            if (mainActivity.maxSpeed < 0.1) {
                                mainActivity.countLeftView.setText("0");
                                mainActivity.totalDistance = 0.0;
                            } else {
                                mainActivity.countLeftView.setText(distance[0]);
                            }
                    }

                    // Cells show current speed
                    try {
                        // The cell label also shows the speed rounded to a whole number. Here the
                        // fallback catches only NumberFormatException, using the text before the
                        // first comma.
                        mainActivity.cellLabel.setText(Math.round(Double.parseDouble(speedText)) + "");
                    } catch (NumberFormatException e) {
                        String[] speedValue = speedText.split(",");
                        mainActivity.cellLabel.setText(speedValue[0]);
                        Log.e(TAG, "onLocationChanged: ", e);
                    }
                }
                break;

            case "km/h":
                // 3.60 converts m/s to km/h: 10 m/s gives 36 km/h.
                mainActivity.currentSpeed = (mainActivity.averageSpeed * 3.60);

                if (mainActivity.currentSpeed >= mainActivity.maxSpeed2) {
                    if (mainActivity.currentSpeed > mainActivity.maxSpeed)
                        mainActivity.maxSpeed = mainActivity.currentSpeed;

                    mainActivity.maxSpeed2 = mainActivity.currentSpeed;
                }

                // If the moving average goes over the maximum, it falls back to the total average,
                // not to maxSpeed.
                mainActivity.totalAvgSpeed = (mainActivity.totalDistance / mainActivity.differenceInTime) * 3.60;

                if (mainActivity.totalAvgSpeed > mainActivity.maxSpeed)
                    mainActivity.totalAvgSpeed = mainActivity.maxSpeed;

                mainActivity.movingAvgSpeed = (mainActivity.totalDistance / mainActivity.movingTime) * 3.60;

                if (mainActivity.movingAvgSpeed > mainActivity.maxSpeed)
                    mainActivity.movingAvgSpeed = mainActivity.totalAvgSpeed;

                // Distances are shown in kilometres: 2500 m becomes "2.50 ", and an odometer of
                // 6234 m becomes "6.23 ".
                mainActivity.distanceText = String.format(Locale.US, "%1$,.2f ", (mainActivity.totalDistance / 1000));
                mainActivity.decimalText2 = String.format(Locale.US, "%1$,.2f ", (MainActivity.distanceTotal / 1000.0));
                // The third argument is 1000 here and 1609 in the MPH branch; both are passed to
                // updateDisplay together with the two unit strings.
                mainActivity.updateDisplay(mainActivity.speedUnit2, mainActivity.distanceUnit, 1000);
                break;

            case "MPH":
                // 2.24 converts m/s to the MPH figure: 10 m/s gives 22.4.
                mainActivity.currentSpeed = mainActivity.averageSpeed * 2.24;

                if (mainActivity.currentSpeed >= mainActivity.maxSpeed2) {
                    if (mainActivity.currentSpeed > mainActivity.maxSpeed)
                        mainActivity.maxSpeed = mainActivity.currentSpeed;

                    mainActivity.maxSpeed2 = mainActivity.currentSpeed;
                }

                mainActivity.totalAvgSpeed = (mainActivity.totalDistance / mainActivity.differenceInTime) * 2.24;

                if (mainActivity.totalAvgSpeed > mainActivity.maxSpeed)
                    mainActivity.totalAvgSpeed = mainActivity.maxSpeed;

                mainActivity.movingAvgSpeed = (mainActivity.totalDistance / mainActivity.movingTime) * 2.24;

                if (mainActivity.movingAvgSpeed > mainActivity.maxSpeed)
                    mainActivity.movingAvgSpeed = mainActivity.totalAvgSpeed;

                // Kilometres are multiplied by 0.62: 2500 m becomes "1.55 ".
                mainActivity.distanceText = String.format(Locale.US, "%1$,.2f ", ((mainActivity.totalDistance / 1000) * 0.62));
                mainActivity.decimalText2 = String.format(Locale.US, "%1$,.2f ", (MainActivity.distanceTotal / 1000.0) * 0.62);
                mainActivity.updateDisplay(mainActivity.speedUnit2, mainActivity.distanceUnit, 1609);
                break;

            case "kts":
                // 1.94 converts m/s to the kts figure: 10 m/s gives 19.4. This branch calculates
                // the averages before updating the maximum, so a new top speed on this fix is not
                // yet used for the cap.
                mainActivity.currentSpeed = mainActivity.averageSpeed * 1.94;

                mainActivity.totalAvgSpeed = (mainActivity.totalDistance / mainActivity.differenceInTime) * 1.94;

                if (mainActivity.totalAvgSpeed > mainActivity.maxSpeed)
                    mainActivity.totalAvgSpeed = mainActivity.maxSpeed;

                mainActivity.movingAvgSpeed = (mainActivity.totalDistance / mainActivity.movingTime) * 1.94;

                if (mainActivity.movingAvgSpeed > mainActivity.maxSpeed)
                    mainActivity.movingAvgSpeed = mainActivity.maxSpeed;

                if (mainActivity.unitMode == 0) {
                    mainActivity.avgSpeed = Math.round(mainActivity.totalAvgSpeed) + " ";
                    mainActivity.movingAvgText = Math.round(mainActivity.movingAvgSpeed) + " ";
                } else if (mainActivity.unitMode == 1) {
                    mainActivity.avgSpeed = String.format(Locale.US, "%.1f ", mainActivity.totalAvgSpeed);
                    mainActivity.movingAvgText = String.format(Locale.US, "%.1f ", mainActivity.movingAvgSpeed);
                } else {
                    mainActivity.avgSpeed = String.format(Locale.US, "%.2f ", mainActivity.totalAvgSpeed);
                    mainActivity.movingAvgText = String.format(Locale.US, "%.2f ", mainActivity.movingAvgSpeed);
                }

                // Distances in this branch use the same 0.62 factor as the MPH branch, so 2500 m
                // is shown as "1.55 ".
                mainActivity.distanceText = String.format(Locale.US, "%1$,.2f ", ((mainActivity.totalDistance / 1000) * 0.62));
                mainActivity.decimalText2 = String.format(Locale.US, "%1$,.2f ", ((MainActivity.distanceTotal / 1000.0) * 0.62));

                if (mainActivity.currentSpeed >= mainActivity.maxSpeed2) {

                    if (mainActivity.currentSpeed > mainActivity.maxSpeed) {
                        mainActivity.maxSpeed = mainActivity.currentSpeed;
                    }

                    mainActivity.maxSpeed2 = mainActivity.currentSpeed;

                    if (mainActivity.unitMode == 0)
                        mainActivity.maxSpeedText2 = Math.round(mainActivity.maxSpeed2) + " ";
                    else if (mainActivity.unitMode == 1)
                        mainActivity.maxSpeedText2 = String.format(Locale.US, "%.1f ", mainActivity.currentSpeed);
                    else
                        mainActivity.maxSpeedText2 = String.format(Locale.US, "%.2f ", mainActivity.currentSpeed);
                }

                // From here on, the view updates are the same as in the m/s branch, using the
                // values converted above.
                if (MainActivity.trackingActive) {
                    // Current speed formatted for the selected precision
                    String speedText;
                    if (mainActivity.unitMode == 0)
                        speedText = Math.round(mainActivity.currentSpeed) + " ";
                    else if (mainActivity.unitMode == 1)
                        speedText = String.format(Locale.US, "%.1f ", mainActivity.currentSpeed);
                    else
                        speedText = String.format(Locale.US, "%.2f ", mainActivity.currentSpeed);

                    // This builds the same speed line as in the m/s branch: the resource prefix,
                    // the formatted speed, then the unit.
                    mainActivity.mainSpeedView.setText(mainActivity.getString(2131886222) + speedText + mainActivity.speedUnit2);

                    // The zero-maximum rule again shows zeros and discards totalDistance until
                    // some movement has been recorded.
                    if (mainActivity.maxSpeed < 0.1) {

                        mainActivity.maxSpeedLabel.setText("0.00 " + mainActivity.distanceUnit
                                + " [" + mainActivity.decimalText2 + mainActivity.distanceUnit + "]");
                        mainActivity.avgSpeedLabel2.setText(mainActivity.getString(R.string.averageSpeed) + "0.0 " + mainActivity.speedUnit2);

                        mainActivity.totalDistance = 0.0;
                    } else
                        mainActivity.maxSpeedLabel.setText(mainActivity.distanceText + mainActivity.distanceUnit
                                + " [" + mainActivity.decimalText2 + mainActivity.distanceUnit + "]");

                    mainActivity.avgLabel.setText(mainActivity.getString(R.string.maximum) + " = " + mainActivity.maxSpeedText2 + mainActivity.speedUnit2);

                    // Handle avgSpeedLabel2 value
                    if (mainActivity.differenceInTime > 3 && mainActivity.maxSpeed >= 0.1) {
                        if (mainActivity.averageChecked) {
                            // The same 8-character limit applies: longer moving-average text is
                            // replaced by an asterisk.
                            if (mainActivity.movingAvgText.length() <= 8) {
                                mainActivity.avgSpeedLabel2.setText(mainActivity.getString(R.string.averageSpeed) + mainActivity.movingAvgText + mainActivity.speedUnit2);
                            } else {
                                mainActivity.avgSpeedLabel2.setText(mainActivity.getString(R.string.averageSpeed) + "* " + mainActivity.speedUnit2);
                            }
                        } else //Handle non-checked state
                            mainActivity.avgSpeedLabel2.setText(mainActivity.getString(R.string.averageSpeed) + mainActivity.avgSpeed + mainActivity.speedUnit2);
                    }

                    if (mainActivity.layoutName.equals("landscapeLayout")) {
                        mainActivity.distanceView.setText(mainActivity.maxSpeedText2);
                    } else
                        mainActivity.distanceView.setText(mainActivity.maxSpeedText2 + mainActivity.speedUnit2);
                    if (mainActivity.differenceInTime > 3) {
                        if (mainActivity.averageChecked) {
                            if (mainActivity.movingAvgText.length() <= 8) {
                                mainActivity.autoSizeSpeedText.setText(mainActivity.movingAvgText + mainActivity.speedUnit2);
                            } else {
                                mainActivity.autoSizeSpeedText.setText("* " + mainActivity.speedUnit2);
                            }
                        } else //Handle non-checked state
                            mainActivity.autoSizeSpeedText.setText(mainActivity.avgSpeed + mainActivity.speedUnit2);
                    }

                    // In displayMode 0, the large view uses size 500 with rounded digits in
                    // landscape, and size 100 with the formatted speed and unit in portrait.
                    if (mainActivity.displayMode == 0) {
                        try {
                            if (mainActivity.layoutName.equals("landscapeLayout")) {
                                mainActivity.bigSpeedView.setTextSize(500);
                                mainActivity.bigSpeedView.setText(Math.round(Double.parseDouble(speedText)) + "");
                            } else {
                                mainActivity.bigSpeedView.setTextSize(100);
                                mainActivity.bigSpeedView.setText(speedText + mainActivity.speedUnit2);
                            }
                        } catch (Exception e) {
                            String[] speedValue = speedText.split(",");
                            mainActivity.bigSpeedView.setText(speedValue[0] + " " + mainActivity.speedUnit2);
                            Log.e(TAG, "onLocationChanged: ", e);
                        }

                        if (mainActivity.maxSpeed < 0.1) {
                            if (mainActivity.layoutName.equals("landscapeLayout"))
                                mainActivity.countLeftView.setText("0.00");
                            else
                                mainActivity.countLeftView.setText("0.00 " + mainActivity.distanceUnit);
                            mainActivity.autoSizeSpeedText.setText("0.0 " + mainActivity.speedUnit2);

                            mainActivity.totalDistance = 0.0;
                        } else
                            if (mainActivity.layoutName.equals("landscapeLayout"))
                                mainActivity.countLeftView.setText(mainActivity.distanceText);
                            else
                                mainActivity.countLeftView.setText(mainActivity.distanceText + mainActivity.distanceUnit);
                    } else
                    {
                        // The grouped distance text is split on its trailing space, leaving the
                        // bare number for the compact view.
                        String[] distance = mainActivity.distanceText.split(" ");
                        try {
                            mainActivity.bigSpeedView.setText(String.valueOf(Math.round(Double.parseDouble(speedText))));
                        } catch (Exception e) {
                            String[] speedValue = speedText.split(",");
                            mainActivity.bigSpeedView.setText(speedValue[0]);
                            Log.e(TAG, "onLocationChanged: ", e);
                        }

                        // The fixed-orientation and free-orientation paths differ in the same way
                        // as in the m/s branch.
                        if (mainActivity.fixedOrientation) {
                            if (mainActivity.maxSpeed < 0.1) {
                                if (mainActivity.layoutName.equals("landscapeLayout"))
                                    mainActivity.countLeftView.setText("0.00");
                                else
                                    mainActivity.countLeftView.setText("0.00 " + mainActivity.distanceUnit);

                                mainActivity.totalDistance = 0.0;
                            } else {
                                if (mainActivity.layoutName.equals("landscapeLayout"))
                                    mainActivity.countLeftView.setText(mainActivity.distanceText);
                                else
                                    mainActivity.countLeftView.setText(mainActivity.distanceText + mainActivity.distanceUnit);
                            }
                        } else
                            if (mainActivity.maxSpeed < 0.1) {
                                mainActivity.countLeftView.setText("0");
                                mainActivity.totalDistance = 0.0;
                            } else {
                                mainActivity.countLeftView.setText(distance[0]);
                            }
                    }

                    // Cells show current speed
                    try {
                        // If parsing fails, the cell label falls back to the text before the first
                        // comma, and the exception is logged.
                        mainActivity.cellLabel.setText(Math.round(Double.parseDouble(speedText)) + "");
                    } catch (NumberFormatException e) {
                        String[] speedValue = speedText.split(",");
                        mainActivity.cellLabel.setText(speedValue[0]);
                        Log.e(TAG, "onLocationChanged: ", e);
                    }
                }
                break;
            default:
                break;
        }
        // Each tracked fix whose speed rounds to at least 1 (0.6 counts, 0.4 does not) is a
        // second of moving time, in every unit and precision.
        if (MainActivity.trackingActive && Math.round(mainActivity.currentSpeed) >= 1) mainActivity.movingTime++;

        // Position text is only built when speedUnit is non-zero, and only when both latitude and
        // longitude are non-zero.
        if (mainActivity.speedUnit != 0) {
            // Coordinates are shortened to two decimals in US format, so 48.85661 becomes "48.86".
            String latText = String.format(Locale.US, "%.2f", mainActivity.latitude);
            String lngText = String.format(Locale.US, "%.2f", mainActivity.longitude);

            if (mainActivity.latitude != 0 && mainActivity.longitude != 0) {

                // Altitude is shown in metres when the chosen unit matches the meter setting
                // string. Otherwise it is converted to feet: 100 m becomes 328.
                if (mainActivity.altitudeUnit.equals(mainActivity.getString(R.string.setMeter))) {
                    mainActivity.altitudeText = mainActivity.getString(R.string.altitude) + ": " + Math.round(mainActivity.altitude) + " " + mainActivity.getString(R.string.m) + ",  " + mainActivity.getString(R.string.latitude) + ": " + latText + ",  " + mainActivity.getString(R.string.longitude) + ": " + lngText;
                    mainActivity.altitudeView.setText(mainActivity.altitudeText);
                } else {
                    mainActivity.altitudeText = mainActivity.getString(R.string.altitude) + ": " + Math.round((mainActivity.altitude * 3.28084)) + " " + mainActivity.getString(R.string.setting_feet) + ",  " + mainActivity.getString(R.string.latitude) + ": " + latText + ",  " + mainActivity.getString(R.string.longitude) + ": " + lngText;
                    mainActivity.altitudeView.setText(mainActivity.altitudeText);
                }
            }
        }

        // The lower limit is parsed again on every fix. Text that is not a number makes
        // Double.parseDouble throw, and the exception leaves this method before the checks below
        // run.
        if (mainActivity.currentSpeed < Double.parseDouble(mainActivity.lowerLimitText)) {
            // Vibration and the prompt repeat on every fix while the speed stays below the limit.
            if (mainActivity.lowSpeedVibrate)
                mainActivity.vibrateShort();

            if (mainActivity.lowSpeedAlert)
                mainActivity.promptMinSpeed();
        }

        // A limit text of exactly "5000" turns the high-speed check off, as does paused media.
        if (!mainActivity.maxSpeedText.equals("5000") && !mainActivity.isMediaPaused) {
            // At or above the limit, the alert, vibration and red theme are applied again on every
            // fix.
            if (mainActivity.currentSpeed >= Double.parseDouble(mainActivity.maxSpeedText)) {
                if (mainActivity.highSpeedAlert)
                    mainActivity.promptMaxSpeed();

                if (mainActivity.highSpeedVibrate)
                    mainActivity.vibrateLong();

                mainActivity.setRedTheme();
            } else { //Revert back to normal
                // Below the limit, the five stored colours are applied again, undoing the red
                // theme, and the alert sound is stopped if alerts are on.
                mainActivity.setBackColor(mainActivity.backColor);
                mainActivity.setButtonColor(mainActivity.buttonColor);
                mainActivity.setStatusBarColor(mainActivity.statusColor);
                mainActivity.setToolbarColor(mainActivity.toolbarColor);
                mainActivity.setIconsColor(mainActivity.textColor);

                if (mainActivity.highSpeedAlert)
                    mainActivity.stopSound();
            }
        }

        // Direction
        if (mainActivity.accuracy < 15) {
            // The heading is only refreshed for fixes more accurate than 15 m; otherwise the last
            // heading text stays on screen.
            mainActivity.elapsedLabel.setTextSize(17);

            // 16-point compass sector of the bearing
            String[] cardinalDirections = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
            // Each sector is 22.5 degrees wide and centred on its direction. 100 degrees gives
            // floor(4.44 + 0.5) = 4, which is E. 350 degrees gives 16, and % 16 wraps it back to
            // 0, which is N.
            int directionIndex = (int) Math.floor(((mainActivity.degree / 22.5) + 0.5));
            String direction = cardinalDirections[directionIndex % 16];

            mainActivity.defaultHeading = Math.round(mainActivity.degree) + "\u00B0 " + direction;

            mainActivity.elapsedLabel.setText("Direction \u27A0 " + mainActivity.defaultHeading);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProviderDisabled(String provider) {
        // Losing the provider stops tracking right away, so fixes that arrive later skip distance
        // accumulation and the labels gated on trackingActive.
        mainActivity.connectedFlag = 0;

        MainActivity.trackingActive = false;
        mainActivity.avgSpeedLabel.setText(mainActivity.getString(R.string.pleaseEnableGPS));
        mainActivity.elapsedLabel.setText("");
        mainActivity.errorLabel.setText("");
        mainActivity.avgLabel.setText("");
        mainActivity.altitudeView.setText("");
        mainActivity.distanceLabel.setText("");
        mainActivity.countdownView.setText("");

        mainActivity.gpsEnabled = false;
        mainActivity.lockState = 0;

        // The start button returns to its idle text and colour, and each speed and distance view
        // shows a red "GPS" with its animation stopped.
        mainActivity.startButton.setText(mainActivity.getString(R.string.pressStart));
        mainActivity.startButton.setBackgroundColor(mainActivity.buttonColor);
        mainActivity.cellLabel.setText("GPS");
        mainActivity.cellLabel.setTextColor(Color.RED);
        mainActivity.cellLabel.clearAnimation();

        mainActivity.bigSpeedView.setText("GPS");
        mainActivity.bigSpeedView.setTextColor(Color.RED);
        mainActivity.bigSpeedView.clearAnimation();

        mainActivity.countLeftView.setText("GPS");
        mainActivity.countLeftView.setTextColor(Color.RED);
        mainActivity.countLeftView.clearAnimation();

        mainActivity.distanceView.setText("GPS");
        mainActivity.distanceView.setTextColor(Color.RED);
        mainActivity.distanceView.clearAnimation();

        mainActivity.autoSizeSpeedText.clearAnimation();
        mainActivity.avgBigText.clearAnimation();

        // If the options menu has not been created yet, the items cannot be hidden.
        // hasSpeedControls is cleared instead.
        if (mainActivity.optionsMenu != null) {
            mainActivity.optionsMenu.findItem(R.id.id_playPause).setVisible(false);
            mainActivity.optionsMenu.findItem(R.id.id_save).setVisible(false);
        } else
            mainActivity.hasSpeedControls = false;

        // Only the portrait layout in the foreground with displayMode not -1 runs the back-press
        // handling.
        if (mainActivity.displayMode != -1 && mainActivity.layoutName.equals("portraitLayout"))
            if (MainActivity.appInForeground)
                mainActivity.onBackPressLogic();

        // The progress bar and GPS label fade out over 500 ms, and then the snackbar is shown.
        mainActivity.progressBar.animate().setDuration(500).alpha(0f);
        mainActivity.gpsLabel.animate().setDuration(500).alpha(0f);

        mainActivity.showGpsSnackbar();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProviderEnabled(String provider) {
        Log.i(TAG, "onProviderEnabled: " + provider);

        // Updates are requested again only while gpsDisabled is false, and only if fine location
        // permission is granted. onLocationChanged sets gpsDisabled to true, so this step is
        // skipped once any fix has been received.
        if (!mainActivity.gpsDisabled) {
            if (ContextCompat.checkSelfPermission(mainActivity, permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onProviderEnabled: !!!REQUEST LOCATION UPDATES AGAIN!!!");
                // A minimum time of 0 and a minimum distance of 0 ask for every fix the GPS
                // provider delivers. The GNSS status callback is registered alongside.
                mainActivity.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, MainActivity.locationListener);
                mainActivity.locationManager.registerGnssStatusCallback(mainActivity.gnssCallback);
            }
        }

        // If more than 1 time unit of session time has already passed, gpsAutoStart is set.
        if (mainActivity.differenceInTime > 1)
            mainActivity.gpsAutoStart = true;

        mainActivity.gpsEnabled = true;

        mainActivity.avgSpeedLabel.setText(mainActivity.getString(R.string.autoLocation) + mainActivity.getString(R.string.enabled));
        // The smaller text size is used while waiting for a fix. The next accurate fix sets it
        // back to 17 when it writes the heading.
        mainActivity.elapsedLabel.setTextSize(15);
        mainActivity.elapsedLabel.setText(mainActivity.getString(R.string.waiting));

        try {
            // The snackbar is only shown for the portrait layout. Any exception from showing it is
            // logged and ignored, so the fade-in below still runs.
            if (mainActivity.layoutName.equals("portraitLayout"))
                mainActivity.snackbar.show();
        } catch (Exception e) {
            Log.e(TAG, "onProviderEnabled: ", e);
        }
        mainActivity.progressBar.animate().setDuration(500).alpha(1f);
        mainActivity.gpsLabel.animate().setDuration(500).alpha(1f);
    }

    /**
     * This callback is left empty; provider state is handled entirely through the enabled and
     * disabled callbacks.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
