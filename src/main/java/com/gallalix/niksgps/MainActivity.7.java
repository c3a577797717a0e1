package com.gallalix.niksgps;

import static android.util.TypedValue.COMPLEX_UNIT_SP;

import V4.A_2;
import V4.B_2;
import V4.D_2;
import V4.E_2;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.google.android.material.snackbar.Snackbar;
import helpers.AppHelper;
import app.dialog.StatusBarColors;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    public static int firstRunFlag;
    public static boolean trackingActive;
    public static final A_2 JSON_MEDIA_TYPE = A_2.e("application/json; charset=utf-8");
    Button saveDirections;
    int backColor;
    Button stopButton;
    int textColor;
    Button histButton;
    String lastTimestamp;
    Button resButton;
    ProgressBar progressBar;
    AppHelper appHelper;
    int connectedFlag;
    TextView labelCellResult4;
    //Assign Toolbar from the xml (find it in the main activity class)
    Toolbar myToolBar;
    TextView gpsLabel;
    int handledFirstFix;
    TextView labelCellResult2;
    TextView labelDistance;
    TextView labelError;
    boolean gpsConnectedVibrate;
    TextView labelBearing;
    boolean autoLaunchEnabled;
    TextView labelHead;
    TextView labelElapsedTime;
    boolean autoOrientationEnabled;
    TextView labelCellResult5;
    TextView labelSpeedResult2;
    TextView labelAverage;
    TextView labelCellResult2a;
    TextView labelAverageResult;
    TextView labelAverageResult2;
    int elapsedSeconds;
    TextView labelCellResult7;
    int launchCount;
    TextView labelCellResult3a;
    int lockState;
    TextView labelElapsed;
    int savedCount;
    TextView labelCellResult3;
    TextView labelAlt;
    TextView labelMaxSpeed;
    TextView labelCellResult;
    TextView backgroundLabel;
    AutoResizeTextView labelCellResultSpeedBig;
    AutoResizeTextView labelCellResultBig;
    AutoResizeTextView labelDistanceResult;
    String installDate;
    boolean statsVisible;
    AutoResizeTextView labelAverageResultBig;
    AutoResizeTextView labelDistanceResultBig2;
    AutoResizeTextView labelCellResult3Big;
    boolean mirrored;
    Bundle savedState;
    String layoutFileUsed;
    boolean mapVisible;
    Snackbar mySnackbar;
    Snackbar mySnackbar1;
    LinearLayout contentLayout;
    RelativeLayout mainLayout;
    Vibrator vibrator;
    boolean flipOrientation;
    RelativeLayout bottomBarLayout;
    SharedPreferences preferences;
    SharedPreferences prefs;
    SharedPreferences prefsColors;
    boolean gpsAutoStart;
    Menu optionsMenu;
    Button mapDirectionsButton;
    Button loggingButton;
    int screenMode;
    Button mapButton;
    int displayIndex;
    Button optButton;
    int retryCount;
    Button startButton;
    Button maxButton;
    boolean fixedOrientation;
    Button minButton;
    /**
     * Also the delay before the orientation setting is applied after the first fix.
     */
    int updateInterval = 5000; // Default: get speed/altitude/bearing reading from GPS every  5000ms (5 seconds)
    int lastOrientation = -1;
    B_2 httpClient;
    private final e.c_2 settingsLauncher3;

    // set icon color for options menu
    // Changes icon color, toolbar title color, sets all text to changed color
    final void setIconsColor(int c){

        if (optionsMenu != null) {
            Drawable prefsIcon = optionsMenu.findItem(R.id.preferences).getIcon();
            Drawable mapIcon = optionsMenu.findItem(R.id.lockButton).getIcon();
            Drawable logIcon = optionsMenu.findItem(R.id.triphistory).getIcon();
            Drawable gmapsIcon = optionsMenu.findItem(R.id.lockButton).getIcon();
            prefsIcon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
            mapIcon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
            logIcon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
            gmapsIcon.setColorFilter(c, PorterDuff.Mode.SRC_IN);
        }

        // You can set color hex values same as CSS stylesheet
        @SuppressLint("DefaultLocale") String hexColor = String.format("#%06X", (0xFFFFFF & c));
        // Modify the reset button
        Drawable buttonDrawable = resButton.getBackground();
        // The mask drops the alpha byte, so 0x80FFFFFF and 0xFFFFFFFF both give "#FFFFFF". For
        // white at any alpha the filter is cleared, so the button keeps its own background instead
        // of being tinted.
        if (!hexColor.equals("#FFFFFF")) {
            buttonDrawable.setColorFilter(c, PorterDuff.Mode.SRC_IN);
        }
        else{
            buttonDrawable.clearColorFilter();
        }

        myToolBar.setTitleTextColor(c);

        // text view elements
        labelAlt.setTextColor(c);
        labelDistance.setTextColor(c);
        labelError.setTextColor(c);
        labelMaxSpeed.setTextColor(c);
        labelCellResult2a.setTextColor(c);
        labelAverageResult2.setTextColor(c);
        labelCellResultSpeedBig.setTextColor(c);
        gpsLabel.setTextColor(c);
        labelCellResult2.setTextColor(c);
        labelCellResult4.setTextColor(c);
        labelCellResult.setTextColor(c);
        backgroundLabel.setTextColor(c);
        // The alpha is fixed at 0.08 after the color change, so the background label stays faint
        // whatever color is passed.
        backgroundLabel.setAlpha(0.08f);
        labelCellResultBig.setTextColor(c);
        labelDistanceResult.setTextColor(c);
        labelAverageResultBig.setTextColor(c);
        labelDistanceResultBig2.setTextColor(c);
        labelCellResult3Big.setTextColor(c);
        labelAverageResult.setTextColor(c);
        labelCellResult5.setTextColor(c);
        labelSpeedResult2.setTextColor(c);
        labelElapsed.setTextColor(c);
        labelCellResult7.setTextColor(c);
        labelCellResult3.setTextColor(c);
        labelCellResult3a.setTextColor(c);
        labelAverage.setTextColor(c);
        labelElapsedTime.setTextColor(c);
        labelHead.setTextColor(c);
        labelBearing.setTextColor(c);

        // Set the button text color
        startButton.setTextColor(c);
        mapDirectionsButton.setTextColor(c);
        saveDirections.setTextColor(c);
        stopButton.setTextColor(c);
        histButton.setTextColor(c);
        mapButton.setTextColor(c);
        minButton.setTextColor(c);
        maxButton.setTextColor(c);

        // Changes color of the dividers lines
        if(layoutFileUsed.equals("portraitLayout")){
            View v0h = contentLayout.findViewById(R.id.divider0h);
            View vh = contentLayout.findViewById(R.id.divider1);
            View vh1 = contentLayout.findViewById(R.id.divider2);
            View vh2 = contentLayout.findViewById(R.id.divider3);
            v0h.setBackgroundColor(c);
            vh.setBackgroundColor(c);
            vh1.setBackgroundColor(c);
            vh2.setBackgroundColor(c);
        }
        else {
            View lv0 = contentLayout.findViewById(R.id.divider0);
            View lv1 = contentLayout.findViewById(R.id.divider0a);
            lv0.setBackgroundColor(c);
            lv1.setBackgroundColor(c);
        }

        // Tints the overflow icon
        final Drawable upArrow = myToolBar.getOverflowIcon();
        if (upArrow != null) {
            final Drawable drawable = DrawableCompat
                    .r(upArrow);
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // users of the same overflow icon.
            DrawableCompat.n(drawable.mutate(), c);
            myToolBar.setOverflowIcon(drawable);
        }

        // Sets the back arrow to the correct color
        MainActivity activity = this;
        // Posted to the toolbar's queue, so it runs on a later pass and catches a navigation icon
        // set after this call. The null check is repeated because the icon may still be unset
        // then.
        myToolBar.post(() -> {
            if (activity.myToolBar.getNavigationIcon() != null) {
                activity.myToolBar.getNavigationIcon().mutate()
                        .setColorFilter(c, PorterDuff.Mode.SRC_IN);
            }
        });
    }

    // Changes the toolbar color.
    final void setToolbarColor(int c){
        if (getSupportActionBar() != null) {
            getSupportActionBar().r(new ColorDrawable(c));
        }
    }

    // Long vibration (500 ms)
    final void vibrateLong() {
        vibrator.vibrate(500L);
    }

    // Short vibration (100 ms)
    final void vibrateShort() {
        vibrator.vibrate(100L);
    }

    public static void onLaunchResult(s2.e_2 result) {}

    // Applies the five theme colours and saves them
    private void saveColors(int statusColor, int toolbarColor, int backColor, int iconsColor, int buttonColor) {
        // Colors are applied to the views first and written afterwards. apply() saves
        // asynchronously, so a read right after may still see old values.
        setStatusBarColor(statusColor);
        setToolbarColor(toolbarColor);
        setBackColor(backColor);
        setIconsColor(iconsColor);
        setButtonColor(buttonColor);

        SharedPreferences.Editor editor = prefsColors.edit();
        editor.putInt("key_status_color", statusColor);
        editor.putInt("key_toolbar_color", toolbarColor);
        editor.putInt("key_back_color", backColor);
        // The icons color is stored under "key_text_color", and readers must use that key.
        editor.putInt("key_text_color", iconsColor);
        editor.putInt("key_button_color", buttonColor);
        editor.apply();
    }

    // Explains and asks for background location access (Android 10 and later);
    // sends the user to the app settings when no rationale can be shown
    private void requestBackgroundLocation() {
        // ACCESS_BACKGROUND_LOCATION exists only from API 29. Older versions return without any
        // dialog.
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        // A rationale is shown only after an earlier denial. If the user was never asked or chose
        // "don't ask again", the else path sends them to this app's details screen.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
            new AlertDialog.Builder(this).setTitle("Background running permission").setMessage(getString(2131886143))
                    .setPositiveButton("NEXT", (dialog, which) ->
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 1233))
                    .setNegativeButton("CANCEL", (dialog, which) -> {}).create().show();
            return;
        }
        new AlertDialog.Builder(this).setTitle("Background running permission").setMessage(getString(2131886144))
                .setPositiveButton("SETTINGS", (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    settingsLauncher3.a(intent);
                })
                .setNegativeButton("CANCEL", (dialog, which) -> {}).create().show();
    }

    final void setBackColor(int c){
        mainLayout.setBackgroundColor(c);
        contentLayout.setBackgroundColor(c);
        bottomBarLayout.setBackgroundColor(c);
    }

    public static void onInitDataConsentResult(MainActivity activity, e.a_2 result) {
        activity.initDataConsent();
    }

    final void setButtonColor(int c) {
        mapDirectionsButton.setBackgroundColor(c);
        saveDirections.setBackgroundColor(c); stopButton.setBackgroundColor(c);
        loggingButton.setBackgroundColor(c);mapButton.setBackgroundColor(c);optButton.setBackgroundColor(c);
        startButton.setBackgroundColor(c);maxButton.setBackgroundColor(c); minButton.setBackgroundColor(c);
        histButton.setBackgroundColor(c);
    }

    public static void onBackgroundLocationResult(MainActivity activity, e.a_2 result) {
        activity.updateBackgroundLocationItem();
    }

    // Applies an all-red theme with white text
    final void setRedTheme(){
        // Changes the layout and button colors
        mainLayout.setBackgroundColor(Color.RED);
        contentLayout.setBackgroundColor(Color.RED);
        bottomBarLayout.setBackgroundColor(Color.RED);

        startButton.setBackgroundColor(Color.RED);
        mapButton.setBackgroundColor(Color.RED);
        maxButton.setBackgroundColor(Color.RED);
        minButton.setBackgroundColor(Color.RED);
        mapDirectionsButton.setBackgroundColor(Color.RED);
        saveDirections.setBackgroundColor(Color.RED);
        stopButton.setBackgroundColor(Color.RED);

        if (getSupportActionBar() != null) {
            getSupportActionBar().r(new ColorDrawable(Color.RED));
        }

        // Change the status bar to a dark red color
        StatusBarColors.setBarColorFromHex(getWindow(), "#FFBB030C");

        startButton.setTextColor(Color.WHITE);
        mapButton.setTextColor(Color.WHITE);
        maxButton.setTextColor(Color.WHITE);
        minButton.setTextColor(Color.WHITE);
        mapDirectionsButton.setTextColor(Color.WHITE);
        saveDirections.setTextColor(Color.WHITE);
        stopButton.setTextColor(Color.WHITE);

        // text view elements
        labelAlt.setTextColor(Color.WHITE);
        labelDistance.setTextColor(Color.WHITE);
        labelError.setTextColor(Color.WHITE);
        labelMaxSpeed.setTextColor(Color.WHITE);
        labelCellResult2a.setTextColor(Color.WHITE);
        labelAverageResult2.setTextColor(Color.WHITE);
        labelCellResultSpeedBig.setTextColor(Color.WHITE);
        gpsLabel.setTextColor(Color.WHITE);
        labelCellResult2.setTextColor(Color.WHITE);
        labelCellResult4.setTextColor(Color.WHITE);
        labelCellResult.setTextColor(Color.WHITE);
        backgroundLabel.setTextColor(Color.WHITE);
        backgroundLabel.setAlpha(0.08f);
        labelCellResultBig.setTextColor(Color.WHITE);
        labelDistanceResult.setTextColor(Color.WHITE);
        labelAverageResultBig.setTextColor(Color.WHITE);
        labelDistanceResultBig2.setTextColor(Color.WHITE);
        labelCellResult3Big.setTextColor(Color.WHITE);
        labelAverageResult.setTextColor(Color.WHITE);
        labelCellResult5.setTextColor(Color.WHITE);
        labelSpeedResult2.setTextColor(Color.WHITE);
        labelElapsed.setTextColor(Color.WHITE);
        labelCellResult7.setTextColor(Color.WHITE);
        labelCellResult3.setTextColor(Color.WHITE);
        labelCellResult3a.setTextColor(Color.WHITE);
        labelAverage.setTextColor(Color.WHITE);
        labelElapsedTime.setTextColor(Color.WHITE);
        labelHead.setTextColor(Color.WHITE);
        labelBearing.setTextColor(Color.WHITE);
    }

    // Applies text sizes, animation, background and dim amount to an AlertDialog
    final void styleDialog(AlertDialog dialog) {
        // Called after show(). Before that, AlertDialog has not built its message view or buttons,
        // so these lookups return null.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) messageView.setTextSize(COMPLEX_UNIT_SP, 16f);

        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        Button neutralButton  = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);

        if (positiveButton != null) positiveButton.setTextSize(COMPLEX_UNIT_SP, 14f);
        if (negativeButton != null) negativeButton.setTextSize(COMPLEX_UNIT_SP, 14f);
        if (neutralButton  != null) neutralButton.setTextSize(COMPLEX_UNIT_SP, 14f);

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.windowAnimations = R.style.DialogAnimation;
            // Only the RGB part of backColor is compared. A black background at any alpha is
            // replaced by the fixed color #F7373535; every other color is used as is.
            @SuppressLint("DefaultLocale") String hexColor = String.format("#%06X", (0xFFFFFF & backColor));
            if (hexColor.equals("#000000")) {
                window.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F7373535")));
            } else {
                window.setBackgroundDrawable(new ColorDrawable(backColor));
            }
            lp = window.getAttributes();
            // 0.75 dims the content behind the dialog by 75%. setAttributes applies this and the
            // animation style together.
            lp.dimAmount = 0.75f;
            window.setAttributes(lp);
        }
    }

    // Launches language selection dialog
    private void showLanguageDialog() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setIcon(R.drawable.ic_earth);
        ab.setTitle("Select Language");
        // On first run the dialog cannot be cancelled and has no Cancel button, so a language must
        // be picked. The install date is stamped at the same time.
        if (firstRunFlag == 1) {
            ab.setCancelable(false);
            // Locale.US keeps the digits ASCII whatever the device locale. The format is
            // four-digit year, month, day, a colon, then 24-hour hour and minute.
            installDate = new SimpleDateFormat("yyyyMMdd:HHmm", Locale.US).format(new Date());

            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("key_installedDate", installDate);
            edit.apply();
        }
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.select_dialog_item);
        arrayAdapter.add("ENGLISH (Default)");
        arrayAdapter.add("DEUTSCHE");
        arrayAdapter.add("हिंदी");
        arrayAdapter.add("PORTUGUÊS");
        arrayAdapter.add("РУССКИЙ");
        arrayAdapter.add("ESPAÑOL");
        arrayAdapter.add("FRANÇAIS");
        arrayAdapter.add("العربية");
        arrayAdapter.add("한국어");

        if (firstRunFlag != 1) {
            ab.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
        }
        MainActivity activity = this;
        ab.setAdapter(arrayAdapter, (dialog, which) -> {
            // Labels are matched by exact text against the adapter entries. A new language needs
            // both an adapter entry and a case, or it falls to the error toast.
            String strName = arrayAdapter.getItem(which);
            SharedPreferences.Editor edit = activity.preferences.edit();
            // A null item returns before recreate(), so nothing is saved and the screen stays.
            if (strName == null) return;
            switch (strName) {
                case "DEUTSCHE":
                    edit.putString("listPrefLanguage", "de");
                    edit.apply();
                    break;
                case "ENGLISH (Default)":
                    edit.putString("listPrefLanguage", "en");
                    edit.apply();
                    break;
                case "हिंदी":
                    edit.putString("listPrefLanguage", "hi");
                    edit.apply();
                    break;
                case "PORTUGUÊS":
                    edit.putString("listPrefLanguage", "pt");
                    edit.apply();
                    break;
                case "ESPAÑOL":
                    edit.putString("listPrefLanguage", "es");
                    edit.apply();
                    break;
                case "РУССКИЙ":
                    edit.putString("listPrefLanguage", "ru");
                    edit.apply();
                    break;
                case "FRANÇAIS":
                    edit.putString("listPrefLanguage", "fr");
                    edit.apply();
                    break;
                case "한국어":
                    edit.putString("listPrefLanguage", "ko");
                    edit.apply();
                    break;
                case "العربية":
                    edit.putString("listPrefLanguage", "ar");
                    edit.apply();
                    break;
                default:
                    Toast.makeText(activity, "Error in setting language", Toast.LENGTH_SHORT).show();
                    break;
            }
            // Recreate runs after every non-null choice, including the error toast, so a saved
            // language takes effect at once.
            activity.recreate();
        });
        // show() must come before styleDialog so the dialog's views exist.
        final AlertDialog alert = ab.show();
        activity.styleDialog(alert);
    }

    // Runs once on the first GPS fix: resets the readouts and applies the auto-start and orientation settings
    void gpsGotConnected(){
        // connectedFlag makes this body run once per connection; it stays 1 until something else
        // clears it. handledFirstFix below guards the one-time fix actions separately.
        if (connectedFlag == 0) {
            connectedFlag = 1;
            // Redraw the text view fields
            labelElapsed.setText("");
            labelCellResult.setText("0"); labelCellResultBig.setText("0");
            // Landscape readouts show bare numbers, while portrait ones carry the units.
            if (layoutFileUsed.equals("landscapeLayout")) {
                labelDistanceResult.setText("0"); labelDistanceResultBig2.setText("0");
            } else {
                labelDistanceResultBig2.setText("0 MPH"); labelDistanceResult.setText("0.00 mi.");
            }
            // Set the text colors for the new text
            labelCellResult.setTextColor(textColor);
            labelCellResultBig.setTextColor(textColor);
            labelDistanceResult.setTextColor(textColor);
            labelDistanceResultBig2.setTextColor(textColor);
            // In the landscape layout with the display rotated sideways, toggle start/pause
            if (layoutFileUsed.equals("landscapeLayout")) {
                @SuppressLint("WrongConstant") WindowManager w = (WindowManager) this.getSystemService("window");
                Display d = null;
                if (w != null) {
                    d = w.getDefaultDisplay();
                }
                // Rotations 1 and 3 are the 90 and 270 degree Surface rotations, so a portrait
                // display never triggers this toggle.
                if (d != null && (d.getRotation() == 1 || d.getRotation() == 3)) {
                    done(startButton);
                }
            }
            // Auto start moves straight into tracking, resetting the counters and lock state
            // before the trip and clock start.
            if (gpsAutoStart) {
               launchCount = 0;
               lockState = 0; // zero out when start
               startButton.setBackgroundColor(Color.parseColor("#b95a11"));
               startButton.setTextColor(Color.WHITE);
               startButton.setText(getString(R.string.action_Stop));
               trackingActive = true;
               vibrateShort();
               elapsedSeconds = 0;
               // Locale.US keeps the digits and AM/PM marker fixed. The date and 12-hour time are
               // joined by the ➠ character.
               lastTimestamp = new SimpleDateFormat("MM/dd/yyyy➠hh:mm:ss a", Locale.US).format(new Date());
               if (optionsMenu != null) {
                   optionsMenu.findItem(R.id.triphistory).setIcon(android.R.drawable.ic_media_pause).setTitle(R.string.pause).setVisible(true);
                   optionsMenu.findItem(R.id.lockButton).setVisible(true);
               }
               prepareTrip();
               contentLayout.clearAnimation();
               bottomBarLayout.clearAnimation();
               done(startButton); startClock();
            }
            mySnackbar.x();
            progressBar.animate().setDuration(500).alpha(0.0f);
            if(handledFirstFix == 0){
                handledFirstFix = 1;
                // Sound and long vibration happen only when savedState is null.
                if (autoLaunchEnabled && savedState == null) {playNotifySound(); }
                if (gpsConnectedVibrate && savedState == null) { vibrateLong(); }

                // Applies the selected orientation setting once the update interval has passed
                MainActivity activity = this;
                // The delay is updateInterval ms (5000 by default). autoOrientationEnabled and
                // lockState are read when this runs, not when it is posted, so a lock set during
                // the wait skips it.
                new Handler().postDelayed(() -> {
                    if (autoOrientationEnabled && lockState == 0) {
                        activity.done(activity.startButton);
                        // displayIndex selects the orientation. Cases 2 and 3 let the sensor pick
                        // a landscape side, and 5 and 6 force reverse landscape. flipOrientation
                        // separates each pair, and mirrored is true for 4 to 6. Any value not
                        // listed only runs done(startButton).
                        switch (activity.displayIndex) {
                            case -10:
                                activity.fixedOrientation = true;
                                activity.setLayoutState(1);
                                break;
                            case 0:
                                activity.lastOrientation = 0;
                                activity.mirrored = false;
                                activity.setLayoutState(0);
                                break;
                            case 1:
                                activity.lastOrientation = 1;
                                activity.mirrored = false;
                                activity.fixedOrientation = true;
                                activity.setLayoutState(1);
                                break;
                            case 2:
                                // -1 is used where the sensor chooses the side.
                                activity.lastOrientation = -1;
                                activity.mirrored = false;
                                activity.flipOrientation = false;
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                activity.delayOrientationUnlock();
                                break;
                            case 3:
                                activity.lastOrientation = -1;
                                activity.mirrored = false;
                                activity.flipOrientation = true;
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                                activity.delayOrientationUnlock();
                                break;
                            case 4:
                                activity.lastOrientation = 1;
                                activity.mirrored = true;
                                activity.fixedOrientation = false;
                                activity.setLayoutState(1);
                                break;
                            case 5:
                                activity.lastOrientation = 3;
                                activity.mirrored = true;
                                activity.flipOrientation = false;
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                activity.delayOrientationUnlock();
                                break;
                            case 6:
                                activity.lastOrientation = 3;
                                activity.mirrored = true;
                                activity.flipOrientation = true;
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                activity.delayOrientationUnlock();
                                break;
                        }
                    }
                }, updateInterval);
                // Green start button marks the first fix. It is set only on the first fix, not on
                // later reconnects.
                startButton.setBackgroundColor(Color.parseColor("#066e20")); // GPS = Green
                startButton.setTextColor(Color.WHITE);
                // A failure here is only logged, so the rest of the first-fix setup still runs.
                try {
                    if (layoutFileUsed.equals("portraitLayout")) {
                        mySnackbar1.W();
                    }
                } catch (Exception e) {
                    Log.e("CoolTag", "gpsGotConnected: ", e);
                }
                progressBar.animate().setDuration(500).alpha(0.0f);
            }
            // The average field shows the ACQUIRING text until readings replace it.
            labelAverageResult.setText(getString(R.string.ACQUIRING));
            labelAverageResult.clearAnimation();
        }
    }

    // Posts an empty JSON body to the url
    void postJson(String url, V4.f_2 callback) {
        // The body is an empty string. Only JSON_MEDIA_TYPE marks it as JSON.
        E_2 body =  E_2.c("", JSON_MEDIA_TYPE);
        D_2 request = new D_2.a_2()
                .o(url)
                .l(body)
                .a(); // no header
        httpClient.s(request).p(callback);
    }
}
