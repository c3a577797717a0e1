package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.gallalix.niksgps.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialLoaderTest {
    @Test
    public void loadedAdIsHandedToMainActivityWhichOpensInPlaceOfTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new InterstitialLoader(activity).loadAd();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(new InterstitialLoader(activity).getInterstitialAd());
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
