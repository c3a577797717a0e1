/*
 * Opens the help screen with Robolectric and checks its English FAQ text, its action-bar title,
 * and that the "not working" button starts the troubleshooting screen. That screen is then built
 * from the very intent that was captured, and its title and text are checked too. A second test
 * stores German as the language and expects the FAQ view to stay empty.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void faqShowsAndNotWorkingOpensTroubleshooting() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertTrue(((TextView) help.findViewById(R.id.faqView)).getText().toString()
                .startsWith("Ques : Where are SAVE, MIN SPEED and MAX SPEED buttons?"));
        assertEquals(help.getString(R.string.help), help.getSupportActionBar().getTitle());

        help.findViewById(R.id.notWorking).performClick();
        Intent opened = shadowOf(help).getNextStartedActivity();
        assertEquals(TroubleshootingActivity.class.getName(), opened.getComponent().getClassName());
        // Building the activity from the captured intent keeps any extras the help screen put into
        // it.
        TroubleshootingActivity steps = Robolectric.buildActivity(TroubleshootingActivity.class, opened).setup().get();
        assertEquals(steps.getString(R.string.not_working), steps.getSupportActionBar().getTitle());
        assertTrue(((TextView) steps.findViewById(R.id.troubleshootingText)).getText().toString().contains("Location"));
    }

    @Test
    public void faqIsFilledOnlyForEnglish() {
        // apply() updates the in-memory preferences at once, so the activity created on the next
        // line already sees "de".
        RuntimeEnvironment.getApplication().getSharedPreferences("com.gallalix.niksgps_preferences", 0)
                .edit().putString("listPrefLanguage", "de").apply();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals("", ((TextView) help.findViewById(R.id.faqView)).getText().toString());
    }
}
