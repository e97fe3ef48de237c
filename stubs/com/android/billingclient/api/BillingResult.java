/*
 * Stand-in for the Google Play Billing Library's BillingResult. The real library can't be had
 * here (it needs the Play Store app); this one only carries a response code and a debug message.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @BillingClient.BillingResponseCode
    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
