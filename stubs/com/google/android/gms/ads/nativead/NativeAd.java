// Stand-in for Google Mobile Ads' NativeAd (com.google.android.gms:play-services-ads): the ad
// service can't be had here, so the stand-in AdLoader hands over a blank native ad: empty texts,
// no icon and no star rating.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public class NativeAd {
    public NativeAd() {
    }

    public String getHeadline() {
        return "";
    }

    public String getCallToAction() {
        return "";
    }

    public Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getPrice() {
        return "";
    }

    public String getBody() {
        return "";
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
