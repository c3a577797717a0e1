/*
 * Checks the share screen: its share button starts a share intent for a result, and a successful
 * return records an ad-free period in the lang preferences. Frame callbacks are paused in setup so
 * the screen's endless button animation does not keep the looper busy.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareAppActivityTest {
    /**
     * The lang preferences, where the screen stores the ad-free end time in seconds and the shared
     * flag.
     */
    private final SharedPreferences lang = RuntimeEnvironment.getApplication().getSharedPreferences("lang", 0);

    @Before
    public void pauseFrames() {
        // frames only when the clock moves: the share button pulses for ever
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void sharingToWhatsAppGrantsFifteenAdFreeDays() {
        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        share.findViewById(R.id.share_button).performClick();
        // The share button starts an activity for a result with a fixed target package and a text
        // that includes the app's store address.
        Intent sent = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=com.gallalix.niksgps"));

        // Seconds, matching the unit stored under key_adShownDate.
        long now = System.currentTimeMillis() / 1000;
        shadowOf(share).receiveResult(sent, Activity.RESULT_OK, new Intent());
        // 15 * 86400 = 1,296,000 seconds, so 15 days ahead, within 5 seconds to allow for the time
        // spent in the test.
        assertEquals(now + 15 * 86400, lang.getLong("key_adShownDate", 0), 5);
        assertTrue(lang.getBoolean("didUserShareAppKey", false));
        assertEquals("Congrats!!! Ads are removed for 15 days", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWhatsAppItSaysSoAndAReturnWithoutDataGrantsNothing() {
        ShareAppActivity share = Robolectric.buildActivity(ShareAppActivity.class).setup().get();
        // With activity checking on, starting an intent that nothing resolves throws, so the image
        // click reaches the not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.gadget_image).performClick();
        assertEquals("WhatsApp not installed", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        share.findViewById(R.id.share_button).performClick();
        // A cancelled result with no data writes no ad-free date.
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(lang.contains("key_adShownDate"));
    }
}
