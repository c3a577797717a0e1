/*
 * Shows the trips of one category and refreshes them each time the screen returns. onCreate reads
 * the category from the intent, opens a writable database that is kept until onDestroy closes it,
 * and sets the row tap to start DetailActivity. onResume queries the GPS table and rebuilds
 * tripEndTimes and the adapter from the same cursor, so a row's position also indexes its end
 * time. tripEndTimes is the state shared between the query and the tap listener, which passes the
 * whole array and the tapped position on.
 */
package com.gallalix.niksgps;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.dialog.DatabaseHelper;

/**
 * Lists the trips of one category (extra "cate_name", from RecordsActivity's category picker),
 * newest first; a tap opens DetailActivity on that category's trips.
 */
public class CategoryRecordsActivity extends AppCompatActivity {

    ListView tripListView;
    String categoryName;
    /**
     * End times of the listed trips in list order, replaced on each resume, so DetailActivity
     * receives the same trips in the same order as the rows.
     */
    String[] tripEndTimes;
    SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_records);
        categoryName = getIntent().getStringExtra("cate_name");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(categoryName);
        }

        database = new DatabaseHelper(this).getWritableDatabase();
        tripListView = findViewById(R.id.listView);
        tripListView.setEmptyView(findViewById(R.id.emptyStateTextView));
        tripListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DetailActivity.class);
            // The whole array goes with the position, so the detail screen knows the tapped trip
            // and the trips around it; both come from one cursor order, _id descending.
            intent.putExtra("DATE_AR_com.gallalix.niksgps", tripEndTimes);
            intent.putExtra("DATE_POSITION_com.gallalix.niksgps", position);
            intent.putExtra("DetailActivityCategoryName", categoryName);
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so trips deleted in DetailActivity are gone from the list.
        Cursor cursor = database.query("GPS", new String[]{"colTripEndTime", "colDistance", "colAvgSpeed",
                "colTotalTime", "colTripName"}, "colCategoryName = ?", new String[]{categoryName}, null, null, "_id DESC");
        int count = cursor.getCount();
        // Every array is sized from the cursor count; a category with no trips gives zero-length
        // arrays and the list falls back to its empty view.
        tripEndTimes = new String[count];
        String[] distances = new String[count], speeds = new String[count];
        String[] totalTimes = new String[count], names = new String[count];
        // Column indexes follow the projection order: 0 end time, 1 distance, 2 average speed, 3
        // total time, 4 name.
        for (int i = 0; cursor.moveToNext(); i++) {
            tripEndTimes[i] = cursor.getString(0);
            distances[i] = cursor.getString(1);
            speeds[i] = cursor.getString(2);
            totalTimes[i] = cursor.getString(3);
            names[i] = cursor.getString(4);
        }
        cursor.close();
        // RecordsAdapter takes names, distances, total times and then speeds, an order that
        // differs from the projection.
        tripListView.setAdapter(new RecordsAdapter(this, names, distances, totalTimes, speeds));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        database.close();
        super.onDestroy();
    }
}
