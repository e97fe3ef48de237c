/*
 * Stand-in for the Google Play Billing Library's SkuDetailsResponseListener. The real library
 * can't be had here (it needs the Play Store app); the stand-in BillingClient calls this one.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
