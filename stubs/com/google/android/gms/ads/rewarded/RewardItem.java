// Stand-in for Google Mobile Ads' RewardItem (com.google.android.gms:play-services-ads): the
// reward the stand-in rewarded ad hands to the app's listener; the app reads nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
