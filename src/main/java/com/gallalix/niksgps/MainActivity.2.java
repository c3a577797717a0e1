package com.gallalix.niksgps;

import android.Manifest;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.GnssStatus;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import java.util.ArrayList;

/**
 * Activity for the speed display. setLayoutState toggles between the normal screen (layoutMode 0)
 * and a full-size readout (layoutMode 1), and loadNativeAd fills an ad container.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static so it can be set outside this instance; setLayoutState calls hXMode only while it is
     * true.
     */
    public static boolean appInForeground;

    View adContainerView;
    NavigationView navigationView;
    FrameLayout adContainer;
    LinearLayout contentLayout;
    Button buttonStart;
    Button startButton;
    Button buttonCancel;
    Button buttonReset;
    Button buttonMapMode;
    Button maxSpeedButton;
    Button minSpeedButton;
    Button buttonMap;
    FloatingActionButton fabLocate;
    TextView errorLabel;
    TextView gpsLabel;
    TextView maxSpeedLabel;
    TextView avgSpeedLabel;
    TextView avgSpeedLabel2;
    TextView gpsInfoView;
    TextView timerView;
    TextView bigTimerView;
    TextView compassDirectionView;
    TextView countdownView;
    TextView accuracyLabel;
    TextView distanceLabel;
    TextView bearingLabel;
    TextView altitudeLabel;
    TextView headingLabel;
    TextView bottomBar;
    TextView avgLabel;
    TextView infoLabel;
    TextView altitudeView;
    TextView elapsedLabel;
    AutoResizeTextView bigSpeedView;
    AutoResizeTextView mainSpeedView;
    AutoResizeTextView countLeftView;
    AutoResizeTextView autoSizeSpeedText;
    AutoResizeTextView distanceView;
    AutoResizeTextView avgBigText;
    ProgressBar progressBar;

    ArrayList items;
    Bundle savedState;
    Bundle eventParams;
    private Typeface typeface;
    String adUnitId;

    AdLoader adLoader;

    private FirebaseAnalytics analytics;

    GnssStatus.Callback gnssCallback;
    /**
     * -1 means no full-size state is pending. It holds the last newOrientation while the full-size
     * readout is up and goes back to -1 on restore.
     */
    int pendingState = -1;
    int updateIntervalMs = 5000;
    int backColor;
    int layoutMode;
    int eventCount;
    int connectedFlag;
    int orientationCode;
    int rotationY;
    int speedUnit;
    boolean adShownOnBack;
    boolean autoMode = false;
    boolean isRunning;
    boolean gpsEnabled;
    boolean averageChecked;
    boolean checkBoxChecked;
    boolean countdownRunning;
    boolean countdownRunning2;
    boolean fixedOrientation;
    double maxSpeed2;
    double currentSpeed;
    long differenceInTime;
    String speedText;
    String avgSpeed;
    String distanceText;
    String layoutName;
    String distanceUnit;
    String movingAvgText;
    String speedUnit2;
    /**
     * The trailing space keeps the value apart from the unit appended after it, e.g. "0 " plus the
     * unit.
     */
    String maxSpeedText2 = "0 ";

    SharedPreferences prefs;

    /**
     * Shows the background-location menu entry only while that permission is denied. Before API 29
     * it is always hidden, because that permission only exists from API 29 on.
     */
    private void updateBackgroundLocationItem() {
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_set_locBackKey);
        if (Build.VERSION.SDK_INT >= 29) {
            // -1 is PackageManager.PERMISSION_DENIED, so the entry disappears once the permission
            // is granted.
            item.setVisible(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == -1);
        } else {
            item.setVisible(false);
        }
    }

    /**
     * Switches between the normal screen and the full-size readout. newOrientation 0 and 1 pick
     * the full-size style, and 2 and 3 also force a landscape orientation. It only changes views
     * when speedUnit is non-zero; in the full-size direction connectedFlag must also be 1.
     * Otherwise it shows a toast in portraitLayout and returns quietly in other layouts.
     */
    private void setLayoutState(int newOrientation) {
        // eventCount and pendingState change on every call that meets this test, in either
        // direction, not just when entering the full-size view.
        if (this.speedUnit != 0 && this.connectedFlag == 1) {
            this.eventCount++;
            this.pendingState = newOrientation;
        }
        // layoutMode 0 is the normal screen, so this branch builds the full-size view. The else
        // branch further down restores the normal one.
        if (this.layoutMode == 0) {
            if (this.speedUnit != 0 && this.connectedFlag == 1) {
                this.gpsLabel.animate().setDuration(500L).alpha(0.0f);
                this.progressBar.animate().setDuration(500L).alpha(0.0f);
                this.distanceLabel.animate().setDuration(500L).alpha(0.0f);
                this.countdownView.animate().setDuration(500L).alpha(0.0f);
                // Visibility 8 is View.GONE, so these take no space. 4 is INVISIBLE and keeps its
                // space, and 0 is VISIBLE.
                this.elapsedLabel.setVisibility(8);
                this.altitudeView.setVisibility(8);
                // Resets every scale to 1 first, because style 1 flips several views to -1.
                // Without this, a flip could carry over into style 0.
                if (newOrientation == 0 || newOrientation == 1) {
                    this.bigSpeedView.setScaleX(1.0f);
                    this.countLeftView.setScaleX(1.0f);
                    this.distanceView.setScaleX(1.0f);
                    this.bearingLabel.setScaleX(1.0f);
                    this.altitudeLabel.setScaleX(1.0f);
                    this.bottomBar.setScaleX(1.0f);
                    this.bigSpeedView.setScaleY(1.0f);
                    this.countLeftView.setScaleY(1.0f);
                    this.distanceView.setScaleY(1.0f);
                    this.bearingLabel.setScaleY(1.0f);
                    this.altitudeLabel.setScaleY(1.0f);
                    this.bottomBar.setScaleY(1.0f);
                }
                if (newOrientation == 0) {
                    this.timerView.setVisibility(4);
                    this.contentLayout.setVisibility(0);
                    // Typeface style 1 is Typeface.BOLD on the current font. Style 1 uses the
                    // custom typeface instead.
                    this.bigSpeedView.setTypeface(null, 1);
                    this.countLeftView.setTypeface(null, 1);
                    this.autoSizeSpeedText.setTypeface(null, 1);
                    this.distanceView.setTypeface(null, 1);
                    this.avgBigText.setTypeface(null, 1);
                    // orientationCode picks a horizontal slide-in: 1 enters from the right at
                    // +1500 px, 2 from the left. Either one clears rotationY, so the vertical
                    // check below is skipped and the horizontal slide wins.
                    if (this.orientationCode == 1) {
                        this.rotationY = 0;
                        this.contentLayout.setTranslationX(1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationX(0.0f);
                    } else if (this.orientationCode == 2) {
                        this.rotationY = 0;
                        this.contentLayout.setTranslationX(-1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationX(0.0f);
                    }
                    // rotationY picks a vertical slide-in: 1 enters from above, 2 from below. It
                    // also clears orientationCode, so the next call does not slide sideways.
                    if (this.rotationY == 1) {
                        this.orientationCode = 0;
                        this.contentLayout.setTranslationY(-1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationY(0.0f);
                    } else if (this.rotationY == 2) {
                        this.orientationCode = 0;
                        this.contentLayout.setTranslationY(1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationY(0.0f);
                    }
                    this.mainSpeedView.setVisibility(8);
                    this.buttonReset.setVisibility(8);
                    this.fabLocate.setVisibility(0);
                    this.maxSpeedLabel.setVisibility(8);
                    this.avgSpeedLabel2.setVisibility(8);
                    this.bigTimerView.setVisibility(8);
                    this.avgLabel.setVisibility(8);
                    this.startButton.setVisibility(8);
                    this.buttonStart.setVisibility(8);
                    this.buttonMap.setVisibility(8);
                    this.minSpeedButton.setVisibility(8);
                    this.maxSpeedButton.setVisibility(8);
                    this.buttonMapMode.setVisibility(8);
                    this.buttonCancel.setVisibility(8);
                    this.altitudeLabel.setText(getString(R.string.altitude_label));
                    this.bigSpeedView.setTextSize(100.0f);
                    this.countLeftView.setTextSize(100.0f);
                    this.autoSizeSpeedText.setTextSize(100.0f);
                    this.distanceView.setTextSize(100.0f);
                    if (this.speedText == null) {
                        this.bigSpeedView.setText("0 " + this.speedUnit2);
                    } else {
                        this.bigSpeedView.setText(this.speedText + this.speedUnit2);
                    }
                    if (this.averageChecked) {
                        if (this.movingAvgText == null) {
                            this.autoSizeSpeedText.setText("0 " + this.speedUnit2);
                        } else if (this.movingAvgText.length() <= 10) {
                            this.autoSizeSpeedText.setText(this.movingAvgText + this.speedUnit2);
                        } else {
                            this.autoSizeSpeedText.setText("* " + this.speedUnit2);
                        }
                    } else if (this.avgSpeed == null) {
                        this.autoSizeSpeedText.setText("0 " + this.speedUnit2);
                    } else {
                        this.autoSizeSpeedText.setText(this.avgSpeed + this.speedUnit2);
                    }
                    // landscapeLayout shows bare numbers; every other layout appends the speed and
                    // distance units.
                    if (this.layoutName.equals("landscapeLayout")) {
                        this.distanceView.setText(this.maxSpeedText2);
                        this.countLeftView.setText(this.distanceText);
                    } else {
                        this.distanceView.setText(this.maxSpeedText2 + this.speedUnit2);
                        this.countLeftView.setText(this.distanceText + this.distanceUnit);
                    }
                    // The countdown label replaces the altitude label only when both countdown
                    // flags are set.
                    if (this.countdownRunning2 && this.countdownRunning) {
                        this.altitudeLabel.setText(getString(R.string.countdown_running_label));
                    }
                }
                if (newOrientation == 1) {
                    // A scaleY of -1 mirrors a view vertically. The fixedOrientation branch leaves
                    // the large views unmirrored, while the else branch mirrors them too.
                    this.mainSpeedView.setScaleY(-1.0f);
                    this.timerView.setScaleY(-1.0f);
                    this.bigSpeedView.setTypeface(this.typeface);
                    this.countLeftView.setTypeface(this.typeface);
                    this.autoSizeSpeedText.setTypeface(this.typeface);
                    this.distanceView.setTypeface(this.typeface);
                    this.avgBigText.setTypeface(this.typeface);
                    this.timerView.setVisibility(4);
                    this.contentLayout.setVisibility(0);
                    if (this.orientationCode == 1) {
                        this.rotationY = 0;
                        this.contentLayout.setTranslationX(1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationX(0.0f);
                    } else if (this.orientationCode == 2) {
                        this.rotationY = 0;
                        this.contentLayout.setTranslationX(-1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationX(0.0f);
                    }
                    if (this.rotationY == 1) {
                        this.orientationCode = 0;
                        this.contentLayout.setTranslationY(-1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationY(0.0f);
                    } else if (this.rotationY == 2) {
                        this.orientationCode = 0;
                        this.contentLayout.setTranslationY(1500.0f);
                        this.contentLayout.animate().setDuration(1000L).translationY(0.0f);
                    }
                    // With fixedOrientation set, the speed is rounded to a whole number, e.g.
                    // currentSpeed 57.6 shows "58". It is drawn at 500 sp above max speed and
                    // distance.
                    if (this.fixedOrientation) {
                        this.distanceView.setTextSize(100.0f);
                        this.countLeftView.setTextSize(100.0f);
                        this.bearingLabel.setTextSize(20.0f);
                        this.bottomBar.setTextSize(20.0f);
                        this.altitudeLabel.setTextSize(20.0f);
                        String sb = ("" + Math.round(this.currentSpeed));
                        String str = Math.round(this.maxSpeed2) + " ";
                        this.bigSpeedView.setTextSize(500.0f);
                        this.bigSpeedView.setText(sb);
                        if (this.layoutName.equals("landscapeLayout")) {
                            this.distanceView.setText(str);
                            this.countLeftView.setText(this.distanceText);
                        } else {
                            this.distanceView.setText(str + this.speedUnit2);
                            this.countLeftView.setText(this.distanceText + this.distanceUnit);
                        }
                        // Height 0 with a weight splits the column by ratio. Weights 8+1+2+1+2+1 =
                        // 15, so bigSpeedView gets 8/15 of the height.
                        LinearLayout.LayoutParams layoutParams31 = new LinearLayout.LayoutParams(-1, 0, 8.0f);
                        LinearLayout.LayoutParams layoutParams32 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        LinearLayout.LayoutParams layoutParams33 = new LinearLayout.LayoutParams(-1, 0, 2.0f);
                        LinearLayout.LayoutParams layoutParams34 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        LinearLayout.LayoutParams layoutParams35 = new LinearLayout.LayoutParams(-1, 0, 2.0f);
                        LinearLayout.LayoutParams layoutParams36 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        layoutParams32.setMargins(0, 45, 0, 0);
                        this.bearingLabel.setLayoutParams(layoutParams32);
                        this.bigSpeedView.setLayoutParams(layoutParams31);
                        this.bottomBar.setLayoutParams(layoutParams34);
                        this.distanceView.setLayoutParams(layoutParams33);
                        this.altitudeLabel.setLayoutParams(layoutParams36);
                        this.countLeftView.setLayoutParams(layoutParams35);
                    } else {
                        // Four weighted rows, 7+1+3+1 = 12, so bigSpeedView gets 7/12 of the
                        // height. distanceView and bottomBar are hidden below.
                        LinearLayout.LayoutParams layoutParams43 = new LinearLayout.LayoutParams(-1, 0, 7.0f);
                        LinearLayout.LayoutParams layoutParams44 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        LinearLayout.LayoutParams layoutParams45 = new LinearLayout.LayoutParams(-1, 0, 3.0f);
                        LinearLayout.LayoutParams layoutParams46 = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                        layoutParams44.setMargins(0, 45, 0, 0);
                        this.bigSpeedView.setLayoutParams(layoutParams43);
                        this.bearingLabel.setLayoutParams(layoutParams44);
                        this.countLeftView.setLayoutParams(layoutParams45);
                        this.altitudeLabel.setLayoutParams(layoutParams46);
                        this.bigSpeedView.setScaleY(-1.0f);
                        this.countLeftView.setScaleY(-1.0f);
                        this.bearingLabel.setScaleY(-1.0f);
                        this.altitudeLabel.setScaleY(-1.0f);
                        this.countLeftView.setTextSize(300.0f);
                        this.bearingLabel.setTextSize(25.0f);
                        this.altitudeLabel.setTextSize(25.0f);
                        String dist = ("" + Math.round(this.currentSpeed));
                        // Only the text before the first space is shown, e.g. "12.4 km" gives
                        // "12.4". The unit moves to altitudeLabel and the speed unit to
                        // bearingLabel.
                        String ds[] = this.distanceText.split(" ");
                        this.bigSpeedView.setTextSize(500.0f);
                        this.bigSpeedView.setText(dist);
                        this.countLeftView.setText(ds[0]);
                        this.distanceView.setVisibility(8);
                        this.bottomBar.setVisibility(8);
                        this.bearingLabel.setText(this.speedUnit2);
                        this.altitudeLabel.setText(this.distanceUnit);
                    }
                    // Gravity 49 is Gravity.TOP | Gravity.CENTER_HORIZONTAL.
                    this.countLeftView.setGravity(49);
                    this.bigSpeedView.setGravity(49);
                    this.autoSizeSpeedText.setVisibility(8);
                    this.avgBigText.setVisibility(8);
                    this.avgSpeedLabel.setVisibility(8);
                    this.headingLabel.setVisibility(8);
                    this.fabLocate.setVisibility(0);
                    this.mainSpeedView.setVisibility(8);
                    this.buttonReset.setVisibility(8);
                    this.maxSpeedLabel.setVisibility(8);
                    this.avgSpeedLabel2.setVisibility(8);
                    this.bigTimerView.setVisibility(8);
                    this.avgLabel.setVisibility(8);
                    this.startButton.setVisibility(8);
                    this.buttonStart.setVisibility(8);
                    this.buttonMap.setVisibility(8);
                    this.minSpeedButton.setVisibility(8);
                    this.maxSpeedButton.setVisibility(8);
                    this.buttonMapMode.setVisibility(8);
                    this.buttonCancel.setVisibility(8);
                }
                // layoutMode must be 1 before applyLayoutVisibility runs, and before the next
                // call, which relies on it to choose the restore branch.
                this.layoutMode = 1;
                this.infoLabel.setVisibility(8);
                applyLayoutVisibility();
                // 6 is SCREEN_ORIENTATION_SENSOR_LANDSCAPE and 8 is
                // SCREEN_ORIENTATION_REVERSE_LANDSCAPE. delayOrientationUnlock follows each
                // request.
                if (newOrientation == 2) {
                    setRequestedOrientation(6);
                    delayOrientationUnlock();
                }
                if (newOrientation == 3) {
                    setRequestedOrientation(8);
                    delayOrientationUnlock();
                    return;
                }
                return;
            } else if (this.connectedFlag == 0) {
                if (this.gpsEnabled) {
                    if (this.layoutName.equals("portraitLayout")) {
                        Toast.makeText(this, getString(R.string.location_updates_off_message) + getString(R.string.enable_locationMode), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                } else if (this.layoutName.equals("portraitLayout")) {
                    Toast.makeText(this, getString(R.string.turn_on_gps), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    return;
                }
            } else if (this.layoutName.equals("portraitLayout")) {
                Toast.makeText(this, getString(R.string.def_speed_sensor) + " \"" + getString(R.string.save) + "\"", Toast.LENGTH_SHORT).show();
                return;
            } else {
                return;
            }
        } else if (this.speedUnit != 0) {
            this.errorLabel.setVisibility(0);
            this.gpsLabel.animate().setDuration(500L).alpha(1.0f);
            this.errorLabel.animate().setDuration(500L).alpha(1.0f);
            this.avgLabel.animate().setDuration(500L).alpha(1.0f);
            this.altitudeView.animate().setDuration(500L).alpha(1.0f);
            this.distanceLabel.animate().setDuration(500L).alpha(1.0f);
            this.countdownView.animate().setDuration(500L).alpha(1.0f);
            this.elapsedLabel.animate().setDuration(500L).alpha(1.0f);
            // The progress bar fades back in only while connectedFlag is 0.
            if (this.connectedFlag == 0) {
                this.progressBar.animate().setDuration(500L).alpha(1.0f);
            }
            if (newOrientation == 0) {
                this.contentLayout.setVisibility(8);
                this.mainSpeedView.setVisibility(0);
                this.buttonReset.setVisibility(0);
                // The locate button is shown only when savedState is set. In portraitLayout it is
                // hidden again at the end anyway.
                if (this.savedState == null) {
                    this.fabLocate.setVisibility(8);
                } else {
                    this.fabLocate.setVisibility(0);
                }
                this.timerView.setVisibility(0);
                this.elapsedLabel.setVisibility(0);
                this.altitudeView.setVisibility(0);
                this.elapsedLabel.setAlpha(0.0f);
                this.elapsedLabel.animate().setDuration(500L).alpha(1.0f);
                this.altitudeView.setAlpha(0.0f);
                this.altitudeView.animate().setDuration(500L).alpha(1.0f);
                this.errorLabel.setAlpha(0.0f);
                this.errorLabel.animate().setDuration(500L).alpha(1.0f);
                this.avgLabel.setAlpha(0.0f);
                this.avgLabel.animate().setDuration(500L).alpha(1.0f);
            }
            if (newOrientation == 1) {
                this.contentLayout.setVisibility(8);
                this.countLeftView.setTextSize(100.0f);
                this.bigSpeedView.setScaleY(1.0f);
                this.countLeftView.setScaleY(1.0f);
                this.autoSizeSpeedText.setVisibility(0);
                this.avgBigText.setVisibility(0);
                this.distanceView.setVisibility(0);
                this.avgSpeedLabel.setVisibility(0);
                this.headingLabel.setVisibility(0);
                this.bottomBar.setVisibility(0);
                this.bearingLabel.setVisibility(0);
                this.altitudeLabel.setVisibility(0);
                this.elapsedLabel.setVisibility(0);
                this.altitudeView.setVisibility(0);
                this.elapsedLabel.setAlpha(0.0f);
                this.elapsedLabel.animate().setDuration(500L).alpha(1.0f);
                this.altitudeView.setAlpha(0.0f);
                this.altitudeView.animate().setDuration(500L).alpha(1.0f);
                this.errorLabel.setAlpha(0.0f);
                this.errorLabel.animate().setDuration(500L).alpha(1.0f);
                this.avgLabel.setAlpha(0.0f);
                this.avgLabel.animate().setDuration(500L).alpha(1.0f);
                this.bearingLabel.setTextSize(18.0f);
                this.altitudeLabel.setTextSize(18.0f);
                this.bearingLabel.setScaleY(1.0f);
                this.altitudeLabel.setScaleY(1.0f);
                this.bearingLabel.setText(getString(R.string.bearing_label));
                this.altitudeLabel.setText(getString(R.string.altitude_label));
                if (this.savedState == null) {
                    this.fabLocate.setVisibility(8);
                } else {
                    this.fabLocate.setVisibility(0);
                }
                this.timerView.setVisibility(0);
                this.mainSpeedView.setVisibility(0);
                this.buttonReset.setVisibility(0);
                // One params object is shared by five views, so each gets weight 4.5 against 1.5
                // for the four label rows.
                LinearLayout.LayoutParams layoutParams47 = new LinearLayout.LayoutParams(-1, 0, 4.5f);
                this.bigSpeedView.setLayoutParams(layoutParams47);
                this.distanceView.setLayoutParams(layoutParams47);
                this.autoSizeSpeedText.setLayoutParams(layoutParams47);
                this.countLeftView.setLayoutParams(layoutParams47);
                this.avgBigText.setLayoutParams(layoutParams47);
                LinearLayout.LayoutParams layoutParams48 = new LinearLayout.LayoutParams(-1, 0, 1.5f);
                LinearLayout.LayoutParams layoutParams49 = new LinearLayout.LayoutParams(-1, 0, 1.5f);
                layoutParams49.setMargins(0, 45, 0, 0);
                this.bearingLabel.setLayoutParams(layoutParams49);
                this.altitudeLabel.setLayoutParams(layoutParams48);
                this.avgSpeedLabel.setLayoutParams(layoutParams48);
                this.bottomBar.setLayoutParams(layoutParams48);
                this.headingLabel.setLayoutParams(layoutParams48);
                // fixedOrientation is cleared here, so the next style-1 switch takes the mirrored
                // layout unless something sets it again.
                if (this.fixedOrientation) {
                    this.fixedOrientation = false;
                    this.distanceView.setTextSize(100.0f);
                    this.bottomBar.setTextSize(18.0f);
                }
            }
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so this is 35 dp rather than sp.
            this.mainSpeedView.setTextSize(1, 35.0f);
            this.mainSpeedView.setScaleY(1.0f);
            this.timerView.setScaleY(1.0f);
            RelativeLayout.LayoutParams layoutParams53 = new RelativeLayout.LayoutParams(-2, -2);
            // Rule 10 is RelativeLayout.ALIGN_PARENT_TOP, and -1 is RelativeLayout.TRUE.
            layoutParams53.addRule(10, -1);
            this.mainSpeedView.setLayoutParams(layoutParams53);
            this.maxSpeedLabel.setVisibility(0);
            this.avgSpeedLabel2.setVisibility(0);
            this.bigTimerView.setVisibility(0);
            this.timerView.setVisibility(0);
            this.avgLabel.setVisibility(0);
            this.startButton.setVisibility(0);
            this.buttonStart.setVisibility(0);
            this.buttonMap.setVisibility(0);
            this.minSpeedButton.setVisibility(0);
            this.maxSpeedButton.setVisibility(0);
            this.buttonMapMode.setVisibility(0);
            this.buttonCancel.setVisibility(0);
            // Clears the pending state set when the full-size view was entered.
            this.pendingState = -1;
            if (this.autoMode) {
                // hXMode runs only in autoMode, when differenceInTime exceeds 660 and the app is
                // in the foreground. adShownOnBack records that it ran.
                if (this.differenceInTime > 660 && appInForeground) {
                    hXMode();
                    this.adShownOnBack = true;
                }
            }
            this.infoLabel.setVisibility(0);
            this.layoutMode = 0;
            // portraitLayout always hides the locate button, overriding the savedState check
            // above.
            if (this.layoutName.equals("portraitLayout")) {
                this.fabLocate.setVisibility(8);
                return;
            }
            return;
        } else if (this.connectedFlag == 0) {
            if (this.gpsEnabled) {
                if (this.layoutName.equals("portraitLayout")) {
                    Toast.makeText(this, getString(R.string.location_updates_off_message) + getString(R.string.enable_locationMode), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            } else if (this.layoutName.equals("portraitLayout")) {
                Toast.makeText(this, getString(R.string.turn_on_gps), Toast.LENGTH_SHORT).show();
                return;
            } else {
                return;
            }
        } else if (this.layoutName.equals("portraitLayout")) {
            Toast.makeText(this, getString(R.string.def_speed_sensor) + " \"" + getString(R.string.save) + "\"", Toast.LENGTH_SHORT).show();
            return;
        } else {
            return;
        }
    }

    /**
     * Only logs the consent flag. A missing key counts as no consent.
     */
    private void initXmode() {
        if (prefs.getBoolean("key_hasDataConsent", false)) {
            Log.i("CoolTag", "initXmode: hasDataConsent");
        } else {
            Log.i("CoolTag", "initXmode: !hasDataConsent");
        }
    }

    /**
     * Builds a loader for one native ad and fills adContainer when the ad arrives. adContainer is
     * reassigned on every call.
     */
    private void loadNativeAd() {
        this.adContainerView = View.inflate(this, R.layout.nativeadslayout, null);
        this.adContainer = (FrameLayout) adContainerView.findViewById(R.id.native_ad_container);
        AdLoader.Builder builder =
                new AdLoader.Builder(this, adUnitId);
        MainActivity activity = MainActivity.this;
        builder.forNativeAd(unifiedNativeAd -> {
            LinearLayout contentLayout = activity.findViewById(R.id.contentLayout);
            NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_unified, contentLayout, false);
            TextView headlineView = adView.findViewById(R.id.ad_headline);
            Button callToActionView = adView.findViewById(R.id.ad_call_to_action);
            ImageView iconView = adView.findViewById(R.id.ad_icon);
            TextView priceView = adView.findViewById(R.id.ad_price);
            RatingBar starRatingView = adView.findViewById(R.id.ad_stars);
            TextView bodyView = adView.findViewById(R.id.ad_body);
            LinearLayout adLayout = adView.findViewById(R.id.nativeAdView);
            adLayout.setBackgroundColor(activity.backColor);

            headlineView.setText(unifiedNativeAd.getHeadline());

            callToActionView.setText(unifiedNativeAd.getCallToAction());

            NativeAd.Image icon = unifiedNativeAd.getIcon();
            if (icon != null) {
                iconView.setImageDrawable(icon.getDrawable());
            } else {
                // A missing icon is GONE and gives up its space.
                iconView.setVisibility(8);
            }
            Double starRating = unifiedNativeAd.getStarRating();
            if (starRating != null) {
                starRatingView.setRating(starRating.floatValue());
            } else {
                // A missing rating is INVISIBLE, so the row keeps its height.
                starRatingView.setVisibility(4);
            }

            priceView.setText(unifiedNativeAd.getPrice());

            bodyView.setText(unifiedNativeAd.getBody());

            adView.setHeadlineView(headlineView);
            adView.setCallToActionView(callToActionView);
            adView.setIconView(iconView);
            adView.setPriceView(priceView);
            adView.setBodyView(bodyView);

            // The rating view is registered only when the ad carries a rating.
            if (starRating != null) {
                adView.setStarRatingView(starRatingView);
            }

            // Asset views are registered before setNativeAd binds the ad. The container is then
            // emptied, so each loaded ad replaces the previous one instead of stacking.
            adView.setNativeAd(unifiedNativeAd);

            // Display the native ad.
            activity.adContainer.removeAllViews();
            activity.adContainer.addView(adView);
        });
        adLoader = builder.build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * The result value is not used. The menu entry is refreshed from the current permission state.
     */
    public static void onBackgroundLocationPermissionResult(MainActivity mainActivity, e.a_2 result) {
        mainActivity.updateBackgroundLocationItem();
    }

    // Centralized log for UI button events
    private void logButtonEvent(int buttonId, String eventName) {
        // eventParams is one shared Bundle, so ButtonId is overwritten on each call and any other
        // keys carry over to later events.
        eventParams.putInt("ButtonId", buttonId);
        analytics.logEvent(eventName, eventParams);
    }

    public static void onUpdateInfoReceived(MainActivity mainActivity, V2.a_2 updateInfo) {
        // A flexible update starts only when b() returns 2; any other value is ignored.
        if (updateInfo.b() == 2) {
            mainActivity.startFlexibleUpdate(updateInfo);
        }
    }

    private void playNotifySound() {
        FirebaseCrashlytics.getInstance().log("notifying_sound");
        // MediaPlayer.create returns null when the player cannot be created. In that case nothing
        // plays and "notified_sound" is not logged.
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.notify_sound);
        if (mediaPlayer != null) {
            mediaPlayer.start();
            // The player frees itself when playback ends, since no reference to it is kept.
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            FirebaseCrashlytics.getInstance().log("notified_sound");
        }
    }
}
