/*
 * Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback. The real SDK can't be had
 * here; the stand-in RewardedAd calls these when it is shown.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
