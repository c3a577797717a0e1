package com.gallalix.niksgps;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.Arrays;
import license.LicenseChecker;

public class MainActivity extends AppCompatActivity {

    /**
     * The delayed dismiss reads this to tell whether another app, such as Maps, has come to the
     * front.
     */
    public static boolean appInForeground;
    public static boolean adFreeSession;
    Handler handler;
    int selectedIndex = -1;
    Snackbar snackbar;
    Button startButton;
    TextView landscapeSpeedView;
    RelativeLayout bottomBarLayout;
    boolean locationReady;
    boolean flipOrientation;
    TextView errorLabel;
    TextView bigTimerView;
    TextView avgSpeedLabel;
    boolean checkBoxChecked;
    boolean averageChecked;
    Bundle savedState2;
    String lastQuery;
    double averageSpeed2;
    /**
     * stopInput1 comes from the layout. The others are created by the add button and are null
     * while absent.
     */
    CustomAutoCompleteTextView stopInput1, stopInput2, stopInput3, stopInput4, stopInput5, stopInput6, stopInput7, stopInput8, stopInput9;
    /**
     * The count runs one ahead of the highest stop field. A value of 2 means only stopInput1
     * exists, and a value of n means stopInput1 to stopInput(n-1) exist. The add button stops at
     * 10, and the dismiss listener resets it to 2.
     */
    int stopCount;
    String travelMode, savedPlaces;
    LinearLayout contentLayout;
    int speedLimit;
    String maxSpeedText = "5000";
    PlacesAdapter placesAdapter;
    ServiceConnection serviceConnection;
    SharedPreferences preferences;
    FrameLayout adContainer;
    LicenseChecker adLoader;
    View adContainerView;
    PressFadeHelper adHelper;
    int textColor;
    boolean suggestionsEnabled;
    ArrayList savedPlaceList;
    int buttonColor;
    int backColor;
    SharedPreferences prefs;
    boolean hasLocation;

