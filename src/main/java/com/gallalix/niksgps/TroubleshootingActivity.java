/*
 * Shows the troubleshooting layout under a toolbar titled with the not_working string. The up
 * arrow calls finish instead of navigating to a parent, so the user lands back on whichever screen
 * opened it, HelpActivity or the drawer's host; every other menu item goes to the default
 * handling.
 */
package com.gallalix.niksgps;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

/**
 * "Not working?" screen, opened from HelpActivity and from the drawer: the steps that get the GPS
 * speed going.
 */
public class TroubleshootingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshooting);
        setSupportActionBar(findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.not_working));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
