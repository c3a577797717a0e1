package com.gallalix.niksgps;

import android.app.Activity;
import android.os.Bundle;

import app.dialog.InterstitialLoader;

/**
 * Launcher screen: loads the launch interstitial through InterstitialLoader, which then opens
 * MainActivity in place of this screen; MainActivity shows the kept ad in onCreate.
 */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new InterstitialLoader(this).loadAd();
    }
}
