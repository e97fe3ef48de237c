/*
 * Reward callback that showRewardVideoAd hands to the ad manager.
 */
package com.valmelor.global.gamesdk;

public interface OnRewardListener {

    void onReward();
}
