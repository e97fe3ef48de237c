/*
 * Stand-in for the Google Mobile Ads SDK's RewardedAdLoadCallback. The real SDK can't be had
 * here; the stand-in RewardedAd.load calls onAdLoaded.
 */
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
