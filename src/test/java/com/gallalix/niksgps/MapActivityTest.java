/*
 * Robolectric test of MapActivity: it checks that after a short wait the info panel has replaced
 * the fetch text under a titled action bar, and that the dismiss button finishes the activity.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Test
    public void infoPanelReplacesTheFetchTextAndDismissGoesBack() {
        // frames only when the clock moves: the dismiss button's colour animation never ends
        ShadowChoreographer.setPaused(true);
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // 20 ms of looper time is enough for the panel to swap in, while the paused choreographer
        // keeps the endless animation from flooding the looper.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(View.GONE, map.findViewById(R.id.fetchText).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.finalLayout).getVisibility());
        assertTrue(map.getSupportActionBar().isShowing());
        assertEquals("What is what...", map.getSupportActionBar().getTitle());

        map.findViewById(R.id.dismiss).performClick();
        assertTrue(map.isFinishing());
    }
}
