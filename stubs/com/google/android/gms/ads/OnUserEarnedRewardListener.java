/*
 * Stand-in for the Google Mobile Ads SDK's OnUserEarnedRewardListener. The real SDK can't be had
 * here; the stand-in RewardedAd grants the reward each time it is shown.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
