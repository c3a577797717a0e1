// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms:play-services-ads): the app
// only receives it in its load callbacks; the stand-in loaders never fail, so none is made.
package com.google.android.gms.ads;

public final class LoadAdError {
    private LoadAdError() {
    }
}
