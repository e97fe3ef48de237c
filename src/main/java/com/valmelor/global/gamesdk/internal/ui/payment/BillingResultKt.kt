/*
 * Lets callers test a Play Billing result for the OK response code.
 */
package com.valmelor.global.gamesdk.internal.ui.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

val BillingResult.isSuccessful: Boolean
    get() = responseCode == BillingClient.BillingResponseCode.OK
