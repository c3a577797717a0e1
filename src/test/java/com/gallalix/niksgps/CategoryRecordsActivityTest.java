/*
 * Walks the category flow end to end. It saves trips in two categories and one uncategorized trip,
 * picks Work from RecordsActivity's category dialog, and opens CategoryRecordsActivity with the
 * intent that was started. It then taps a row to open DetailActivity, deletes that trip and
 * resumes the list. Each activity is built from the intent the previous one started, so the extras
 * are checked as the app passes them.
 */
package com.gallalix.niksgps;

import static com.gallalix.niksgps.Trips.UNCATEGORIZED;
import static com.gallalix.niksgps.Trips.at;
import static com.gallalix.niksgps.Trips.save;
import static com.gallalix.niksgps.Trips.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CategoryRecordsActivityTest {

    @Test
    public void oneCategoryOpensWithItsTripsNewestFirstAndATapShowsTheTrip() {
        // The selection flag is static and can carry over between tests, so it is cleared first.
        RecordsActivity.isInSelectionMode = false;
        // Categories are stored dash-joined, so this defines Gym and Work; item 1 of the dialog
        // below picks Work, as the assertion checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("file_category", 0)
                .edit().putString("key_category", "Gym-Work").commit();
        save("W1", at(8, 0), at(9, 0), "1:00:00", "10.00 km", "Work");
        save("U", at(10, 0), at(11, 0), "1:00:00", "1.00 km", UNCATEGORIZED);
        save("W2", at(12, 0), at(13, 0), "1:00:00", "3.00 km", "Work");
        save("G", at(14, 0), at(15, 0), "1:00:00", "2.00 km", "Gym");
        RecordsActivity records = Robolectric.buildActivity(RecordsActivity.class).setup().get();
        waitFor(() -> records.optionsMenu != null);
        shadowOf(records).clickMenuItem(R.id.action_category_records);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent intent = shadowOf(records).getNextStartedActivity();
        assertEquals("Work", intent.getStringExtra("cate_name"));

        ActivityController<CategoryRecordsActivity> controller = Robolectric.buildActivity(CategoryRecordsActivity.class, intent).setup();
        CategoryRecordsActivity category = controller.get();
        ListView list = category.findViewById(R.id.listView);
        // Only W1 and W2 are in Work; W2, saved later, comes first under the _id DESC order.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("W2", list.getAdapter().getItem(0));
        assertEquals("W1", list.getAdapter().getItem(1));

        // Row 1 is W1, so the detail screen opens on W1 with the Work category.
        list.performItemClick(null, 1, 1);
        Intent detailIntent = shadowOf(category).getNextStartedActivity();
        assertEquals("Work", detailIntent.getStringExtra("DetailActivityCategoryName"));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, detailIntent).setup().get();
        assertEquals(" W1 ", ((TextView) detail.findViewById(R.id.tripNameView)).getText().toString());

        // With key_isDeleteAllowed2 set, the single delete click below removes W1 without a dialog
        // being answered.
        RuntimeEnvironment.getApplication().getSharedPreferences("file_category", 0)
                .edit().putBoolean("key_isDeleteAllowed2", true).commit();
        shadowOf(detail).clickMenuItem(R.id.detail_delete);
        // Cycling the controller through pause, stop, restart and resume runs onResume again,
        // which queries afresh and leaves only W2.
        controller.pause().stop().restart().resume();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("W2", list.getAdapter().getItem(0));
    }
}
