/*
 * Stand-in for the Google Play Billing Library's ConsumeResponseListener. The real library can't
 * be had here (it needs the Play Store app); the stand-in BillingClient calls this one.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
