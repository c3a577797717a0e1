/*
 * Loads one interstitial ad through the Google Mobile Ads SDK, then opens MainActivity and
 * finishes the hosting activity. The ad lives in a static field, so every loader and
 * getInterstitialAd see the latest result, which is null after a failed load or before any load
 * completes. A successful load opens MainActivity at once; a failed one opens it after 500 ms.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.gallalix.niksgps.MainActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class InterstitialLoader {
    static InterstitialAd interstitialAd;
    private final Activity activity;

    public InterstitialLoader(Activity activity) {
        this.activity = activity;
    }

    private void openMainActivity() {
        this.activity.startActivity(new Intent(this.activity, MainActivity.class));
        this.activity.finish();
    }

    private void openMainActivityDelayed() {
        // Handler() binds to the calling thread's looper, so the delayed open runs on the thread
        // that ran the failure callback.
        new Handler().postDelayed(() -> openMainActivity(), 500L);
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        StringBuilder adUnitIdBuilder = new StringBuilder("0000000000");
        String adUnitId = adUnitIdBuilder.reverse().toString();
        // The unit id joins the SDK prefix, MainActivity.adPublisherId and the fixed suffix, with
        // a slash before the suffix.
        adUnitId = "ca-app-pub-" + MainActivity.adPublisherId + "/" + adUnitId;
        InterstitialAd.load(this.activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                InterstitialLoader.interstitialAd = null;
                InterstitialLoader.this.openMainActivityDelayed();
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                InterstitialLoader.interstitialAd = ad;
                InterstitialLoader.this.openMainActivity();
            }
        });
    }
}
