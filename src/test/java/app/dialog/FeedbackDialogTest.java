package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;

import com.gallalix.niksgps.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private FeedbackDialog shown() {
        FeedbackDialog dialog = new FeedbackDialog(activity, Color.DKGRAY);
        dialog.show();
        return dialog;
    }

    @Test
    public void goodRatingStoresRatedAndRunsTheInAppReview() {
        FeedbackDialog dialog = shown();
        dialog.findViewById(R.id.good).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSharedPreferences("lang", Context.MODE_PRIVATE).getBoolean("key_rated", false));
        assertFalse(dialog.isShowing());
        // Play's review library answers; without a Play Store here the flow completes without a review.
        assertTrue(ShadowLog.getLogsForTag("CoolTag").stream()
                .anyMatch(log -> log.msg.equals("Review.onComplete: false")));
    }
}
