// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms:play-services-ads):
// a stand-in full-screen ad calls it when the ad is dismissed.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }
}
