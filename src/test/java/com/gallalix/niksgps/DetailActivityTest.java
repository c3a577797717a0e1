/*
 * Exercises DetailActivity on three saved uncategorized trips, opened as RecordsActivity opens it:
 * end times newest first plus the tapped index. The tests cover the fields shown for a trip,
 * swipes between trips, address lookups through a shadowed Geocoder, the map buttons, the share
 * text and deletion with its confirmation. Lookups finish off the main thread, so those tests poll
 * with waitFor rather than asserting at once. FixedGeocoder's answer list is static, which lets a
 * test change the answer between clicks.
 */
package com.gallalix.niksgps;

import static com.gallalix.niksgps.Trips.UNCATEGORIZED;
import static com.gallalix.niksgps.Trips.at;
import static com.gallalix.niksgps.Trips.save;
import static com.gallalix.niksgps.Trips.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private DetailActivity activity;

    /** Geocoder answering every lookup with the addresses a test sets (ShadowGeocoder's list is per instance). */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so every Geocoder instance the activity creates answers with the same list;
         * tests replace it between lookups, and an empty list stands for no result.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    @Before
    public void saveThreeTrips() {
        // The flag is static and can carry over from another test, so it is reset before the trips
        // are saved.
        RecordsActivity.isInSelectionMode = false;
        // Saved in time order, so T3 is the newest; the array in open lists the end times of T3,
        // T2 and T1 in that order.
        save("T1", at(8, 0), at(9, 0), "1:00:00", "10.00 km", UNCATEGORIZED);
        save("T2", at(10, 0), at(11, 30), "1:20:00", "12.00 km", UNCATEGORIZED);
        save("T3", at(13, 0), at(14, 0), "1:00:00", "8.00 km", UNCATEGORIZED);
    }

    /** DetailActivity as RecordsActivity starts it: end times newest first and the tapped index. */
    private void open(int position) {
        // The position indexes the end time array: 0 opens T3, 1 opens T2 and 2 opens T1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("DATE_AR_com.gallalix.niksgps", new String[]{at(14, 0), at(11, 30), at(9, 0)})
                .putExtra("DATE_POSITION_com.gallalix.niksgps", position)
                .putExtra("DetailActivityCategoryName", "NoCategoryAsWeCameFromRecordsActivity");
        activity = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void fling(float dx, float dy) {
        Trips.swipe(activity.findViewById(R.id.scrollView), dx, dy);
    }

    @Test
    public void showsTheTripAndItsPausedTime() {
        open(1);
        // Trip names are shown with one space on each side.
        assertEquals(" T2 ", text(R.id.tripNameView));
        assertEquals(at(10, 0), text(R.id.startTimeValue));
        assertEquals(at(11, 30), text(R.id.endTimeValue));
        assertEquals("12.00 km", text(R.id.distanceValue));
        // 1:30 between start and end, 1:20 recorded
        assertEquals("0:10:00", text(R.id.computedDurationValue));
        assertEquals(View.VISIBLE, visibility(R.id.computedDurationValue));
        // With no stored address the field asks for a tap and the map button stays hidden.
        assertEquals(activity.getString(R.string.clickForAddress), text(R.id.startAddressView));
        assertEquals(View.GONE, visibility(R.id.startMapButton));
    }

    @Test
    public void olderTripsWithEpochTimesAndNoMovingTimeShowWhatTheyHave() {
        // The start time is stored as epoch milliseconds in text, as older rows have it, and the
        // moving time is emptied; the screen formats the start with the same pattern as newer
        // rows.
        long start = 1704189600000L;
        android.database.sqlite.SQLiteDatabase db = Trips.db();
        db.execSQL("UPDATE GPS SET colTripStartTime = ?, colMovingTime = '' WHERE colTripName = 'T1'", new Object[]{start + ""});
        db.close();
        // Position 2 is T1, the row just changed; an empty moving time hides that value and the
        // more button, and the average speed keeps its plain label.
        open(2);
        assertEquals(new SimpleDateFormat("MM/dd/yyyy\u27a0hh:mm:ss a", Locale.US).format(new Date(start)), text(R.id.startTimeValue));
        assertEquals(View.GONE, visibility(R.id.movingTimeValue));
        assertEquals(View.GONE, visibility(R.id.moreButton));
        assertEquals(activity.getString(R.string.avgSpeed), text(R.id.avgSpeedLabel));
    }

    @Test
    public void swipesGoToNextAndPreviousTripWithAToastAtEitherEnd() {
        open(1);
        // A left fling, negative dx, moves to the next older trip, T2 to T1; at the oldest it only
        // shows the last-trip toast.
        fling(-400, 0);
        assertEquals(" T1 ", text(R.id.tripNameView));
        fling(-400, 0);
        assertEquals(activity.getString(R.string.lastTrip), ShadowToast.getTextOfLatestToast());
        // too short, and mostly vertical: no swipe
        fling(80, 0);
        fling(150, -400);
        assertEquals(" T1 ", text(R.id.tripNameView));
        // Two right flings go from T1 through T2 to T3, and a third at the newest trip shows the
        // first-trip toast.
        fling(400, 0);
        fling(400, 0);
        assertEquals(" T3 ", text(R.id.tripNameView));
        fling(400, 0);
        assertEquals(activity.getString(R.string.firstTrip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void clickForAddressLooksItUpAndStoresIt() {
        open(1);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the click stops at the network toast, before any Geocoder call.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.endAddressView).performClick();
        assertEquals(activity.getString(R.string.networkNotAvailable), ShadowToast.getTextOfLatestToast());

        // The saved network is restored, and the empty address list then ends in the error toast.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        FixedGeocoder.addresses = new ArrayList<>();
        activity.findViewById(R.id.endAddressView).performClick();
        // The lookup answers off the main thread, so the toast is polled for.
        waitFor(() -> "Error in fetching address".equals(ShadowToast.getTextOfLatestToast()));

        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St, Springfield, IL, USA");
        FixedGeocoder.addresses = Arrays.asList(address);
        // With one address, the stored text has an extra space after each comma and a line break
        // before the last part, and the field wraps it in "( " and " )"; only T2's row, the middle
        // one in row order, gets colStartingAddress.
        activity.findViewById(R.id.startAddressView).performClick();
        waitFor(() -> visibility(R.id.startMapButton) == View.VISIBLE);
        assertEquals("( 1 Main St,  Springfield,  IL,\n USA )", text(R.id.startAddressView));
        assertEquals(Arrays.asList(null, "1 Main St,  Springfield,  IL,\n USA", null), Trips.column("colStartingAddress"));
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void lookupsAnswerThePointAndTripTheyWereStartedForAndEndWithTheScreen() throws Exception {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Main St");
        FixedGeocoder.addresses = Arrays.asList(address);
        open(1);
        // asked for on T2, then a swipe to T1 before the answer is in
        activity.findViewById(R.id.startAddressView).performClick();
        fling(-400, 0);
        // The answer is stored on T2, the trip it was asked for, although the screen has moved on,
        // and T1's field is left untouched.
        waitFor(() -> "1 Main St".equals(Trips.column("colStartingAddress").get(1)));
        assertEquals(activity.getString(R.string.clickForAddress), text(R.id.startAddressView));

        // both points of T1 asked for before the first answer is in
        activity.findViewById(R.id.startAddressView).performClick();
        activity.findViewById(R.id.endAddressView).performClick();
        // Each answer lands in its own field, and only T1's end address is stored, first in row
        // order.
        waitFor(() -> visibility(R.id.startMapButton) == View.VISIBLE && visibility(R.id.endMapButton) == View.VISIBLE);
        assertEquals("( 1 Main St )", text(R.id.startAddressView));
        assertEquals(Arrays.asList("1 Main St", null, null), Trips.column("colEndingAddress"));

        // back while the lookup for T2's end runs
        fling(400, 0);
        activity.findViewById(R.id.endAddressView).performClick();
        // Back is pressed before the lookup ends; after the sleep and an idle, the activity is
        // finishing and T2's end address was never stored.
        activity.getOnBackPressedDispatcher().onBackPressed();
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("1 Main St", null, null), Trips.column("colEndingAddress"));
    }

    @Test
    public void mapButtonsOpenThePointInGoogleMaps() {
        open(1);
        // With no app able to open the point, the end map button only shows the toast that Google
        // Maps is required.
        activity.findViewById(R.id.endMapButton).performClick();
        assertEquals(activity.getString(R.string.googleMapsRequired), ShadowToast.getTextOfLatestToast());

        // Once geo intents resolve, the start button sends a geo URI whose centre and labelled
        // query are both the start point, aimed at the Maps package.
        Trips.mapsOpens("geo");
        activity.findViewById(R.id.startMapButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("geo:52.52,13.405?q=52.52,13.405(" + activity.getString(R.string.startLocationIntent) + ")",
                intent.getData().toString());
        assertEquals("com.google.android.apps.maps", intent.getPackage());
    }

    @Test
    public void showMoreExplainsTheExtraTime() {
        open(1);
        // The more button opens a dialog whose message explains the extra time.
        activity.findViewById(R.id.moreButton).performClick();
        assertEquals(activity.getString(R.string.moreTimeInfo), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void shareSendsTheTripWithMapLinks() {
        open(1);
        // The information item starts a chooser; the shared text is EXTRA_TEXT of the intent it
        // wraps, with each label line followed by its value line, and the start time followed by a
        // maps link to the start point with six decimals.
        shadowOf(activity).clickMenuItem(R.id.information);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.startTIme) + "\n" + at(10, 0)
                + "\nhttp://maps.google.com/maps?q=loc:52.520000,13.405000\n"));
        assertTrue(text.contains(activity.getString(R.string.computedDuration) + "\n0:10:00\n"));
        assertTrue(text.contains(activity.getString(R.string.distance) + "\n12.00 km\n"));
    }

    @Test
    public void deleteAsksUntilToldNotToAndFinishesWhenNoTripIsLeft() {
        open(1);
        shadowOf(activity).clickMenuItem(R.id.detail_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling the confirmation leaves all three trips in place.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, Trips.column("_id").size());

        shadowOf(activity).clickMenuItem(R.id.detail_delete);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0).performClick();
        // The dialog's first child is clicked before confirming, and the later deletes show that
        // this stops the question from being asked again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("T1", "T3"), Trips.column("colTripName"));
        // With T2 gone, the screen shows T3, now at the tapped position.
        assertEquals(" T3 ", text(R.id.tripNameView));

        shadowOf(activity).clickMenuItem(R.id.detail_delete);
        // No new dialog appears: T3 is deleted straight away and T1 is shown.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
        assertEquals(" T1 ", text(R.id.tripNameView));
        shadowOf(activity).clickMenuItem(R.id.detail_delete);
        // Removing the last trip leaves the table empty, sets RESULT_OK and finishes the activity.
        assertEquals(0, Trips.column("_id").size());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
