package com.valmelor.global.gamesdk.proguard.payment

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

/**
 * 判断请求是否操作成功
 */
fun BillingResult.isSuccess() = responseCode == BillingClient.BillingResponseCode.OK
