// Stand-in for Google Mobile Ads' OnUserEarnedRewardListener (com.google.android.gms:play-services-ads):
// the stand-in rewarded ad hands it the reward when the ad is shown.
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
