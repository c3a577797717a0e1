package com.gallalix.niksgps;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.GnssStatus;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import location.LocationHelper;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Collections;

public class MainActivity extends AppCompatActivity {

    int toolbarColor;
    int backColor;
    int textColor;
    int buttonColor;
    TextView speedText;
    TextView locationInfo;
    boolean didPressShareApp;
    String shareDialogTitle;
    String shareDialogBody;
    TextView aboutText;
    String sharePositiveText;
    String shareNegativeText;
    double altitude;
    AutoResizeTextView autoSizeSpeedText;
    AutoResizeTextView addressInfoText;
    AutoResizeTextView countLeftView;
    double lastAltitude;
    AutoResizeTextView bigSpeedView;
    boolean hasLocation;
    Snackbar snackbar;
    Bundle savedState;
    Vibrator vibrator;
    String themeAHexColor;
    boolean canFocus;
    SharedPreferences preferences;
    String themeBHexColor;
    /**
     * prefs holds the share flag and the custom theme A/B hex strings; prefsColors holds the
     * current palette and the saved themes.
     */
    SharedPreferences prefs;
    SharedPreferences prefsColors;
    private FirebaseAnalytics analytics;
    Handler handler;
    FrameLayout adContainer;
    ArrayList items;
    Button startButton;
    Button buttonMap;
    String themesList;
    Button buttonUnits;
    int statusBarColor;
    int updateIntervalMs = 5000;
    int spinnerPos = -1;
    PressFadeHelper pressFadeHelper;
    int request;
    /**
     * Launches ThemeActivity to add or edit a custom theme.
     */
    private final ActivityResultLauncher<Intent> themeLauncher;
    GnssStatus.Callback gnssCallback;

    /**
     * Checks the device location switch before location is used. If the helper reports it
     * unavailable, the system settings screen opens directly; otherwise Play services is asked and
     * may offer an in-app prompt.
     */
    private void checkLocationSettings() {
        if (!LocationHelper.isAvailable(MainActivity.this)) {
            openLocationSettings();
        } else {
            try {
                int priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                // Build a location request
                LocationRequest locationRequest = new LocationRequest.Builder(priority, 30000L)
                        .c(5000L)
                        .build();
                // Build a location settings request
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                        .addLocationRequest(locationRequest)
                        .c(true);
                SettingsClient client = LocationServices.getSettingsClient(MainActivity.this);
                Task task = client.checkLocationSettings(builder.build());

                task.addOnSuccessListener(result -> {
                    // Handle successful task
                    onLocationSettingsSuccess((LocationSettingsResponse) result);
                });
                // Only a resolvable failure shows the enable-location prompt. Any other failure
                // leaves the settings as they are, with no message.
                task.addOnFailureListener(result -> {
                    // GPS OFF, show enable location dialog
                    if (result instanceof ResolvableApiException) {
                        ResolvableApiException resolvable = (ResolvableApiException) result;
                        try {
                            // Show the enable location prompt instead of default settings
                            resolvable.startResolutionForResult(MainActivity.this, request);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i("CoolTag", "Error showing location dialog", e);
                        }
                    }
                });
            } catch (Exception e) {
                openLocationSettings();
            }
        }
    }


    /**
     * Asks the user to share the app. The integers passed to logButtonEvent pair with the event
     * names beside them.
     */
    private void showShareAppDialog() {

        logButtonEvent(17, "share_app_dialog_shown");

        Window win = new AlertDialog.Builder(this)
                .setTitle(shareDialogTitle)
                .setMessage(shareDialogBody)
                .setPositiveButton(sharePositiveText, (dialog, which) -> {
                    // The flag is stored before ShareAppActivity starts, so it stays set even if
                    // the user leaves that screen without sharing.
                    didPressShareApp = true;
                    prefs.edit().putBoolean("didUserPressShareAppButtonKey", didPressShareApp).apply();
                    startActivity(new Intent(MainActivity.this, ShareAppActivity.class));
                    logButtonEvent(18, "share_app_dialog_action_yes");
                })
                .setCancelable(false)
                .setNegativeButton(shareNegativeText, (dialog, which) -> {
                    dialog.dismiss();
                    logButtonEvent(19, "share_app_dialog_action_no");
                })
                .show().getWindow();
        // getWindow can return null, so styling is skipped in that case.
        if (win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            // dialog animation style
            params.windowAnimations = 2131951925;
            win.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#006DFF")));
            params.dimAmount = 0.85f;
            win.setAttributes(params);
        }
    }

