/*
 * Robolectric tests of ThemeActivity's save button, covering both a new theme and an edit of an
 * existing one. The extras SizeOfArray, TotalThemes, PositionOfTheme and EditThemes describe the
 * stored list. After a save, the tests read the colours from the result intent and the stored list
 * and slots from the shared preferences file the activity writes. Bad input must leave the
 * activity open.
 */
package com.gallalix.niksgps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {
    /**
     * This is the preferences file the activity writes to, and Robolectric gives each test a fresh
     * application, so it starts empty.
     */
    private final SharedPreferences themes = RuntimeEnvironment.getApplication().getSharedPreferences("file_theme", 0);

    private ThemeActivity start(Intent intent) {
        // setup() runs create, start and resume, so the form's views exist before the tests type
        // into them.
        return Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
    }

    private void type(ThemeActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void newThemeIsStoredInTheNextSlotAndReturnedForOnThemeResult() {
        // One theme, Day, already exists, so the new theme takes slot 2 (SizeOfArray + 1), as the
        // key_theme 2_* assertions check.
        Intent in = new Intent().putExtra("SizeOfArray", 1).putExtra("TotalThemes", "Day-");
        ThemeActivity a = start(in);
        type(a, R.id.theme_name, "Night");
        type(a, R.id.back_color, "#102030");
        a.findViewById(R.id.save_theme).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals(Color.parseColor("#102030"), result.getExtras().get("back_color_passed"));
        // The text colour field was left empty, and the result still carries white for it.
        assertEquals(Color.WHITE, result.getExtras().get("text_color_passed"));
        for (String key : new String[]{"status_color_passed", "toolbar_color_passed", "button_color_passed"}) {
            assertTrue(key, result.getExtras().get(key) instanceof Integer);
        }
        // The name is appended with a trailing dash, so "Day-" becomes "Day-Night-".
        assertEquals("Day-Night-", themes.getString("key_themes", ""));
        assertEquals(Color.parseColor("#102030"), themes.getInt("key_theme 2_back", 0));
        assertEquals("Night", themes.getString("key_theme 2_name", ""));
        assertTrue(a.isFinishing());
    }

    @Test
    public void editKeepsTheSlotAndBadInputIsRefused() {
        Intent in = new Intent().putExtra("EditThemes", true).putExtra("PositionOfTheme", 1).putExtra("SizeOfArray", 2)
                .putExtra("TotalThemes", "Day-Night-").putExtra("ThemeName", "Day").putExtra("TextColor", Color.RED);
        ThemeActivity a = start(in);
        // The form shows a passed colour as #AARRGGBB, so Color.RED (0xFFFF0000) appears as
        // "#FFFF0000".
        assertEquals("#FFFF0000", ((EditText) a.findViewById(R.id.text_color)).getText().toString());
        // Neither the name with a dash nor the unparseable button colour may finish the activity.
        type(a, R.id.theme_name, "Sun-set");
        a.findViewById(R.id.save_theme).performClick();
        type(a, R.id.theme_name, "Sun");
        type(a, R.id.button_color, "blue-ish");
        a.findViewById(R.id.save_theme).performClick();
        assertFalse(a.isFinishing());

        type(a, R.id.button_color, "#0000FF");
        a.findViewById(R.id.save_theme).performClick();
        // Editing position 1 replaces the first name in place, leaving the theme count unchanged.
        assertEquals("Sun-Night-", themes.getString("key_themes", ""));
        // The slot keys follow PositionOfTheme, so the edit keeps key_theme 1_* and the text
        // colour passed in.
        assertEquals(Color.RED, themes.getInt("key_theme 1_text", 0));
        assertTrue(a.isFinishing());
    }
}
