/*
 * Stand-in for the Google Play Billing Library's BillingClientStateListener. The real library
 * can't be had here (it needs the Play Store app); the stand-in BillingClient calls this one.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
