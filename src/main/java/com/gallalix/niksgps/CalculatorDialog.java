/*
 * Shows a travel calculator dialog that works out whichever one of distance, speed or time is left
 * blank, using the other two. onCreate inflates the layout and applies the colours passed to
 * setColors. It caps each input at five characters and restores the saved unit from the "lang"
 * preferences. Two click listeners, on calculate_button and on calculateText, run the same checks
 * and formulas and write the answer or an error into tv2_Result. The spinner listener relabels the
 * unit views and stores the chosen position, which the next dialog reads back.
 */
package com.gallalix.niksgps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

/**
 * Takes the host Activity rather than a plain Context because strings, toasts, preferences and
 * system services are all fetched through it.
 */
class  CalculatorDialog extends Dialog {
    /**
     * Used by every listener for getString, Toast, getSharedPreferences and getSystemService, so
     * it must stay set for as long as the dialog is shown.
     */
    public Activity activity;
    /**
     * Each click overwrites these with the values it parsed or computed, and both click listeners
     * write them.
     */
    private double speed, distance, totalSeconds;
    private int backgroundColor;
    private int accentColor;
    private int textColor;

    CalculatorDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Must be called before the dialog is first shown, because onCreate reads these fields once.
     * Any colour never set stays at its int default of 0.
     */
    void setColors(int backgroundColor, int accentColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.accentColor = accentColor;
        this.textColor = textColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, which is why this call comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.calculator_dialog);

