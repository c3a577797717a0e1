package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void speedScreenShowsToolbarAndSpeedReadout() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        View toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        assertNotNull(activity.getSupportActionBar());

        TextView speed = activity.findViewById(R.id.mainSpeedView);
        assertTrue(speed.isShown());
        assertEquals(activity.getString(R.string.setting_currSpeed) + "0 " + activity.speedUnit2,
                speed.getText().toString());
    }
}
