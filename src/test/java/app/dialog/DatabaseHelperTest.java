/*
 * Checks DatabaseHelper's upgrade path on a database file built by hand. Each test writes an old
 * GPS table with raw SQL, sets the schema version and closes the file, then lets the helper open
 * it, which runs the upgrade. The first test follows a version 1 table to version 6 and reads its
 * values from the new column names; the second starts from a version 5 table that lacks earlier
 * columns and checks that its rows survive and it still takes writes.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /** A version 1 database goes through every upgrade step and the rebuild, and keeps its trip. */
    @Test
    public void upgradeFromVersion1KeepsTrips() {
        Context context = RuntimeEnvironment.getApplication();
        // The file must carry the name the helper opens, or the helper would create a fresh
        // database and no upgrade would run.
        File file = context.getDatabasePath("CoolHelper.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table GPS (_id integer primary key autoincrement, Start_Time TEXT, Date TEXT,"
                + " Time TEXT, Distance TEXT, Speed TEXT, Max TEXT)");
        old.execSQL("insert into GPS (Start_Time, Date, Time, Distance, Speed, Max)"
                + " values ('01/02/2020➠10:00:00 AM', '01/02/2020➠11:00:00 AM', '1:00:00', '12.5 km', '12.5 km/h', '40 km/h')");
        // The stored version is what makes the helper treat the file as an old schema and run its
        // upgrade steps on open.
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();
        assertEquals(6, db.getVersion());
        try (Cursor c = db.rawQuery("SELECT colTripEndTime, colTotalTime, colAvgSpeed, colMaxSpeed FROM GPS", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Date has become colTripEndTime and Time colTotalTime, while Speed and Max have
            // become the average and maximum speed.
            assertEquals("01/02/2020➠11:00:00 AM", c.getString(0));
            assertEquals("1:00:00", c.getString(1));
            assertEquals("12.5 km/h", c.getString(2));
            assertEquals("40 km/h", c.getString(3));
        }
    }

    /** A failing rebuild is rolled back: the trips stay in GPS and later writes are kept. */
    @Test
    public void failedRebuildKeepsTheTable() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("CoolHelper.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // version 5 without the columns of the earlier steps: the copy into the new table fails
        old.execSQL("create table GPS (_id integer primary key autoincrement, Start_Time TEXT)");
        old.execSQL("insert into GPS (Start_Time) values ('01/02/2020➠10:00:00 AM')");
        old.setVersion(5);
        old.close();

        DatabaseHelper helper = new DatabaseHelper(context);
        // The insert still names the old Start_Time column, so it only works if the failed rebuild
        // left the version 5 table as it was.
        helper.getWritableDatabase().execSQL("insert into GPS (Start_Time) values ('02/02/2020➠10:00:00 AM')");
        helper.close();
        // The helper was closed first, so this count of 2 reads both rows back from the file,
        // proving the later write was kept.
        try (Cursor c = helper.getReadableDatabase().rawQuery("SELECT Start_Time FROM GPS", null)) {
            assertEquals(2, c.getCount());
        }
    }
}
