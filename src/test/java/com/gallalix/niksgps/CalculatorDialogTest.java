/*
 * Drives CalculatorDialog over a plain host activity, entering distance, speed and time and
 * reading the result label or the latest toast. The setup shows a fresh dialog with fixed colours
 * before each test. The calculate helper sets all three fields, empty ones included, so each call
 * overwrites what the previous one left. Time is typed as hours-minutes, so "1-30" is an hour and
 * a half.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorDialogTest {
    private Activity host;
    private CalculatorDialog dialog;

    @Before
    public void show() {
        // TroubleshootingActivity serves only as a host whose window the dialog can attach to.
        host = Robolectric.buildActivity(TroubleshootingActivity.class).setup().get();
        dialog = new CalculatorDialog(host);
        dialog.setColors(0xff000000, 0xff212121, 0xffffffff);
        dialog.show();
        ShadowLooper.idleMainLooper();
    }

    /** Fills the three fields ("" = empty), presses Calculate and returns the result text. */
    private String calculate(String distance, String speed, String time) {
        ((EditText) dialog.findViewById(R.id.editText1_Distance)).setText(distance);
        ((EditText) dialog.findViewById(R.id.editText2_Speed)).setText(speed);
        ((EditText) dialog.findViewById(R.id.editText3_Time)).setText(time);
        dialog.findViewById(R.id.calculate_button).performClick();
        return ((TextView) dialog.findViewById(R.id.tv2_Result)).getText().toString();
    }

    @Test
    public void twoOfDistanceSpeedAndTimeGiveTheThird() {
        // 15 km at 10 km/h is 1.5 hours, shown as 1 hours 30 minutes; 40 km/h for 1-30 gives 60
        // km; 90 km in 1-30 gives 60 km/h.
        assertEquals("1 hours  30 minutes", calculate("15", "10", ""));
        assertEquals("60.00 km", calculate("", "40", "1-30"));
        assertEquals("60.00 km/h", calculate("90", "", "1-30"));
    }

    @Test
    public void milesAreRememberedAndLabelTheResult() {
        ((Spinner) dialog.findViewById(R.id.tv1_unit_spinner)).setSelection(1);
        // Idling lets the spinner's selection listener run before the unit label and the stored
        // preference are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(host.getString(R.string.mph), ((TextView) dialog.findViewById(R.id.tv3_km_mile)).getText().toString());
        // Spinner index 1 is stored as 1 under key_unit_of_speed in the "lang" preferences, and
        // the next result is labelled mph.
        assertEquals(1, host.getSharedPreferences("lang", 0).getInt("key_unit_of_speed", 0));
        assertEquals("60.00 mph", calculate("90", "", "1-30"));
    }

    @Test
    public void wrongInputGivesItsMessage() {
        // A time typed without the dash separator puts the problem message in the result label
        // rather than in a toast.
        assertEquals(host.getString(R.string.problem_occurred), calculate("90", "", "90"));
        calculate("", "", "");
        assertEquals(host.getString(R.string.empty_fields), ShadowToast.getTextOfLatestToast());
        // Filling all three fields is rejected just like filling only one, each with its own
        // toast.
        calculate("1", "2", "0-3");
        assertEquals(host.getString(R.string.calculate_just_one), ShadowToast.getTextOfLatestToast());
        calculate("1", "", "");
        assertEquals(host.getString(R.string.fill_two), ShadowToast.getTextOfLatestToast());
        // the "=" text runs the same calculation
        ((EditText) dialog.findViewById(R.id.editText1_Distance)).setText("15");
        ((EditText) dialog.findViewById(R.id.editText2_Speed)).setText("10");
        dialog.findViewById(R.id.calculateText).performClick();
        assertEquals("1 hours  30 minutes", ((TextView) dialog.findViewById(R.id.tv2_Result)).getText().toString());
    }
}
