package com.gallalix.niksgps;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.GnssStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    public static boolean trackingActive;
    static LocationListener locationListener;
    public static boolean appExiting = false;
    Button resetButton;
    Toast statusToast;
    int themeBackgroundColor;
    Button cancelButton;
    int buttonTextColor;
    Button hintButton;
    int buttonPressedColor;
    String tripStartTime;
    Button lockButton;
    String lastTimestamp;
    int gpsStatus;
    TextView headerText;
    TextView tripInfoLabel;
    TextView tripInfoValue;
    int speedUnitCode;
    LocationManager locationManager;
    int tripState;
    TextView statusText;
    TextView detailText;
    int startFlag;
    int tripMode;
    TextView footerText;
    boolean gpsEnabled;
    AutoResizeTextView speedText;
    boolean reversedOrientation;
    String layoutName;
    boolean mirroredDisplay;
    SharedPreferences preferences;
    String speedUnitName;
    boolean pendingMenuUpdate;
    boolean simpleStartButton;
    boolean animationsDisabled;
    Menu optionsMenu;
    boolean buttonPressed;
    boolean gpsAutoStart;
    boolean showLongHint;
    Button mapButton;
    Button directionButton;
    int displayMode;
    boolean autoRotate;
    Button startButton;
    boolean rememberDisplayChoice;
    Button maxSpeedButton;
    boolean normalPortrait;
    Button minSpeedButton;
    int orientationCode = -1;
    boolean keepRunning = true;
    boolean locationUpdatesBlocked;
    GnssStatus.Callback gnssCallback;

    /**
     * Removes the previous listener before making a new one, so repeated calls never leave two
     * listeners getting GPS fixes. The listener is static, so it outlives this activity instance.
     */
    void setLocationListener() {
        LocationManager manager = locationManager;
        if (manager != null) {
            LocationListener listener = locationListener;
            if (listener != null) {
                manager.removeUpdates(listener);
            }
        }
        locationListener = new GpsLocationListener(this);
        try {
            // Either fine or coarse permission is enough (0 is PERMISSION_GRANTED). Nothing is
            // registered if updates are blocked or there is no LocationManager.
            if (locationManager != null && (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0
                    || ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0) && !locationUpdatesBlocked) {
                // A minimum time of 0 ms and a minimum distance of 0 m ask for every GPS fix as
                // soon as it arrives.
                locationManager.requestLocationUpdates("gps", 0L, 0.0F, locationListener);
                locationManager.registerGnssStatusCallback(gnssCallback);
            }
            return;
        } catch (Exception e) {
            Log.e("CoolTag", "setLocationListener: ", e);
            return;
        }
    }

    /**
     * Start button handler. If a trip is already running (tripMode 1), the press applies the
     * display layout. Otherwise it starts a trip when gpsStatus is 1, or rejects the press with a
     * hint.
     */
    public void done(View view) {
        int mode = tripMode;
        int unitIndex = -1;
        if (mode == 1) {
            Animation animation = AnimationUtils.loadAnimation(this, 2130771992);
            animation.setInterpolator(new SpringInterpolator(0.3, 20.0));
            startButton.startAnimation(animation);
            buttonPressed = true;
            startButton.setBackgroundColor(buttonPressedColor);
            startButton.setTextColor(buttonTextColor);
            int displayMode = this.displayMode;
            // -10 marks that no display mode is stored. Any other value outside 0..6 falls to the
            // error toast below.
            if (displayMode == -10) {
                // No display mode saved yet: let the user pick one
                rememberDisplayChoice = false;
                View dialogView = getLayoutInflater().inflate(2131493049, null);
                AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).show();
                styleDialog(dialog);
                // The mask drops alpha, so a black theme of any alpha gets the fixed dark
                // background instead of its own color.
                String colorHex = String.format("#%06X", Integer.valueOf(0xffffff & themeBackgroundColor));
                View dialogBackground = (LinearLayout) dialogView.findViewById(2131296732);
                if (colorHex.equals("#000000")) {
                    dialogBackground.setBackgroundColor(Color.parseColor("#F7373535"));
                } else {
                    dialogBackground.setBackgroundColor(themeBackgroundColor);
                }
                ListView displayList = (ListView) dialogView.findViewById(2131296737);
                displayList.setAdapter(new ArrayAdapter<>(this, 2131493052, getResources().getStringArray(2130903050)));
                MainActivity activity = this;
                // Positions 0..6 must stay in the same order as the string array shown, the saved
                // preference strings below and the displayMode switch further down.
                displayList.setOnItemClickListener((parent, itemView, position, id) -> {
                    switch (position) {
                        case 0:
                            activity.orientationCode = 0;
                            activity.reversedOrientation = false;
                            activity.applyPortraitLayout(0);
                            break;
                        case 1:
                            activity.orientationCode = 1;
                            activity.reversedOrientation = false;
                            activity.normalPortrait = true;
                            activity.applyPortraitLayout(1);
                            break;
                        case 2:
                            activity.orientationCode = -1;
                            activity.reversedOrientation = false;
                            activity.mirroredDisplay = false;
                            // 6 is SCREEN_ORIENTATION_SENSOR_LANDSCAPE. Cases 5 and 6 use 8,
                            // SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
                            activity.setRequestedOrientation(6);
                            activity.applyLandscapeLayout();
                            break;
                        case 3:
                            activity.orientationCode = -1;
                            activity.reversedOrientation = false;
                            activity.mirroredDisplay = true;
                            activity.setRequestedOrientation(6);
                            activity.applyLandscapeLayout();
                            break;
                        case 4:
                            activity.orientationCode = 1;
                            activity.reversedOrientation = true;
                            activity.normalPortrait = false;
                            activity.applyPortraitLayout(1);
                            break;
                        case 5:
                            activity.orientationCode = 3;
                            activity.reversedOrientation = true;
                            activity.mirroredDisplay = false;
                            activity.setRequestedOrientation(8);
                            activity.applyLandscapeLayout();
                            break;
                        case 6:
                            activity.orientationCode = 3;
                            activity.reversedOrientation = true;
                            activity.mirroredDisplay = true;
                            activity.setRequestedOrientation(8);
                            activity.applyLandscapeLayout();
                            break;
                        default:
                            break;
                    }
                    if (activity.rememberDisplayChoice) {
                        SharedPreferences.Editor editor = activity.preferences.edit();
                        switch (position) {
                            case 0:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886438));
                                    break;
                                }
                            case 1:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886439));
                                    break;
                                }
                            case 2:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886440));
                                    break;
                                }
                            case 3:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886441));
                                    break;
                                }
                            case 4:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886442));
                                    break;
                                }
                            case 5:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886443));
                                    break;
                                }
                            case 6:
                                {
                                    editor.putString("listPrefDisplay", activity.getString(2131886444));
                                    break;
                                }
                            default:
                                break;
                        }
                        // displayMode changes only when the choice is remembered, so an unsaved
                        // pick shows the dialog again on the next press.
                        activity.displayMode = position;
                        editor.apply();
                    }
                    dialog.dismiss();
                });
                ((CheckBox) dialogView.findViewById(2131296466))
                        .setOnCheckedChangeListener((button, checked) -> activity.rememberDisplayChoice = checked);
                return;
            }
            // Same mapping as the dialog, applied without asking once a mode is stored.
            switch (displayMode) {
                case 0:
                    orientationCode = 0;
                    reversedOrientation = false;
                    applyPortraitLayout(0);
                    return;
                case 1:
                    orientationCode = 1;
                    reversedOrientation = false;
                    normalPortrait = true;
                    applyPortraitLayout(1);
                    return;
                case 2:
                    orientationCode = -1;
                    reversedOrientation = false;
                    mirroredDisplay = false;
                    setRequestedOrientation(6);
                    applyLandscapeLayout();
                    return;
                case 3:
                    orientationCode = -1;
                    reversedOrientation = false;
                    mirroredDisplay = true;
                    setRequestedOrientation(6);
                    applyLandscapeLayout();
                    return;
                case 4:
                    orientationCode = 1;
                    reversedOrientation = true;
                    normalPortrait = false;
                    applyPortraitLayout(1);
                    return;
                case 5:
                    orientationCode = 3;
                    reversedOrientation = true;
                    mirroredDisplay = false;
                    setRequestedOrientation(8);
                    applyLandscapeLayout();
                    return;
                case 6:
                    orientationCode = 3;
                    reversedOrientation = true;
                    mirroredDisplay = true;
                    setRequestedOrientation(8);
                    applyLandscapeLayout();
                    return;
                default:
                    Toast.makeText(this, "Error in setting speed", Toast.LENGTH_SHORT).show();
                    return;
            }
        }
        Handler handler = new Handler();
        // gpsStatus 1 is the only state that starts a trip. All other values reach the rejection
        // path at the end.
        if (gpsStatus == 1) {
            if (!animationsDisabled && !simpleStartButton) {
                // Fades the button almost out over 700 ms. The 750 ms delayed task below recolors
                // it after the fade and fades it back in.
                startButton.animate().setDuration(700L).alpha(0.05F);
                Animation animation = AnimationUtils.loadAnimation(this, 2130771992);
                animation.setInterpolator(new SpringInterpolator(0.3, 20.0));
                startButton.startAnimation(animation);
            }
            tripMode = 1;
            Menu optionsMenu = this.optionsMenu;
            if (optionsMenu != null) {
                optionsMenu.findItem(2131296883).setVisible(true);
                this.optionsMenu.findItem(2131296938).setVisible(true);
                MainActivity activity = this;
                // Menu item views exist only after layout, so attach long-click handlers on the next loop
                new Handler().post(() -> {
                    View menuItemView = activity.findViewById(2131296938);
                    if (menuItemView != null) {
                        menuItemView.setOnLongClickListener(clicked -> {
                            activity.openQuickSettings(false, true);
                            return true;
                        });
                    }
                });
                new Handler().post(() -> {
                    View menuItemView = activity.findViewById(2131296855);
                    if (menuItemView != null) {
                        menuItemView.setOnLongClickListener(clicked -> {
                            // Long-pressing the exit item clears keepRunning and sets the static
                            // appExiting flag before finishing, so the flags are set before the
                            // activity closes.
                            activity.keepRunning = false;
                            appExiting = true;
                            activity.finish();
                            return true;
                        });
                    }
                });
            } else {
                // The options menu may not be created yet, so the visibility change is recorded
                // here and left to be done later.
                pendingMenuUpdate = true;
            }
            // startFlag makes sure trackingActive is set only on the first start.
            if (startFlag == 0) {
                trackingActive = true;
                startFlag = 1;
            }
            if (layoutName.equals("portraitLayout")) {
                lockButton.setVisibility(View.VISIBLE);
            }
            MainActivity activity = this;
            handler.postDelayed(() -> {
                if (!activity.animationsDisabled && !activity.simpleStartButton) {
                    activity.startButton.setBackgroundColor(Color.parseColor("#b95a11"));
                    activity.startButton.setTextColor(Color.WHITE);
                    activity.startButton.setText(activity.getString(2131886648));
                    activity.startButton.animate().setDuration(1000L).alpha(1.0F);
                }
            }, 750L);
            // The buttons slide back to translation 0 (and the lock button scales to 1) either
            // animated over 1100 ms or at once when animations are off.
            hintButton.setVisibility(View.GONE);
            if (!animationsDisabled) {
                minSpeedButton.animate().setDuration(1100L).translationX(0.0F);
                maxSpeedButton.animate().setDuration(1100L).translationX(0.0F);
                mapButton.animate().setDuration(1100L).translationX(0.0F);
                resetButton.animate().setDuration(1100L).translationX(0.0F);
                cancelButton.animate().setDuration(1100L).translationX(0.0F);
                directionButton.animate().setDuration(1100L).translationX(0.0F);
                lockButton.animate().setDuration(1100L).scaleY(1.0F);
                lockButton.animate().setDuration(1100L).scaleX(1.0F);
                tripInfoLabel.setVisibility(View.VISIBLE);
                tripInfoValue.setVisibility(View.VISIBLE);
                tripInfoLabel.animate().setDuration(500L).alpha(1.0F);
                tripInfoValue.animate().setDuration(500L).alpha(1.0F);
            } else {
                minSpeedButton.setTranslationX(0.0F);
                maxSpeedButton.setTranslationX(0.0F);
                mapButton.setTranslationX(0.0F);
                resetButton.setTranslationX(0.0F);
                cancelButton.setTranslationX(0.0F);
                directionButton.setTranslationX(0.0F);
                lockButton.setTranslationX(0.0F);
                lockButton.setTranslationX(0.0F);
                lockButton.setScaleY(1.0F);
                lockButton.setScaleX(1.0F);
            }
            String speedUnitName = this.speedUnitName;
            // Fails fast with a NullPointerException if no unit name is set. A switch on a null
            // String would throw anyway.
            speedUnitName.getClass();
            // Name-to-code mapping: "MPH"→1, "km/h"→2, "m/s"→3, "kts"→4. Any other name leaves
            // speedUnitCode unchanged.
            switch (speedUnitName) {
                case "MPH":
                    unitIndex = 0;
                    break;
                case "m/s":
                    unitIndex = 1;
                    break;
                case "kts":
                    unitIndex = 2;
                    break;
                case "km/h":
                    unitIndex = 3;
                    break;
                default:
                    break;
            }
            switch (unitIndex) {
                case 0:
                    speedUnitCode = 1;
                    break;
                case 1:
                    speedUnitCode = 3;
                    break;
                case 2:
                    speedUnitCode = 4;
                    break;
                case 3:
                    speedUnitCode = 2;
                    break;
                default:
                    break;
            }
            // Only a fresh trip (tripState 0) stamps the start time and starts the timer. A later
            // press with tripState 10 keeps the original start.
            if (tripState == 0) {
                // hh is a 12-hour clock with an AM/PM marker from "a". Locale.US keeps that marker
                // and the digits in English form on every device. The arrow character separates
                // date and time.
                lastTimestamp = tripStartTime = new SimpleDateFormat("MM/dd/yyyy\u27a0hh:mm:ss a", Locale.US).format(new Date());
                tripState = 10;
                startTripTimer();
            }
            logButtonEvent(startButton.getId(), "START_TRIP_Button");
            return;
        }
        // Rejected press: there is no GPS fix state 1, so the trip does not start.
        if (!animationsDisabled) {
            animateRejectedStart(startButton);
        }
        // The hint toast is shown only in the portrait layout. Other layouts get the animation
        // alone.
        if (showLongHint) {
            if (layoutName.equals("portraitLayout")) {
                // The previous toast is cancelled first so repeated presses replace the message
                // instead of queuing toasts.
                Toast toast = statusToast;
                if (toast != null) {
                    toast.cancel();
                }
                (statusToast = Toast.makeText(this, getString(2131886728) + getString(2131886565), Toast.LENGTH_SHORT)).show();
                return;
            }
        } else if (layoutName.equals("portraitLayout")) {
            Toast toast = statusToast;
            if (toast != null) {
                toast.cancel();
            }
            (statusToast = Toast.makeText(this, getString(2131886712), Toast.LENGTH_SHORT)).show();
        }
    }
}
