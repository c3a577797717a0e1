/*
 * Opens the app's SQLite database, which holds a single GPS table with one TEXT column per trip
 * value. A fresh install gets the current schema from onCreate. An older database first goes
 * through onUpgrade, which adds the columns its version lacks under their old names and sets the
 * in-memory needsMigration flag. The onOpen that follows sees the flag and rebuilds GPS under the
 * current column names, copying each row across. The two methods share only that flag, so the
 * rebuild depends on onUpgrade and onOpen running on the same helper instance, as SQLiteOpenHelper
 * does within one open.
 */
package app.dialog;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set by onUpgrade and cleared once an onOpen rebuilds the table; kept only in memory on this
     * helper instance.
     */
    private boolean needsMigration;

    public DatabaseHelper(Context context) {
        // Version 6 is the schema onCreate builds. A stored version below 6 makes the framework
        // call onUpgrade with the old number before onOpen, while a new database file gets
        // onCreate instead.
        super(context, "CoolHelper.db", null, 6);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the version 6 table under its current column names. The rebuild in onOpen creates
        // the same column list, so the two must change together or fresh and upgraded databases
        // will differ.
        StringBuilder sb = new StringBuilder();
        sb.append("create table GPS (");
        sb.append("_id");
        sb.append(" integer primary key autoincrement,");
        sb.append("colTripName");
        sb.append(" TEXT,");
        sb.append("colTripStartTime");
        sb.append(" TEXT,");
        sb.append("colStartingLatLng");
        sb.append(" TEXT,");
        sb.append("colStartingAddress");
        sb.append(" TEXT,");
        sb.append("colTripEndTime");
        sb.append(" TEXT,");
        sb.append("colEndingLatLng");
        sb.append(" TEXT,");
        sb.append("colEndingAddress");
        sb.append(" TEXT,");
        sb.append("colTotalTime");
        sb.append(" TEXT,");
        sb.append("colMovingTime");
        sb.append(" TEXT,");
        sb.append("colIdleTime");
        sb.append(" TEXT,");
        sb.append("colDistance");
        sb.append(" TEXT,");
        sb.append("colDistanceTheoretical");
        sb.append(" TEXT,");
        sb.append("colAvgSpeed");
        sb.append(" TEXT,");
        sb.append("colMovingAvgSpeed");
        sb.append(" TEXT,");
        sb.append("colMaxSpeed");
        sb.append(" TEXT,");
        sb.append("colMaxSpeedOriginal");
        sb.append(" TEXT,");
        sb.append("colCategoryName");
        sb.append(" TEXT,");
        sb.append("colTimestamps");
        sb.append(" TEXT,");
        sb.append("colSpeeds");
        sb.append(" TEXT,");
        sb.append("colAccuracies");
        sb.append(" TEXT,");
        sb.append("colLatitudes");
        sb.append(" TEXT,");
        sb.append("colLongitudes");
        sb.append(" TEXT,");
        sb.append("colAltitudes");
        sb.append(" TEXT);");
        db.execSQL(sb.toString());
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // onOpen runs after onUpgrade returns; a failed rebuild is rolled back and the flag stays
        // set, so the next open of this helper tries again.
        if (this.needsMigration) {
            try {
                // The rebuild opens its own transaction because onOpen runs outside the one that
                // wrapped onUpgrade. Either every step below takes effect, or ROLLBACK leaves the
                // old GPS table as it was.
                db.execSQL("BEGIN TRANSACTION;");
                // Renaming frees the name GPS for the new table and keeps the old rows readable as
                // Temp_GPS until the copy is done.
                db.execSQL("ALTER TABLE GPS RENAME TO Temp_GPS;");
                StringBuilder sb = new StringBuilder();
                sb.append("create table GPS (");
                sb.append("_id");
                sb.append(" integer primary key autoincrement,");
                sb.append("colTripName");
                sb.append(" TEXT,");
                sb.append("colTripStartTime");
                sb.append(" TEXT,");
                sb.append("colStartingLatLng");
                sb.append(" TEXT,");
                sb.append("colStartingAddress");
                sb.append(" TEXT,");
                sb.append("colTripEndTime");
                sb.append(" TEXT,");
                sb.append("colEndingLatLng");
                sb.append(" TEXT,");
                sb.append("colEndingAddress");
                sb.append(" TEXT,");
                sb.append("colTotalTime");
                sb.append(" TEXT,");
                sb.append("colMovingTime");
                sb.append(" TEXT,");
                sb.append("colIdleTime");
                sb.append(" TEXT,");
                sb.append("colDistance");
                sb.append(" TEXT,");
                sb.append("colDistanceTheoretical");
                sb.append(" TEXT,");
                sb.append("colAvgSpeed");
                sb.append(" TEXT,");
                sb.append("colMovingAvgSpeed");
                sb.append(" TEXT,");
                sb.append("colMaxSpeed");
                sb.append(" TEXT,");
                sb.append("colMaxSpeedOriginal");
                sb.append(" TEXT,");
                sb.append("colCategoryName");
                sb.append(" TEXT,");
                sb.append("colTimestamps");
                sb.append(" TEXT,");
                sb.append("colSpeeds");
                sb.append(" TEXT,");
                sb.append("colAccuracies");
                sb.append(" TEXT,");
                sb.append("colLatitudes");
                sb.append(" TEXT,");
                sb.append("colLongitudes");
                sb.append(" TEXT,");
                sb.append("colAltitudes");
                sb.append(" TEXT);");
                db.execSQL(sb.toString());
                StringBuilder sb2 = new StringBuilder();
                sb2.append("INSERT INTO GPS");
                sb2.append(" (");
                sb2.append("_id");
                sb2.append(", ");
                sb2.append("colTripName");
                sb2.append(", ");
                sb2.append("colTripStartTime");
                sb2.append(", ");
                sb2.append("colStartingLatLng");
                sb2.append(", ");
                sb2.append("colStartingAddress");
                sb2.append(", ");
                sb2.append("colTripEndTime");
                sb2.append(", ");
                sb2.append("colEndingLatLng");
                sb2.append(", ");
                sb2.append("colEndingAddress");
                sb2.append(", ");
                sb2.append("colTotalTime");
                sb2.append(", ");
                sb2.append("colMovingTime");
                sb2.append(", ");
                sb2.append("colIdleTime");
                sb2.append(", ");
                sb2.append("colDistance");
                sb2.append(", ");
                sb2.append("colDistanceTheoretical");
                sb2.append(", ");
                sb2.append("colAvgSpeed");
                sb2.append(", ");
                sb2.append("colMovingAvgSpeed");
                sb2.append(", ");
                sb2.append("colMaxSpeed");
                sb2.append(", ");
                sb2.append("colMaxSpeedOriginal");
                sb2.append(", ");
                sb2.append("colCategoryName");
                sb2.append(", ");
                sb2.append("colTimestamps");
                sb2.append(", ");
                sb2.append("colSpeeds");
                sb2.append(", ");
                sb2.append("colAccuracies");
                sb2.append(", ");
                sb2.append("colLatitudes");
                sb2.append(", ");
                sb2.append("colLongitudes");
                sb2.append(", ");
                sb2.append("colAltitudes");
                sb2.append(") SELECT ");
                sb2.append("_id");
                // The SELECT maps old columns to new ones purely by position, so its order must
                // match the INSERT list above. For example, the sixth pair copies Date into
                // colTripEndTime, and later pairs copy Time into colTotalTime, Speed into
                // colAvgSpeed and Max into colMaxSpeed. Every column named here must exist in
                // Temp_GPS, which is why onUpgrade adds the version 6 columns before the flag is
                // acted on.
                sb2.append(", Trip_Name, Start_Time, STARTING_LAT_LNG, STARTING_ADDRESS, Date, ENDING_LAT_LNG, ENDING_ADDRESS, Time, MOVING_TIME, IDLE_TIME, Distance, colDistanceTheoretical, Speed, MOVING_AVERAGE_SPEED, Max, MAX_ORIGINAL, CATEGORY_NAME, colTimestamps, colSpeeds, colAccuracies, colLatitudes, colLongitudes, colAltitudes FROM Temp_GPS");
                // _id values are copied explicitly, so row ids survive the rebuild and
                // AUTOINCREMENT continues new ids above the largest copied one.
                db.execSQL(sb2.toString());
                db.execSQL("DROP TABLE Temp_GPS;");
                db.execSQL("COMMIT;");
                this.needsMigration = false;
            } catch (SQLException e) {
                // The exception is logged and not rethrown, so the database still opens with the
                // old columns in place.
                Log.e("AppTag", "onOpen: ", e);
                db.execSQL("ROLLBACK;");
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Cases fall through: each old version runs every later step, e.g. from version 3 the
        // moving-time columns, then MAX_ORIGINAL, then the version 6 columns below. Steps 1-5 use
        // the old column names that the rebuild in onOpen copies from.
        switch (oldVersion) {
            case 1:
                // Step for databases created at version 1; the '' default fills the new column on
                // each existing row.
                db.execSQL("alter table GPS add column Trip_Name text default '';");
            case 2:
                db.execSQL("alter table GPS add column CATEGORY_NAME text default '';");
                db.execSQL("alter table GPS add column STARTING_LAT_LNG text default '';");
                db.execSQL("alter table GPS add column ENDING_LAT_LNG text default '';");
                db.execSQL("alter table GPS add column STARTING_ADDRESS text default '';");
                db.execSQL("alter table GPS add column ENDING_ADDRESS text default '';");
            case 3:
                db.execSQL("alter table GPS add column MOVING_TIME text default '';");
                db.execSQL("alter table GPS add column IDLE_TIME text default '';");
                db.execSQL("alter table GPS add column MOVING_AVERAGE_SPEED text default '';");
            case 4:
                db.execSQL("alter table GPS add column MAX_ORIGINAL text default '';");
            // Version 5 already has every column up to MAX_ORIGINAL, so it only needs the
            // additions after the switch.
            case 5:
                break;
            // Any other old version returns without adding columns or setting the flag, so onOpen
            // does no rebuild.
            default:
                return;
        }
        // Every upgrade from versions 1 to 5 ends here: it adds the columns new in version 6 and
        // marks the table for rebuilding on open.
        // onUpgrade already runs inside the framework's transaction.
        this.needsMigration = true;
        // Existing rows get an empty string in each of these columns, and the copy in onOpen
        // selects them by exactly these names.
        db.execSQL("ALTER TABLE GPS ADD COLUMN colDistanceTheoretical TEXT DEFAULT '';");
        db.execSQL("ALTER TABLE GPS ADD COLUMN colTimestamps TEXT DEFAULT '';");
        db.execSQL("ALTER TABLE GPS ADD COLUMN colSpeeds TEXT DEFAULT '';");
        db.execSQL("ALTER TABLE GPS ADD COLUMN colAccuracies TEXT DEFAULT '';");
        db.execSQL("ALTER TABLE GPS ADD COLUMN colLatitudes TEXT DEFAULT '';");
        db.execSQL("ALTER TABLE GPS ADD COLUMN colLongitudes TEXT DEFAULT '';");
        db.execSQL("ALTER TABLE GPS ADD COLUMN colAltitudes TEXT DEFAULT '';");
    }
}
