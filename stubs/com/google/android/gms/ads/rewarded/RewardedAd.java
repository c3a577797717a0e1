// Stand-in for Google Mobile Ads' RewardedAd (com.google.android.gms:play-services-ads): the ad
// service can't be had here. load hands the app's callback a blank ad on the main thread; show
// hands the app's listener the reward on the main thread after show has returned, as the real ad does.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new RewardedAd()));
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> rewardListener.onUserEarnedReward(new RewardItem() {
        }));
    }
}
