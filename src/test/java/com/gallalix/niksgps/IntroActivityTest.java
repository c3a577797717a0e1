/*
 * Walks the three-slide intro through consent, the fine-location request, the background-location
 * button, a denial, and the skip and back paths. Permission dialogs never appear: answer() reads
 * the last request recorded by the shadow activity, mirrors a grant in the shadow application and
 * calls onRequestPermissionsResult itself. The Choreographer is paused in start(), so no frame
 * runs unless frames() moves the main looper's clock. For that reason every step that changes
 * views is followed by frames() before the views are checked.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private IntroActivity start() {
        // frames only when the clock moves: the slide's progress bar spins for ever
        ShadowChoreographer.setPaused(true);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        frames();
        return intro;
    }

    /** With frames paused, the clock must move for layout passes (and the messages behind them). */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Answers the last permission request of the intro as the system would. */
    private void answer(IntroActivity intro, String permission, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        // Checking the requested permission first makes the test fail at the request that differs,
        // not at some later assertion.
        assertEquals(permission, request.requestedPermissions[0]);
        // The shadow grant is made before the callback, so a permission check made inside
        // onRequestPermissionsResult agrees with the result passed in.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        frames();
    }

    @Test
    public void firstRunAsksConsentThenLocationAndDoneWaitsForIt() {
        IntroActivity intro = start();
        assertEquals(3, intro.getPager().getAdapter().getCount());
        // Done is pressed before any grant: the intro must stay open and show a toast asking for
        // the grant first.
        intro.onDonePressed(null);
        assertFalse(intro.isFinishing());
        assertEquals("Please click \"GRANT PERMISSION\" first", ShadowToast.getTextOfLatestToast());

        intro.findViewById(R.id.accept_button_id).performClick();
        AlertDialog consent = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
        // The consent flag lands in the "lang" preferences file, not in the default one.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("lang", 0).getBoolean("key_hasDataConsent", false));
        answer(intro, Manifest.permission.ACCESS_FINE_LOCATION, true);

        // API 29+: the background button shows, and Done now finishes
        assertEquals(View.GONE, intro.findViewById(R.id.loading_progress_bar_id).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.background_permission_button_id).getVisibility());
        intro.onDonePressed(null);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void backgroundButtonAsksBackgroundLocationThenEndsTheIntro() {
        IntroActivity intro = start();
        // Fine location is granted directly on the shadow, skipping consent, so the background
        // button is exercised on its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        intro.findViewById(R.id.background_permission_button_id).performClick();
        answer(intro, Manifest.permission.ACCESS_BACKGROUND_LOCATION, false);
        // Even a denied background request ends the intro.
        assertTrue(intro.isFinishing());
    }

    @Test
    public void permanentDenialShowsItsMessageAndTheNextTapOpensAppSettings() {
        IntroActivity intro = start();
        intro.findViewById(R.id.accept_button_id).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
        // After this denial the intro shows the denied message, and the accept button switches to
        // opening the app's settings.
        answer(intro, Manifest.permission.ACCESS_FINE_LOCATION, false);
        TextView message = intro.findViewById(R.id.permissionMessageId);
        assertEquals(intro.getString(R.string.permission_denied_message), message.getText().toString());

        intro.findViewById(R.id.accept_button_id).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                shadowOf(intro).getNextStartedActivityForResult().intent.getAction());
        assertFalse(intro.isFinishing());
    }

    @Test
    public void skipGoesToTheLastSlideAndBackIsSwallowed() {
        IntroActivity intro = start();
        intro.onSkipPressed(null);
        // Skip lands on index 2, the last of the three slides.
        assertEquals(2, intro.getPager().getCurrentItem());
        // Back goes through the OnBackPressedDispatcher, so the activity's registered callback
        // handles it and the intro stays open.
        intro.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(intro.isFinishing());
    }
}
