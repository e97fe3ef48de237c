/*
 * Recovers in-app purchases that were paid for but not yet consumed. start builds a billing client
 * and connects; once setup succeeds, it queries owned in-app purchases. Each purchase in the
 * PURCHASED state is consumed asynchronously. Every successful consume triggers a backend
 * notification carrying the purchase token and a Base64 copy of the purchase JSON. The connection
 * is ended when the consume for the last purchase in the list succeeds, and purchase updates and
 * disconnects are not acted on.
 */
package com.valmelor.global.gamesdk.proguard.payment

import android.content.Context
import android.util.Base64
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.util.retry
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 补单
 */
internal class PurchaseCompensator(context: Context) :
    PurchasesUpdatedListener {

    companion object {

        private const val TAG = "PurchaseCompensate"

        /**
         * Each call builds a new client and connection; the instance is not stored here.
         */
        fun start(context: Context) {
            PurchaseCompensator(context).connect()
        }
    }

    private val billingClient: BillingClient =
        BillingClient.newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

    fun connect() {
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(result: BillingResult) {
                // The query runs only after a successful setup; any other setup result ends the
                // flow here.
                if (result.isSuccess()) {
                    queryUnconsumedPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
    }

    private fun queryUnconsumedPurchases() {
        Log.d(TAG, "queryPurchases: 开始查询购买")
        val purchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
        val purchasesList = purchases.purchasesList
        if (purchases.billingResult.isSuccess() && !purchasesList.isNullOrEmpty()) {
            val consumablePurchases = ArrayList<Purchase>().apply {
                // Pending and other states are skipped, so two purchased and one pending purchase
                // give a list of two.
                purchasesList.forEach { if (it.purchaseState == Purchase.PurchaseState.PURCHASED) add(it) }
            }
            if (consumablePurchases.isNotEmpty()) {
                Log.d(TAG, "queryPurchases: 查询到未消耗购买")
                consumePurchases(consumablePurchases)
            } else {
                Log.d(TAG, "queryPurchases: 未查询到未消耗购买")
            }
        } else {
            Log.d(TAG, "queryPurchases: 查询失败或购买列表为空")
        }
    }

    private fun consumePurchases(purchases: List<Purchase>) {
        Log.d(TAG, "consumePurchases: 消耗购买")
        // Compared with index + 1: with 3 purchases, the third callback gets 3 == 3.
        val purchaseCount = purchases.size
        // All consumes are issued at once without waiting for each other, and each callback gets
        // its 1-based position in the list.
        purchases.forEachIndexed { index, purchase ->
            billingClient.consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            ) { result, token ->
                onConsumeResult(purchase, index + 1, purchaseCount, result, token)
            }
        }
    }

    private fun onConsumeResult(
        purchase: Purchase,
        index: Int,
        purchaseCount: Int,
        result: BillingResult,
        token: String
    ) {
        // A failed consume neither notifies the backend nor, for the last purchase, ends the
        // connection.
        if (result.isSuccess()) {
            notifyBackend(purchase)
            // 全部处理完成，就关闭来连接
            if (index == purchaseCount) {
                billingClient.endConnection()
            }
        }
    }

    /**
     * Runs on GlobalScope, so the notification is not tied to this object. NO_PADDING drops the
     * trailing '=' characters, but without NO_WRAP the encoder still inserts line breaks every 76
     * characters.
     */
    private fun notifyBackend(purchase: Purchase) = GlobalScope.launch {
        Log.d(TAG, "notifyBackend: 通知服务器发货")
        val originalJson = purchase.originalJson.toByteArray(Charsets.UTF_8)
        val encoded = Base64.encode(originalJson, Base64.NO_PADDING)
        val queryMap = mapOf(
            "purchaseToken" to purchase.purchaseToken,
            "OriginalJson" to String(encoded, Charsets.UTF_8)
        )
        try {
            // The request is wrapped in retry(3), and any exception that escapes it is caught so
            // the coroutine ends quietly.
            retry(3) { ApiClient.createService().notifyPurchaseSucceed(params = queryMap) }
        } catch (e: Exception) {
        }
    }
}