    /**
     * Builds the theme picker: the black preset, two presets whose text colour is user-chosen, and
     * the saved custom themes. Each choice both recolours the screen and persists the palette.
     */
    private void showThemeDialog() {

        // theme picker layout
        View layout = View.inflate(this, 2131492926, null);

        ListView lv1 = layout.findViewById(R.id.theme_list);

        TextView buttonAdd = layout.findViewById(R.id.themes_add_button);
        TextView buttonBlack = layout.findViewById(R.id.black_theme);
        TextView buttonThemeA = layout.findViewById(R.id.themeButtonA);
        TextView buttonThemeB = layout.findViewById(R.id.themeButtonB);

        // These hex strings live in prefs, not prefsColors; the defaults apply until a custom
        // colour is saved.
        themeAHexColor = prefs.getString("key_themeAHexColor", "#730000");
        themeBHexColor = prefs.getString("key_themeBHexColor", "#FF00E5FF");

        pressFadeHelper.applyPressFade(buttonAdd)
                .applyPressFade(buttonBlack)
                .applyPressFade(buttonThemeA)
                .applyPressFade(buttonThemeB);

        // Masking with 0xFFFFFF drops the alpha byte, so any fully black back colour (e.g.
        // 0xFF000000) formats as "#000000". On black, the picker gets a dark grey background so it
        // stands out from the screen behind it.
        String backHexColor = String.format("#%06X", (0xFFFFFF & backColor));

        if (backHexColor.equals("#000000")) {
            layout.setBackgroundColor(Color.parseColor("#F7373535"));
            lv1.setBackgroundColor(Color.parseColor("#F7373535"));
        } else {
            layout.setBackgroundColor(backColor);
            lv1.setBackgroundColor(backColor);
        }

        themesList = prefsColors.getString("key_themes", "");
        // Saved theme names are one string joined by "-", with a trailing dash, e.g. "Day-Night-".
        // String.split drops trailing empty pieces, so this gives ["Day", "Night"]. An empty
        // string gives [""], one blank entry, which is why later checks test themesList.isEmpty()
        // rather than items.size().
        String[] items22 = themesList.split("-");
        items = new ArrayList<>();
        Collections.addAll(items, items22);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(layout)
                .show();

        styleDialog(dialog);

        // The setters recolour the visible views, and the fields are updated too so later code
        // (such as the black check above) sees the current palette.
        buttonBlack.setOnClickListener(v -> {
            setStatusBarColor(Color.parseColor("#000000"));
            setToolbarColor(Color.parseColor("#000000"));
            setBackColor(Color.parseColor("#000000"));
            setIconsColor(Color.parseColor("#ffffff"));
            setButtonColor(Color.parseColor("#FF403F3F"));
            backColor = Color.parseColor("#000000");
            statusBarColor = Color.parseColor("#000000");
            toolbarColor = Color.parseColor("#000000");
            textColor = Color.parseColor("#ffffff");
            buttonColor = Color.parseColor("#FF403F3F");

            // All five colours go through one editor so they are saved together.
            SharedPreferences.Editor editor = prefsColors.edit();
            editor.putInt("key_status_color", statusBarColor);
            editor.putInt("key_toolbar_color", toolbarColor);
            editor.putInt("key_back_color", backColor);
            editor.putInt("key_text_color", textColor);
            editor.putInt("key_button_color", buttonColor);
            editor.apply();

            dialog.dismiss();
        });

        // Theme A: black bars and background, #212121 buttons, and text and icons in
        // themeAHexColor.
        buttonThemeA.setOnClickListener(v -> {
            setStatusBarColor(Color.parseColor("#000000"));
            setToolbarColor(Color.parseColor("#000000"));
            setBackColor(Color.parseColor("#000000"));
            setIconsColor(Color.parseColor(themeAHexColor));
            setButtonColor(Color.parseColor("#212121"));
            backColor = Color.parseColor("#000000");
            statusBarColor = Color.parseColor("#000000");
            toolbarColor = Color.parseColor("#000000");
            textColor = Color.parseColor(themeAHexColor);
            buttonColor = Color.parseColor("#212121");

            SharedPreferences.Editor editor = prefsColors.edit();
            editor.putInt("key_status_color", statusBarColor);
            editor.putInt("key_toolbar_color", toolbarColor);
            editor.putInt("key_back_color", backColor);
            editor.putInt("key_text_color", textColor);
            editor.putInt("key_button_color", buttonColor);
            editor.apply();

            dialog.dismiss();
        });
        // Same as theme A but using themeBHexColor.
        buttonThemeB.setOnClickListener(v -> {
            setStatusBarColor(Color.parseColor("#000000"));
            setToolbarColor(Color.parseColor("#000000"));
            setBackColor(Color.parseColor("#000000"));
            setIconsColor(Color.parseColor(themeBHexColor));
            setButtonColor(Color.parseColor("#212121"));
            backColor = Color.parseColor("#000000");
            statusBarColor = Color.parseColor("#000000");
            toolbarColor = Color.parseColor("#000000");
            textColor = Color.parseColor(themeBHexColor);
            buttonColor = Color.parseColor("#212121");

            SharedPreferences.Editor editor = prefsColors.edit();
            editor.putInt("key_status_color", statusBarColor);
            editor.putInt("key_toolbar_color", toolbarColor);
            editor.putInt("key_back_color", backColor);
            editor.putInt("key_text_color", textColor);
            editor.putInt("key_button_color", buttonColor);
            editor.apply();

            dialog.dismiss();
        });
        buttonAdd.setOnClickListener(v -> {
            dialog.dismiss();
            Intent i = new Intent(MainActivity.this,ThemeActivity.class);
            // An empty themesList still splits into one blank item, so 0 is passed explicitly
            // instead of items.size().
            if (themesList.isEmpty()) {
                i.putExtra("SizeOfArray", 0);
            }
            else {
                i.putExtra("SizeOfArray", items.size());
            }
            // The raw joined string is passed along with the count.
            i.putExtra("TotalThemes",themesList);
            themeLauncher.launch(i);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        });
        buttonThemeA.setOnLongClickListener(v -> {
            EditText input = new EditText(MainActivity.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setHint(getString(2131886272));

            AlertDialog dialog2 = new AlertDialog.Builder(this)
                    .setTitle(getString(2131886169))
                    .setView(input)
                    .setPositiveButton(getString(2131886131), (dialog1, which) -> {
                        String query = input.getText().toString();
                        // Only "#RRGGBB" (7 chars) or "#AARRGGBB" (9 chars) lengths pass. The "#"
                        // may sit anywhere, so Color.parseColor is what actually validates the
                        // text.
                        if (query.length() == 7 || query.length() == 9) {
                            if (query.contains("#")) {
                                try {
                                    Color.parseColor(query);
                                    themeAHexColor = query;
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Wrong hex color code", Toast.LENGTH_SHORT).show();
                                    themeAHexColor = "#730000";
                                }
                                // Reached for any 7 or 9 character input containing "#", with a
                                // valid colour or the default.
                                setStatusBarColor(Color.parseColor("#000000"));
                                setToolbarColor(Color.parseColor("#000000"));
                                setBackColor(Color.parseColor("#000000"));
                                setIconsColor(Color.parseColor(themeAHexColor));
                                setButtonColor(Color.parseColor("#212121"));
                                backColor = Color.parseColor("#000000");
                                statusBarColor = Color.parseColor("#000000");
                                toolbarColor = Color.parseColor("#000000");
                                textColor = Color.parseColor(themeAHexColor);
                                buttonColor = Color.parseColor("#212121");

                                SharedPreferences.Editor editor = prefsColors.edit();
                                editor.putInt("key_status_color", statusBarColor);
                                editor.putInt("key_toolbar_color", toolbarColor);
                                editor.putInt("key_back_color", backColor);
                                editor.putInt("key_text_color", textColor);
                                editor.putInt("key_button_color", buttonColor);
                                editor.apply();
                                // Saves the chosen hex so the next opening of the picker starts
                                // from it.
                                prefs.edit().putString("key_themeAHexColor", themeAHexColor).apply();
                            } else {
                                Toast.makeText(MainActivity.this, "Enter a valid hex color", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Enter a valid hex color", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(getString(2131886165), null)
                    .setNeutralButton(getString(2131886185), (dialog12, which) -> {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        // Opens a colour reference page in a browser.
                        myIntent.setData(Uri.parse("https://material-ui.com/style/color"));
                        startActivity(myIntent);
                    }).show();

            styleDialog(dialog2);
            // Returning false leaves the long press unconsumed, so the button's click listener can
            // also run when the finger lifts.
            return false;
        });
        buttonThemeB.setOnLongClickListener(v -> {
            EditText input = new EditText(MainActivity.this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setHint(getString(2131886272));

            AlertDialog dialog3 = new AlertDialog.Builder(this)
                    .setTitle(getString(2131886169))
                    .setView(input)
                    .setPositiveButton(getString(2131886131), (dialog1, which) -> {
                        String query = input.getText().toString();
                        if (query.length() == 7 || query.length() == 9) {
                            if (query.contains("#")) {
                                try {
                                    Color.parseColor(query);
                                    themeBHexColor = query;
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Wrong hex color code", Toast.LENGTH_SHORT).show();
                                    themeBHexColor = "#FF00E5FF";
                                }
                                setStatusBarColor(Color.parseColor("#000000"));
                                setToolbarColor(Color.parseColor("#000000"));
                                setBackColor(Color.parseColor("#000000"));
                                setIconsColor(Color.parseColor(themeBHexColor));
                                setButtonColor(Color.parseColor("#212121"));
                                backColor = Color.parseColor("#000000");
                                statusBarColor = Color.parseColor("#000000");
                                toolbarColor = Color.parseColor("#000000");
                                textColor = Color.parseColor(themeBHexColor);
                                buttonColor = Color.parseColor("#212121");

                                SharedPreferences.Editor editor = prefsColors.edit();
                                editor.putInt("key_status_color", statusBarColor);
                                editor.putInt("key_toolbar_color", toolbarColor);
                                editor.putInt("key_back_color", backColor);
                                editor.putInt("key_text_color", textColor);
                                editor.putInt("key_button_color", buttonColor);
                                editor.apply();
                                prefs.edit().putString("key_themeBHexColor", themeBHexColor).apply();
                            } else {
                                Toast.makeText(MainActivity.this, "Enter a valid hex color", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MainActivity.this, "Enter a valid hex color", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .setNegativeButton(getString(2131886165), null)
                    .setNeutralButton(getString(2131886185), (dialog12, which) -> {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        myIntent.setData(Uri.parse("https://material-ui.com/style/color"));
                        startActivity(myIntent);
                    }).show();

            styleDialog(dialog3);
            return false;
        });

        //INSERT ARRAY TO LISTVIEW
        if (themesList.isEmpty()) {
            lv1.setVisibility(View.GONE);
        } else {
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items);
            lv1.setAdapter(arrayAdapter);
            lv1.setVisibility(View.VISIBLE);
            lv1.setOnItemClickListener((parent, view, position, id) -> {
                dialog.dismiss();
                // Per-theme keys are 1-based: list row 0 reads "key_theme 1_status" and so on. The
                // fallbacks are the same palette as the black preset.
                statusBarColor = prefsColors.getInt("key_theme " + (position+1) + "_status", Color.parseColor("#000000"));
                toolbarColor = prefsColors.getInt("key_theme " + (position+1) + "_toolbar", Color.parseColor("#000000"));
                backColor = prefsColors.getInt("key_theme " + (position+1) + "_back", Color.parseColor("#000000"));
                textColor = prefsColors.getInt("key_theme " + (position+1) + "_text", Color.parseColor("#ffffff"));
                buttonColor = prefsColors.getInt("key_theme " + (position+1) + "_button", Color.parseColor("#FF403F3F"));

                // Applies and stores the picked theme's five colours as the current palette.
                saveColors(statusBarColor, toolbarColor, backColor, textColor, buttonColor);

            });
            lv1.setOnItemLongClickListener((parent, view, position, id) -> {
                PopupMenu popup = new PopupMenu(MainActivity.this, view);
                // edit / rename / delete menu
                popup.getMenuInflater().inflate(2131623940, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> {
                    switch (item.getItemId()) {
                        case R.id.menu_edit: {
                            Intent i = new Intent(MainActivity.this,ThemeActivity.class);
                            // Add the Extras
                            int newPos = position + 1;

                            int statusColor = prefsColors.getInt("key_theme " + newPos + "_status", Color.parseColor("#000000"));
                            int newToolbar = prefsColors.getInt("key_theme " + newPos + "_toolbar", Color.parseColor("#000000"));
                            int newBack = prefsColors.getInt("key_theme " + newPos + "_back", Color.parseColor("#000000"));
                            int newText = prefsColors.getInt("key_theme " + newPos + "_text", Color.parseColor("#ffffff"));
                            int newButton = prefsColors.getInt("key_theme " + newPos + "_button", Color.parseColor("#FF403F3F"));
                            // "Theme" is the fallback name when the slot has none stored.
                            String themeName = prefsColors.getString("key_theme " + newPos + "_name", "Theme");

                            // Puts stuff into the bundle from variable
                            i.putExtra("EditThemes", true);
                            i.putExtra("PositionOfTheme",newPos);
                            i.putExtra("StatusBarColor", statusColor);
                            i.putExtra("ToolbarColor", newToolbar);
                            i.putExtra("BackColor", newBack);
                            i.putExtra("TextColor", newText);
                            i.putExtra("ButtonColor", newButton);
                            i.putExtra("ThemeName", themeName);
                            i.putExtra("TotalThemes",themesList);
                            // items.size() is the real count here because the list is only shown
                            // when themesList is non-empty.
                            i.putExtra("SizeOfArray",items.size());
                            // Bundle up the intent and send it
                            themeLauncher.launch(i);
                            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            // The picker closes 200 ms after the editor is launched rather than at
                            // once.
                            handler.postDelayed(dialog::dismiss, 200);
                            break;
                        }
                        case R.id.menu_delete: {
                            int deletePos = position + 1;

                            // Shift every following theme one slot down
                            for (int i=deletePos;i<items.size();i++) {
                                int newColor = prefsColors.getInt("key_theme "+(i+1)+"_status",Color.parseColor("#000000"));
                                int newToolbar = prefsColors.getInt("key_theme "+(i+1)+"_toolbar",Color.parseColor("#000000"));
                                int newBack = prefsColors.getInt("key_theme "+(i+1)+"_back",Color.parseColor("#000000"));
                                int textColor = prefsColors.getInt("key_theme "+(i+1)+"_text",Color.parseColor("#ffffff"));
                                int buttonColor = prefsColors.getInt("key_theme "+(i+1)+"_button",Color.parseColor("#FF403F3F"));
                                String themeName = prefsColors.getString("key_theme "+(i+1)+"_name","Theme");

                                SharedPreferences.Editor editor = prefsColors.edit();
                                editor.putInt("key_theme "+i+"_status",newColor);
                                editor.putInt("key_theme "+i+"_toolbar",newToolbar);
                                editor.putInt("key_theme "+i+"_back",newBack);
                                editor.putInt("key_theme "+i+"_text",textColor);
                                editor.putInt("key_theme "+i+"_button",buttonColor);
                                editor.putString("key_theme "+i+"_name", themeName);
                                editor.apply();
                            }
                            // Removed only after the shift so the loop above used the old count.
                            items.remove(position);
                            StringBuilder themeNames = new StringBuilder();
                            // Rebuilds the joined form with a trailing dash after every name, e.g.
                            // ["Day"] gives "Day-". An empty list gives "", which hides the list
                            // next time.
                            for (Object theme : items) {
                                themeNames.append((String) theme);
                                themeNames.append("-");
                            }
                            themesList = themeNames.toString();

                            SharedPreferences.Editor editor = prefsColors.edit();
                            editor.putString("key_themes", themesList);
                            editor.apply();
                            // SharedPreferences.apply updates the in-memory values at once, so the
                            // reopened picker reads the new key_themes. When the last theme was
                            // deleted, the screen falls back to the default black palette first.
                            handler.postDelayed(() -> {
                                if (items.isEmpty()) {
                                    saveColors(Color.parseColor("#000000"), Color.parseColor("#000000"), Color.parseColor("#000000"), Color.parseColor("#ffffff"), Color.parseColor("#FF403F3F"));
                                    backColor = Color.parseColor("#000000");
                                }
                                dialog.dismiss();
                                showThemeDialog();
                            }, 500);
                            break;
                        }
                        case R.id.menu_rename: {
                            EditText input = new EditText(MainActivity.this);
                            input.setHint(getString(2131886267));
                            input.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
                            AlertDialog dialog4 = new AlertDialog.Builder(this)
                                    .setView(input)
                                    .setTitle(getString(2131886584))
                                    .setPositiveButton(getString(2131886249), (dialog1, which) -> {
                                        String query = input.getText().toString();
                                        // A dash would split this name into two entries the next
                                        // time key_themes is split, so names containing "-" are
                                        // refused.
                                        if (query.contains("-")) {
                                            Toast.makeText(getBaseContext(), "Please don't use any special character in name", Toast.LENGTH_LONG).show();
                                        } else {
                                            // Empty names are refused so the joined list gets no
                                            // blank entries.
                                            if (!query.isEmpty()) {
                                                // set keeps the index, so this row still maps to
                                                // slot position + 1, and the per-slot name key below
                                                // stays in step with key_themes.
                                                items.set(position, query);
                                                StringBuilder themeNames = new StringBuilder();
                                                for (Object theme : items) {
                                                    themeNames.append((String) theme);
                                                    themeNames.append("-");
                                                }
                                                themesList = themeNames.toString();

                                                SharedPreferences.Editor editor = prefsColors.edit();
                                                editor.putString("key_themes", themesList);
                                                // The name is kept both in the joined list and in
                                                // the slot's own key.
                                                editor.putString("key_theme " + (position + 1) + "_name", query);
                                                editor.apply();
                                                dialog.dismiss();
                                                // Reopened so the list shows the new name.
                                                showThemeDialog();
                                            } else {
                                                Toast.makeText(MainActivity.this, "No input detected", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    })
                                    .setNegativeButton(getString(2131886165), null)
                                    .show();
                            styleDialog(dialog4);
                            break;
                        }
                    }

                    // Consumes the menu click for every item, including ids with no case.
                    return true;
                });
                popup.show();
                // Consumes the long press so the row's click listener does not also apply the
                // theme.
                return true;
            });
        }
    }

}
