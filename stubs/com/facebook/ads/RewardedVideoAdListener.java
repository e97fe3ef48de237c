/*
 * Stand-in for the Audience Network SDK's RewardedVideoAdListener. The real SDK can't be had here;
 * the stand-in RewardedVideoAd calls this one.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