        Spinner tv1_unit_spinner = findViewById(R.id.tv1_unit_spinner);
        SharedPreferences sharedPreferences = activity.getSharedPreferences("lang", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // With no saved value this falls back to position 0, the km setting.
        int selected = sharedPreferences.getInt("key_unit_of_speed", 0);
        // The stored int is used directly as a spinner index, 0 for km and 1 for miles, as written
        // by the listener below.
        tv1_unit_spinner.setSelection(selected);
        ScrollView mainLayout_calc = findViewById(R.id.mainLayout_calc);
        EditText editText1_Distance = findViewById(R.id.editText1_Distance);
        EditText editText2_Speed = findViewById(R.id.editText2_Speed);
        EditText editText3_Time = findViewById(R.id.editText3_Time);
        TextView tv2_Result = findViewById(R.id.tv2_Result);
        TextView calculateText = findViewById(R.id.calculateText);
        Button calculate_button = findViewById(R.id.calculate_button);

        mainLayout_calc.setBackgroundColor(backgroundColor);
        calculate_button.setBackgroundColor(accentColor);
        calculateText.setBackgroundColor(accentColor);
        editText1_Distance.setTextColor(textColor);
        editText2_Speed.setTextColor(textColor);
        editText3_Time.setTextColor(textColor);
        tv2_Result.setTextColor(textColor);

        //Limit characters entered
        editText1_Distance.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        // Five characters fits a time such as "12-30" or a value such as "120.5".
        editText2_Speed.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});
        editText3_Time.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

        // The handler counts empty fields. It needs exactly one blank field and fills that one in
        // from the other two.
        calculate_button.setOnClickListener(v -> {

            // All three blank, so nothing is known yet.
            if (editText1_Distance.getText().toString().isEmpty()
                    && editText2_Speed.getText().toString().isEmpty()
                    && editText3_Time.getText().toString().isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.empty_fields), Toast.LENGTH_SHORT).show();
            } else if (!editText1_Distance.getText().toString().isEmpty()
                    && !editText2_Speed.getText().toString().isEmpty()
                    && !editText3_Time.getText().toString().isEmpty()) {
                // All three filled, so there is no unknown left to solve.
                Toast.makeText(activity, activity.getString(R.string.calculate_just_one), Toast.LENGTH_SHORT).show();

            } else if ((editText1_Distance.getText().toString().isEmpty()
                    && editText2_Speed.getText().toString().isEmpty())
                    || (editText2_Speed.getText().toString().isEmpty()
                    && editText3_Time.getText().toString().isEmpty())
                    || (editText3_Time.getText().toString().isEmpty()
                    && editText1_Distance.getText().toString().isEmpty())) {
                // Two fields blank, and one known value is not enough to solve anything.
                Toast.makeText(activity, activity.getString(R.string.fill_two), Toast.LENGTH_SHORT).show();

            } else if (editText1_Distance.getText().toString().isEmpty()) {
                // Past the checks above exactly one field is empty, so one of the three branches
                // below always runs. Here it is distance, found as speed times hours.
                tv2_Result.setVisibility(View.VISIBLE);
                //calculate distance
                try {
                    // Time is typed as hours and minutes separated by '-'. For example "1-30"
                    // gives 3600 + 1800 = 5400 s, which is 1.5 h. Text with no '-' or with
                    // non-numbers throws and lands in the catch.
                    String time_entered_hms = editText3_Time.getText().toString(); // hours-minutes
                    String[] hmsValues = time_entered_hms.split("-");
                    double hours_converted_seconds = Double.parseDouble(hmsValues[0]) * 3600;
                    double minutes_converted_seconds = Double.parseDouble(hmsValues[1]) * 60;
                    double total_seconds = hours_converted_seconds + minutes_converted_seconds;
                    double total_seconds_hour = total_seconds / 3600;
                    speed = Double.parseDouble(editText2_Speed.getText().toString());
                    // Speed 60 over 1.5 h formats as "90.00". Locale.US keeps a '.' decimal
                    // separator whatever the device locale.
                    String distance_calculated = String.format(Locale.US, "%.2f", speed * total_seconds_hour);

                    tv2_Result.setTextSize(25);
                // The unit is picked by comparing the spinner's selected text with the km_per_hr
                // string. Any other entry is treated as miles.
                if (String.valueOf(tv1_unit_spinner.getSelectedItem()).equals(activity.getString(R.string.km_per_hr)))
                    tv2_Result.setText(distance_calculated + " " + activity.getString(R.string.km_in_dropdown));
                            else
                    tv2_Result.setText(distance_calculated + " " + activity.getString(R.string.miles));

            } catch (Exception e){
                // Any parse or index failure is logged, and a generic message is shown at a
                // smaller text size instead of a result.
                Log.e("CoolTag", "onCreate: ", e);
                tv2_Result.setTextSize(16);
                tv2_Result.setText(activity.getString(R.string.problem_occurred));
            }
            }else if (editText2_Speed.getText().toString().isEmpty()) {
                //calculate speed
                tv2_Result.setVisibility(View.VISIBLE);
                // Speed is distance divided by hours. For example 90 over "1-30" (1.5 h) gives
                // "60.00".
                try {
                    String time_entered_hms = editText3_Time.getText().toString(); // hours-minutes
                    String[] hmsValues = time_entered_hms.split("-");
                    double hours_converted_seconds = Double.parseDouble(hmsValues[0]) * 3600;
                    double minutes_converted_seconds = Double.parseDouble(hmsValues[1]) * 60;
                    double total_seconds = hours_converted_seconds + minutes_converted_seconds;
                    double total_seconds_hour = total_seconds / 3600;
                    distance = Double.parseDouble(editText1_Distance.getText().toString());
                    String speed_calculated = String.format(Locale.US, "%.2f", distance / total_seconds_hour);
                    tv2_Result.setTextSize(25);
                    if (String.valueOf(tv1_unit_spinner.getSelectedItem()).equals(activity.getString(R.string.km_per_hr)))
                        tv2_Result.setText(speed_calculated + " " + activity.getString(R.string.km_per_hr));
                    else
                        tv2_Result.setText(speed_calculated + " " + activity.getString(R.string.mph));

                } catch (Exception e){
                    Log.e("CoolTag", "onCreate: ", e);
                    tv2_Result.setTextSize(16);
                    tv2_Result.setText(activity.getString(R.string.problem_occurred));
                }
            }
                    else if(editText3_Time.getText().toString().isEmpty()){
            tv2_Result.setVisibility(View.VISIBLE);
            try {
                // Time branch. Both numbers must parse, or the catch below shows the error
                // message.
                speed = Double.parseDouble(editText2_Speed.getText().toString());
                distance = Double.parseDouble(editText1_Distance.getText().toString());
                // A zero speed is rejected by hand, because dividing doubles by zero yields
                // Infinity instead of throwing.
                if (speed == 0) throw new ArithmeticException("speed is zero");
                // For example 90 / 60 = 1.5 h, which is 5400 s. Hours = 1 and minutes = (5400 %
                // 3600) / 60 = 30. The int casts drop any leftover seconds.
                totalSeconds = (distance / speed) * 3600;
                int hours = (int) (totalSeconds / 3600);
                int minutes = (int) ((totalSeconds % 3600) / 60);
                String time = String.format(Locale.US, "%d:%02d", hours, minutes);
                tv2_Result.setTextSize(22);
                tv2_Result.setText(hours + " hours  " + minutes + " minutes");

            } catch (Exception e) {
                Log.e("CoolTag", "onCreate: ", e);
                tv2_Result.setTextSize(16);
                tv2_Result.setText(activity.getString(R.string.problem_occurred));
            }
        } else
        Toast.makeText(activity, activity.getString(R.string.check_unknown_value), Toast.LENGTH_SHORT).

        show();

        // Runs after every outcome, error toasts included, and closes the soft keyboard.
        // getCurrentFocus can be null when no view holds focus, hence the check.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    });

        // Same branching and formulas as the button handler above, differing only in the log
        // message. A change to one needs the same change in the other.
        calculateText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The order of these checks matters. The all-empty, none-empty and two-empty cases
            // must be ruled out before the single-empty branches.
            if (editText1_Distance.getText().toString().isEmpty()
                    && editText2_Speed.getText().toString().isEmpty()
                    && editText3_Time.getText().toString().isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.empty_fields), Toast.LENGTH_SHORT).show();
            } else if (!editText1_Distance.getText().toString().isEmpty()
                    && !editText2_Speed.getText().toString().isEmpty()
                    && !editText3_Time.getText().toString().isEmpty()) {
                Toast.makeText(activity, activity.getString(R.string.calculate_just_one), Toast.LENGTH_SHORT).show();

            } else if ((editText1_Distance.getText().toString().isEmpty()
                    && editText2_Speed.getText().toString().isEmpty())
                    || (editText2_Speed.getText().toString().isEmpty()
                    && editText3_Time.getText().toString().isEmpty())
                    || (editText3_Time.getText().toString().isEmpty()
                    && editText1_Distance.getText().toString().isEmpty())) {
                Toast.makeText(activity, activity.getString(R.string.fill_two), Toast.LENGTH_SHORT).show();

            } else if (editText1_Distance.getText().toString().isEmpty()) {
                tv2_Result.setVisibility(View.VISIBLE);
                //calculate distance
                try {
                    String time_entered_hms = editText3_Time.getText().toString(); // hours-minutes
                    String[] hmsValues = time_entered_hms.split("-");
                    // Same "hours-minutes" parsing as in the button handler. "2-15" becomes 7200 +
                    // 900 = 8100 s, or 2.25 h.
                    double hours_converted_seconds = Double.parseDouble(hmsValues[0]) * 3600;
                    double minutes_converted_seconds = Double.parseDouble(hmsValues[1]) * 60;
                    double total_seconds = hours_converted_seconds + minutes_converted_seconds;
                    double total_seconds_hour = total_seconds / 3600;
                    speed = Double.parseDouble(editText2_Speed.getText().toString());
                    String distance_calculated = String.format(Locale.US, "%.2f", speed * total_seconds_hour);

                    tv2_Result.setTextSize(25);
                    if (String.valueOf(tv1_unit_spinner.getSelectedItem()).equals(activity.getString(R.string.km_per_hr)))
                        tv2_Result.setText(distance_calculated + " " + activity.getString(R.string.km_in_dropdown));
                    else
                        tv2_Result.setText(distance_calculated + " " + activity.getString(R.string.miles));

                } catch (Exception e){
                    Log.e("CoolTag", "onClick: ", e);
                    tv2_Result.setTextSize(16);
                    tv2_Result.setText(activity.getString(R.string.problem_occurred));
                }
            } else if (editText2_Speed.getText().toString().isEmpty()) {
                //calculate speed
                tv2_Result.setVisibility(View.VISIBLE);
                try {
                    String time_entered_hms = editText3_Time.getText().toString(); // hours-minutes
                    String[] hmsValues = time_entered_hms.split("-");
                    double hours_converted_seconds = Double.parseDouble(hmsValues[0]) * 3600;
                    double minutes_converted_seconds = Double.parseDouble(hmsValues[1]) * 60;
                    double total_seconds = hours_converted_seconds + minutes_converted_seconds;
                    double total_seconds_hour = total_seconds / 3600;
                    distance = Double.parseDouble(editText1_Distance.getText().toString());
                    String speed_calculated = String.format(Locale.US, "%.2f", distance / total_seconds_hour);
                    tv2_Result.setTextSize(25);
                    if (String.valueOf(tv1_unit_spinner.getSelectedItem()).equals(activity.getString(R.string.km_per_hr)))
                        tv2_Result.setText(speed_calculated + " " + activity.getString(R.string.km_per_hr));
                    else
                        tv2_Result.setText(speed_calculated + " " + activity.getString(R.string.mph));

                } catch (Exception e){
                    Log.e("CoolTag", "onClick: ", e);
                    tv2_Result.setTextSize(16);
                    tv2_Result.setText(activity.getString(R.string.problem_occurred));
                }
            }

            else if(editText3_Time.getText().toString().isEmpty()){
                tv2_Result.setVisibility(View.VISIBLE);
                try {
                    speed = Double.parseDouble(editText2_Speed.getText().toString());
                    distance = Double.parseDouble(editText1_Distance.getText().toString());
                    if (speed == 0) throw new ArithmeticException("speed is zero");
                    // Distance over speed in hours, scaled to seconds and then split into whole
                    // hours and minutes as in the button handler.
                    totalSeconds = (distance / speed) * 3600;
                    int hours = (int) (totalSeconds / 3600);
                    int minutes = (int) ((totalSeconds % 3600) / 60);
                    String time = String.format(Locale.US,"%d:%02d", hours, minutes);
                    tv2_Result.setTextSize(22);
                    tv2_Result.setText(hours + " hours  " + minutes + " minutes");

                } catch (Exception e) {
                    Log.e("CoolTag", "onClick: ", e);
                    tv2_Result.setTextSize(16);
                    tv2_Result.setText(activity.getString(R.string.problem_occurred));
                }
            } else
                Toast.makeText(activity, activity.getString(R.string.check_unknown_value), Toast.LENGTH_SHORT).show();

            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null)
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        }

    });

        // Keeps the unit labels in step with the spinner and persists the choice through the
        // editor created in onCreate.
        tv1_unit_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                TextView tv1_km_hr;
                TextView tv3_km_mile;
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The label views are looked up again on every selection rather than cached
                    // once.
                    tv1_km_hr = findViewById(R.id.tv1_km_hr);
                    tv3_km_mile = findViewById(R.id.tv3_km_mile);

                    // Position 0 means km and position 1 means miles, matching the index restored
                    // from preferences at startup.
                    switch (position) {
                        case 0:
                            //to km
                            tv1_km_hr.setText(activity.getString(R.string.km_in_dropdown));
                            tv3_km_mile.setText(activity.getString(R.string.km_per_hr));
                            edit.putInt("key_unit_of_speed", 0);
                            break;

                        case 1:
                            // to miles
                            tv1_km_hr.setText(activity.getString(R.string.miles));
                            tv3_km_mile.setText(activity.getString(R.string.mph));
                            edit.putInt("key_unit_of_speed", 1);
                            break;

                        default:
                            Toast.makeText(activity, "Error occurred. Try again later", Toast.LENGTH_SHORT).show();
                    }
                    // apply saves in the background. It also runs after the default case, where
                    // nothing new was put.
                    edit.apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
    }}
