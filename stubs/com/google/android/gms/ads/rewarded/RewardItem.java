/*
 * Stand-in for the Google Mobile Ads SDK's RewardItem. The real SDK can't be had here; the
 * stand-in RewardedAd grants one of these when shown.
 */
package com.google.android.gms.ads.rewarded;

public final class RewardItem {
    private final int amount;
    private final String type;

    RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