    private void showNavigationDialog() {

        // The same view is handed to setView on every call, and a view can have only one parent.
        // Detaching it from the previous dialog's container first avoids an IllegalStateException
        // when it is added again.
        if (adContainerView.getParent() != null) {
            ((ViewGroup) adContainerView.getParent()).removeAllViews();
        }
        // The ad area is hidden when there is no loader, the license check passes, or this session
        // is ad-free.
        if (adLoader == null || adLoader.isLicensed() || adFreeSession) {
            adContainer.setVisibility(View.GONE);
        }

        View view = adContainerView;
        LinearLayout stopsLayout = view.findViewById(R.id.layout_stops);

        Button removeStopBtn = view.findViewById(R.id.button_removeStop);
        Button addStopBtn = view.findViewById(R.id.button_addStop);

        Button infoBtn = view.findViewById(R.id.button_info);
        Button startBtn = view.findViewById(R.id.button_start);
        Button mapBtn = view.findViewById(R.id.button_maps);

        suggestionsEnabled = prefs.getBoolean("key_checkboxSuggestion", true);

        stopInput1 = view.findViewById(R.id.etxt_stop1);

        startBtn.setTextColor(textColor);
        infoBtn.setTextColor(textColor);
        mapBtn.setTextColor(textColor);
        startBtn.setBackgroundColor(buttonColor);
        infoBtn.setBackgroundColor(buttonColor);
        mapBtn.setBackgroundColor(buttonColor);

        adHelper.attach(addStopBtn).attach(removeStopBtn).attach(startBtn).attach(mapBtn);

        savedPlaces = prefs.getString("key_savedPlaces", "");

        // Most recently saved place first
        savedPlaceList = new ArrayList();
        if (!savedPlaces.isEmpty()) {
            // split takes a regular expression, so the caret separator has to be escaped.
            String[] items = savedPlaces.split("\\^");
            ArrayList<String> originalList = new ArrayList<>(Arrays.asList(items));
            int insertIndex = 0;

            // Reverses the stored order. For example, "A^B^C" becomes [C, B, A].
            for (int i = originalList.size() - 1; i >= 0; i--) {
                savedPlaceList.add(insertIndex++, originalList.get(i));
            }
        }

        removeStopBtn.setOnClickListener(v -> {
            // At 10 all nine fields exist and the add button is hidden, so removing one makes room
            // to add again.
            if (stopCount == 10) {
                addStopBtn.setVisibility(View.VISIBLE);
            }
            // Each case nulls the field that is about to be removed and moves focus to the one
            // before it. For example, 4 nulls stopInput3 and focuses stopInput2, and the count
            // then drops to 3.
            switch (stopCount) {
                case 3:
                    stopInput2 = null;
                    stopInput1.requestFocus();
                    break;
                case 4:
                    stopInput3 = null;
                    stopInput2.requestFocus();
                    break;
                case 5:
                    stopInput4 = null;
                    stopInput3.requestFocus();
                    break;
                case 6:
                    stopInput5 = null;
                    stopInput4.requestFocus();
                    break;
                case 7:
                    stopInput6 = null;
                    stopInput5.requestFocus();
                    break;
                case 8:
                    stopInput7 = null;
                    stopInput6.requestFocus();
                    break;
                case 9:
                    stopInput8 = null;
                    stopInput7.requestFocus();
                    break;
                case 10:
                    stopInput9 = null;
                    stopInput8.requestFocus();
                    break;
            }

            int lastIndex = stopsLayout.getChildCount() - 1;
            // Three children before this removal leaves two afterwards. In that case the remove
            // button is hidden and the first stop goes back to its unnumbered hint.
            if (lastIndex == 2) {
                removeStopBtn.setVisibility(View.GONE);
                stopInput1.setHint("Add stop Ex. Mountain View, California");
            }

            stopCount--;

            View lastStop = stopsLayout.getChildAt(lastIndex);
            if (lastStop != null) {
                // The index is captured before the 100 ms shrink animation, and the view is only
                // taken out of the layout when the animation ends.
                lastStop.animate().scaleY(0f).setDuration(100)
                        .withEndAction(() -> stopsLayout.removeViewAt(lastIndex));
            }
        });

        addStopBtn.setOnClickListener(v -> {
            // Once a second stop exists, the first one is shown as numbered "stop-1".
            if (stopCount >= 2) {
                removeStopBtn.setVisibility(View.VISIBLE);
                stopInput1.setHint("Add stop-1 Ex. Mountain View, California");
            }

            if (stopCount < 10) {
                switch (stopCount) {
                    case 2:
                        stopInput2 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput2.setHint("Add stop-2 Ex. Daly City, California");
                        // A new field takes the suggestion setting that is current when it is
                        // created. It is not updated if the checkbox was toggled earlier.
                        setupAutoComplete(stopInput2, suggestionsEnabled);
                        stopsLayout.addView(stopInput2);
                        break;
                    case 3:
                        stopInput3 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput3.setHint("Add stop-3 Ex. El Granada, California");
                        setupAutoComplete(stopInput3, suggestionsEnabled);
                        stopsLayout.addView(stopInput3);
                        break;
                    case 4:
                        stopInput4 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput4.setHint("Add stop-4 Ex. Lobitos, California");
                        setupAutoComplete(stopInput4, suggestionsEnabled);
                        stopsLayout.addView(stopInput4);
                        break;
                    case 5:
                        stopInput5 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput5.setHint("Add stop-5 Ex. San Gregorio, California");
                        setupAutoComplete(stopInput5, suggestionsEnabled);
                        stopsLayout.addView(stopInput5);
                        break;
                    case 6:
                        stopInput6 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput6.setHint("Add stop-6 Ex. Pescadero, California");
                        setupAutoComplete(stopInput6, suggestionsEnabled);
                        stopsLayout.addView(stopInput6);
                        break;
                    case 7:
                        stopInput7 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput7.setHint("Add stop-7 Ex. Santa Cruz, California");
                        setupAutoComplete(stopInput7, suggestionsEnabled);
                        stopsLayout.addView(stopInput7);
                        break;
                    case 8:
                        stopInput8 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput8.setHint("Add stop-8 Ex. Watsonville, California");
                        setupAutoComplete(stopInput8, suggestionsEnabled);
                        stopsLayout.addView(stopInput8);
                        break;
                    // Creating the ninth field fills every slot, so the add button is hidden. The
                    // count then becomes 10.
                    case 9:
                        stopInput9 = new CustomAutoCompleteTextView(MainActivity.this);
                        stopInput9.setHint("Add stop-9 Ex. Gilroy, California 95020");
                        setupAutoComplete(stopInput9, suggestionsEnabled);
                        stopsLayout.addView(stopInput9);
                        addStopBtn.setVisibility(View.GONE);
                        break;
                }
            } else {
                Toast.makeText(MainActivity.this, "Max limit reached", Toast.LENGTH_SHORT).show();

            }
            stopCount++;

        });

        RadioGroup travelModeGroup = view.findViewById(R.id.radioGroup);
        RadioButton cyclingBtn = view.findViewById(R.id.radioButton3);
        RadioButton walkingBtn = view.findViewById(R.id.radioButton4);

        // The view is reused, so the radio buttons keep their last choice. The mode is read from
        // that state here, and the listener below keeps it current.
        if (travelModeGroup.getCheckedRadioButtonId() == cyclingBtn.getId()) {
            travelMode = "bicycling";
        } else if (travelModeGroup.getCheckedRadioButtonId() == walkingBtn.getId()) {
            travelMode = "walking";
        } else {
            travelMode = "driving";
        }

        travelModeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == cyclingBtn.getId()) {
                travelMode = "bicycling";
            } else if (checkedId == walkingBtn.getId()) {
                travelMode = "walking";
            } else {
                travelMode = "driving";
            }
        });

        AlertDialog dialog = new AlertDialog.Builder(MainActivity.this).setView(view).show();
        // Dismissing puts the stop state back to one stop. The start button and the suggestion
        // toggle both stop reading at the first null field, so the extra fields have to be nulled
        // here.
        dialog.setOnDismissListener(d -> {
            stopCount = 2;
            stopInput9 = null;
            stopInput8 = null;
            stopInput7 = null;
            stopInput6 = null;
            stopInput5 = null;
            stopInput4 = null;
            stopInput3 = null;
            stopInput2 = null;
        });
        styleDialog(dialog);

        CustomAutoCompleteTextView destinationInput = view.findViewById(R.id.etxt_destination);
        destinationInput.animate().
                setDuration(1000)
                .scaleX(1f)
                .scaleY(1f)
                .setInterpolator(AnimationUtils.loadInterpolator(this, android.R.anim.bounce_interpolator));

        EditText maxSpeedInput = view.findViewById(R.id.txtLimit);
        // At most five characters can be typed into the speed limit field.
        maxSpeedInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        String savedMaxSpeed = prefs.getString("key_maxSpeed", "5000");

        placesAdapter = new PlacesAdapter(this, savedPlaceList, destinationInput, backColor, textColor);
        destinationInput.setAdapter(placesAdapter);
        destinationInput.setDropDownVerticalOffset(-342);
        destinationInput.setDropDownHeight(252);

        destinationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When the field is cleared, the saved places are loaded into it again so the
                // dropdown can show them.
                if (s.length() == 0) {
                    loadSavedPlaces(destinationInput);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        destinationInput.setOnClickListener(v -> destinationInput.showDropDown());

        // This replaces the field's reference. The destination field keeps the adapter it was
        // already given, and placesAdapter now refers to stopInput1's adapter.
        placesAdapter = new PlacesAdapter(this, savedPlaceList, stopInput1, backColor, textColor);
        stopInput1.setAdapter(placesAdapter);
        stopInput1.setDropDownVerticalOffset(-342);
        stopInput1.setDropDownHeight(252);
        stopInput1.setDropDownAnchor(R.id.txtLimit);

        stopInput1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    loadSavedPlaces(stopInput1);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // "5000" is the stored default, so the field is filled only when a different limit was
        // saved. The cursor is placed at the end of the text.
        if (!savedMaxSpeed.equals("5000")) {
            maxSpeedInput.setText(savedMaxSpeed);
            maxSpeedInput.setSelection(savedMaxSpeed.length());
        }

        startBtn.setOnClickListener(v -> {

            Intent navigation = new Intent(Intent.ACTION_VIEW);
            String destination = destinationInput.getText().toString();
            // Rejects an empty destination, one that is exactly a single space, and any text
            // containing two spaces in a row. For example, "a  b" is refused.
            if (!destination.isEmpty() && !destination.equals(" ") && !destination.contains("  ")) {
                String stop1 = "", stop2 = "", stop3 = "", stop4 = "", stop5 = "", stop6 = "", stop7 = "", stop8 = "", stop9 = "";
                // Stops not added are null: reading ends at the first missing one, the rest stay empty
                try {
                    stop1 = stopInput1.getText().toString();
                    stop2 = stopInput2.getText().toString();
                    stop3 = stopInput3.getText().toString();
                    stop4 = stopInput4.getText().toString();
                    stop5 = stopInput5.getText().toString();
                    stop6 = stopInput6.getText().toString();
                    stop7 = stopInput7.getText().toString();
                    stop8 = stopInput8.getText().toString();
                    stop9 = stopInput9.getText().toString();
                } catch (Exception e) {
                    Log.e("CoolTag", "startMap: ", e);
                }
                // All nine stop slots are always joined with "|", so slots left empty remain as
                // empty segments. For example, a single stop "A" gives "waypoints=A||||||||". The
                // travel modes are Google Maps URL travelmode values.
                String mapUrl = "https://www.google.com/maps/dir/?api=1"
                        + "&travelmode=" + travelMode
                        + "&dir_action=navigate"
                        + "&waypoints=" + stop1
                        + "|" + stop2 + "|"
                        + stop3 + "|"
                        + stop4 + "|"
                        + stop5 + "|"
                        + stop6 + "|"
                        + stop7 + "|"
                        + stop8 + "|"
                        + stop9
                        + "&destination=" + destination;

                try {
                    navigation.setData(Uri.parse(mapUrl));
                    // Restricts the intent to the Google Maps app. If that app is not installed,
                    // resolveActivity returns null and the user gets a toast instead.
                    navigation.setPackage("com.google.android.apps.maps");
                    if (navigation.resolveActivity(getPackageManager()) != null) {

                        // Maps is opened, and places and the speed limit are saved, only when
                        // startFloatingWidget(true) returns true.
                        if (startFloatingWidget(true)) {
                            startActivity(navigation);

                            // The duplicate checks compare against the list loaded when the dialog
                            // opened. An entry appended earlier in this same click is not seen, so
                            // the same text given twice in one trip is stored twice.
                            if (!savedPlaceList.contains(destination)) {
                                if (savedPlaces.isEmpty()) {
                                    savedPlaces = destination;
                                } else {
                                    savedPlaces += "^" + destination;
                                }
                            }

                            // Stops are always joined with "^". savedPlaces cannot be empty at
                            // this point, because an empty history means the destination was just
                            // added above.
                            if (!savedPlaceList.contains(stop1) && !stop1.isEmpty()) {
                                savedPlaces += "^" + stop1;
                            }
                            if (!savedPlaceList.contains(stop2) && !stop2.isEmpty()) {
                                savedPlaces += "^" + stop2;
                            }
                            if (!savedPlaceList.contains(stop3) && !stop3.isEmpty()) {
                                savedPlaces += "^" + stop3;
                            }

                            if (!savedPlaceList.contains(stop4) && !stop4.isEmpty()) {
                                savedPlaces += "^" + stop4;
                            }

                            if (!savedPlaceList.contains(stop5) && !stop5.isEmpty()) {
                                savedPlaces += "^" + stop5;
                            }

                            if (!savedPlaceList.contains(stop6) && !stop6.isEmpty()) {
                                savedPlaces += "^" + stop6;
                            }

                            if (!savedPlaceList.contains(stop7) && !stop7.isEmpty()) {
                                savedPlaces += "^" + stop7;
                            }

                            if (!savedPlaceList.contains(stop8) && !stop8.isEmpty()) {
                                savedPlaces += "^" + stop8;
                            }

                            if (!savedPlaceList.contains(stop9) && !stop9.isEmpty()) {
                                savedPlaces += "^" + stop9;
                            }

                            prefs.edit().putString("key_savedPlaces", savedPlaces).apply();

                            // An empty field or "0" is stored as "5000". That value is never put
                            // back into the field, as the check further down shows.
                            if (maxSpeedInput.getText().toString().isEmpty() || maxSpeedInput.getText().toString().equals("0")) {
                                maxSpeedText = "5000";
                            } else {
                                maxSpeedText = maxSpeedInput.getText().toString();
                            }
                            prefs.edit().putString("key_maxSpeed", maxSpeedText).apply();
                        }

                    } else {
                        Toast.makeText(MainActivity.this, "Google Maps is not installed in your phone", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MainActivity.this, "Error in launching Google maps", Toast.LENGTH_SHORT).show();
                }

                // Runs after every valid click, whether or not Maps opened. Three seconds later
                // the dialog is closed, but only if it is still showing, the app has gone to the
                // background, and overlay permission is granted.
                handler.postDelayed(() -> {
                    if (dialog.isShowing() && !appInForeground) {
                        if (Settings.canDrawOverlays(MainActivity.this)) {
                            dialog.dismiss();
                        }
                    }
                }, 3000);

            } else {
                Toast.makeText(MainActivity.this, "Please enter a valid destination", Toast.LENGTH_SHORT).show();
                shakeView(destinationInput);
            }

        });

        mapBtn.setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, MapActivity.class);
            intent.putExtra("show_demo", false);
            startActivity(intent);
        });

        CheckBox useSuggestionsBox = view.findViewById(R.id.checkBox);
        // A dropdown height of 0 keeps the suggestions from showing.
        if (suggestionsEnabled) {
            useSuggestionsBox.setChecked(true);
            destinationInput.setDropDownHeight(252);
            stopInput1.setDropDownHeight(252);
        } else {
            useSuggestionsBox.setChecked(false);
            destinationInput.setDropDownHeight(0);
            stopInput1.setDropDownHeight(0);

        }

        useSuggestionsBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            suggestionsEnabled = isChecked;
            if (isChecked) {
                // The calls stop at the first null stop field. Fields are always nulled from the
                // highest one down, so the ones after it are null too and nothing is skipped. The
                // choice is saved for later dialogs.
                try {
                    destinationInput.setDropDownHeight(252);
                    stopInput1.setDropDownHeight(252);
                    stopInput2.setDropDownHeight(252);
                    stopInput3.setDropDownHeight(252);
                    stopInput4.setDropDownHeight(252);
                    stopInput5.setDropDownHeight(252);
                    stopInput6.setDropDownHeight(252);
                    stopInput7.setDropDownHeight(252);
                    stopInput8.setDropDownHeight(252);
                    stopInput9.setDropDownHeight(252);
                } catch (Exception e) {
                    Log.e("CoolTag", "startMap: ", e);
                }
            } else {
                try {
                    destinationInput.setDropDownHeight(0);
                    stopInput1.setDropDownHeight(0);
                    stopInput2.setDropDownHeight(0);
                    stopInput3.setDropDownHeight(0);
                    stopInput4.setDropDownHeight(0);
                    stopInput5.setDropDownHeight(0);
                    stopInput6.setDropDownHeight(0);
                    stopInput7.setDropDownHeight(0);
                    stopInput8.setDropDownHeight(0);
                    stopInput9.setDropDownHeight(0);
                } catch (Exception e) {
                    Log.e("CoolTag", "startMap: ", e);
                }
            }
            prefs.edit().putBoolean("key_checkboxSuggestion", isChecked).apply();
        });
    }

}
