// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms:play-services-ads): the
// ad service can't be had here. load hands the app's callback a blank ad on the main thread;
// show reports the ad dismissed to the app's full-screen callback on the main thread after a viewing
// time of a few seconds (VIEWING_MILLIS), as a real ad is closed by its viewer after it has shown.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {
    private static final long VIEWING_MILLIS = 5000L;
    private FullScreenContentCallback fullScreenContentCallback;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        }, VIEWING_MILLIS);
    }
}
