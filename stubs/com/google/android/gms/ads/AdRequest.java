// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms:play-services-ads): the ad
// service can't be had here. A request carries no targeting; the stand-in loaders accept any.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
