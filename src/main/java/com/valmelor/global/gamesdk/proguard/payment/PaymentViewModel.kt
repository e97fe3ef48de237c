/*
 * Drives a Google Play purchase for the game SDK: it creates a server order, shows the Play
 * billing UI, verifies the receipt with the server, consumes one-time items and asks the server to
 * deliver. startPurchase is the entry point. For one-time items it first consumes a leftover
 * purchase, then calls createOrder; for subscriptions it calls createOrder directly. createOrder
 * leads to launchPurchaseFlow, and Play's reply comes back through onPurchasesUpdated into
 * verifyPurchase. The steps share mutable state (purchaseParams, currentOrder, skuDetails,
 * connected), so later steps rely on earlier ones having stored it. Outcomes reach the UI through
 * the LiveData fields, and each step is recorded with PurchaseTracker.
 */
package com.valmelor.global.gamesdk.proguard.payment

import android.app.Activity
import android.app.Application
import android.util.Base64
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.internal.ui.SingleLiveEvent
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.model.Order
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.toNetworkError
import com.valmelor.global.gamesdk.proguard.network.toResult
import com.valmelor.global.gamesdk.proguard.util.retry
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_CONSUME
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_CP_PAY_CALLBACK
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_CREATE_ORDER
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_DELIVER_NOTICE
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_GCC_RESULT
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_SERVER_VERIFY
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.PurchaseAction
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseTracker
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * Acts as the BillingClient's PurchasesUpdatedListener, so Play's purchase results arrive in
 * onPurchasesUpdated of this same instance.
 */
internal class PaymentViewModel(application: Application) : AndroidViewModel(application),
    PurchasesUpdatedListener {

    companion object {
        private const val TAG = "PaymentViewModel"
        /**
         * Passed to retry around each server verify and delivery call; order creation and the
         * leftover-purchase notice are not wrapped.
         */
        private const val RETRY_LIMIT = 3
    }

    /**
     * Set only in onBillingSetupFinished and cleared in onBillingServiceDisconnected;
     * runWhenConnected reads it to decide whether to reconnect first.
     */
    private var connected: Boolean = false

    /**
     * A weak reference, so the ViewModel does not keep the Activity alive; launchPurchaseFlow
     * needs it to show the billing screen.
     */
    private var activityRef: WeakReference<Activity>? = null
    private val _connectionFailed = SingleLiveEvent<Boolean>()
    val connectionFailed: LiveData<Boolean> get() = _connectionFailed
    /**
     * Set to true once the server order has been created and the flow launched, and to false on a
     * server failure or exception.
     */
    private val _orderState = SingleLiveEvent<Boolean>()
    val orderState: LiveData<Boolean> get() = _orderState
    /**
     * Carries both failures (code plus message) and the final success built by publishSkuPrice.
     */
    private val _purchaseResult = SingleLiveEvent<PurchaseResult>()
    val purchaseResult: LiveData<PurchaseResult> get() = _purchaseResult
    /**
     * Set by startPurchase; createOrder does nothing while this is null, and orderId falls back to
     * "-1".
     */
    private var purchaseParams: PurchaseParams? = null

    /**
     * Set in launchPurchaseFlow before the product query; verifyPurchase and notifyServerPurchase
     * read the server order id and product id from it.
     */
    private var currentOrder: Order? = null
    /**
     * Holds the first SkuDetails from the last product query; it selects the verify path in
     * verifyPurchase and supplies the price in publishSkuPrice.
     */
    private var skuDetails: SkuDetails? = null

    /**
     * The listener is this ViewModel, and pending purchases are enabled, so non-PURCHASED states
     * can appear in queries.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(getApplication())
        .enablePendingPurchases()
        .setListener(this)
        .build()
    /**
     * Used by runWhenConnected when Play setup fails; the queued request is then dropped, and the
     * UI only sees connectionFailed = true.
     */
    private val connectionErrorHandler: (Int, String) -> Unit = { code, message ->
        Log.e(TAG, "连接GooglePlay结算库服务失败，code=${code}, message=${message}")
        _connectionFailed.value = true
    }
    /**
     * Reports whether a leftover one-time purchase was consumed in reConsumePurchase.
     */
    private val _consumeState = SingleLiveEvent<Boolean>()
    val consumeState: LiveData<Boolean> get() = _consumeState
    /**
     * Set to true whenever verifyPurchase runs, even if it then returns early.
     */
    private val _purchaseState = SingleLiveEvent<Boolean>()
    val purchaseState: LiveData<Boolean> get() = _purchaseState

    /**
     * Ends the Play connection only if the client is ready, and drops the Activity reference along
     * with the ViewModel.
     */
    override fun onCleared() {
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
        activityRef?.clear()
        activityRef = null
    }

    /**
     * One-time item path: a server verify, then a local consume, then the delivery notice.
     * Verification is not the final tracker step here, so reportStep is called with end = false.
     */
    private fun processInAppPurchase(
        purchase: Purchase,
        request: Map<String, String>
    ) = viewModelScope.launch {

        // Any exception that escapes retry is turned by toNetworkError into a value that the when
        // below treats as Success or Failure.
        val verifyPurchaseResult = try {
            retry(RETRY_LIMIT) {
                ApiClient.createService().verifySubsPurchase(params = request).toResult()
            }
        } catch (e: Exception) {
            e.toNetworkError()
        }

        when (verifyPurchaseResult) {
            is ApiResult.Success -> {
                reportStep(ACTION_SERVER_VERIFY, false)
                // Only a server-verified purchase is consumed; on failure the purchase stays
                // unconsumed, and the next startPurchase picks it up in queryUnconsumedPurchases.
                consumePurchase(purchase)
            }
            is ApiResult.Failure -> {
                postPurchaseResult(verifyPurchaseResult.code, verifyPurchaseResult.message)
                reportPaymentFailure(ACTION_SERVER_VERIFY, verifyPurchaseResult)
            }
        }
    }

    /**
     * Subscription path: no consume or delivery step follows, so a successful server verify ends
     * the purchase and is reported with end = true.
     */
    private fun processSubscriptionPurchase(
        purchase: Purchase,
        request: Map<String, String>
    ) = viewModelScope.launch {

        val verifyPurchaseResult = try {
            retry(RETRY_LIMIT) {
                ApiClient.createService().verifyingAndConsumePurchase(params = request).toResult()
            }
        } catch (e: Exception) {
            e.toNetworkError()
        }

        when (verifyPurchaseResult) {
            is ApiResult.Success -> {
                // 支付成功
                reportStep(ACTION_SERVER_VERIFY, true)
                // Publishes the success result with the price from skuDetails.
                publishSkuPrice()
            }
            is ApiResult.Failure -> {
                postPurchaseResult(verifyPurchaseResult.code, verifyPurchaseResult.message)
                reportPaymentFailure(ACTION_SERVER_VERIFY, verifyPurchaseResult)
            }
        }
    }

    /**
     * Runs on every purchase update from Play. On failure, or when the purchase list is empty, the
     * code goes to purchaseResult and the tracker. Otherwise each purchase is verified on its own.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (!result.isSuccess() || purchases.isNullOrEmpty()) {
            // Uses errorMessageFor, not debugMessage. Example: an OK code with an empty list gives
            // the message "unknown".
            postPurchaseResult(result.responseCode, errorMessageFor(result.responseCode))
            reportBillingResult(ACTION_GCC_RESULT, result)
            return
        }

        // 支付成功
        reportStep(ACTION_GCC_RESULT, false)
        // Each purchase starts its own server call, and each success posts its own purchaseResult.
        for (purchase in purchases) {
            verifyPurchase(purchase)
        }
    }

    /**
     * Must run before any other step, because it stores the Activity and the params that
     * createOrder and the tracker read.
     */
    fun startPurchase(activity: Activity, purchaseParams: PurchaseParams) {
        activityRef = WeakReference(activity)
        this.purchaseParams = purchaseParams
        reportStep(ACTION_CP_PAY_CALLBACK, false)
        // The tracker receives 1 for INAPP and 2 for any other type.
        PurchaseTracker.setSkuType(
            orderId,
            if (purchaseParams.skuType == PurchaseParams.SkuType.INAPP) 1 else 2
        )
        when (purchaseParams.skuType) {
            PurchaseParams.SkuType.INAPP -> { // 一次性砖石
                // 支付前要先查询已购买但未消耗的商品，并进行补单
                queryUnconsumedPurchases()
            }
            PurchaseParams.SkuType.SUBS -> { // 月卡、周卡等
                placeOrder()
            }
        }
    }

    /**
     * 调起google play平台内购界面
     */
    private fun launchPurchaseFlow(order: Order, skuType: PurchaseParams.SkuType) {
        Log.d(
            TAG,
            "Step 3: 启动GooglePlay购买商品."
        )
        // Stored before the product query, so verifyPurchase can match Play's callback to this
        // server order.
        currentOrder = order
        val productId = order.productId
        val skuList = listOf(productId)
        // Maps the SDK's sku type onto Play's type string; anything other than INAPP is queried as
        // SUBS.
        val type = if (skuType == PurchaseParams.SkuType.INAPP) BillingClient.SkuType.INAPP
            else BillingClient.SkuType.SUBS
        val queryProductDetailsParams =
            SkuDetailsParams
                .newBuilder()
                .setSkusList(skuList)
                .setType(type)
                .build()

        // If Play is not yet connected, the query waits for setup; if setup fails, the query never
        // runs.
        runWhenConnected {
            billingClient.querySkuDetailsAsync(queryProductDetailsParams) { billingResult, detailsList ->
                Log.d(TAG, "onSkuDetailsResponse: ${billingResult.responseCode} , $detailsList")
                // Process the result.
                if (!billingResult.isSuccess() || detailsList.isNullOrEmpty()) {
                    // Here the message is Play's debugMessage, unlike onPurchasesUpdated, which
                    // uses errorMessageFor.
                    postPurchaseResult(billingResult.responseCode, billingResult.debugMessage)
                    reportBillingResult(ACTION_GCC_RESULT, billingResult)
                    return@querySkuDetailsAsync
                }

                // Only the first returned SkuDetails is used. It is kept for the type dispatch in
                // verifyPurchase and for the price in publishSkuPrice.
                val skuDetails = detailsList[0].also {
                    skuDetails = it
                }

                val billingFlowParamsBuilder = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                // The account and profile ids are sent only when a cached profile exists, and the
                // profile id carries the server order id.
                val userProfile = AppCache.getCachedUserProfile()
                if (null != userProfile) {
                    // GooglePlay付款的回调信息带上用户ID和订单ID
                    billingFlowParamsBuilder
                        .setObfuscatedAccountId(userProfile.userId)
                        .setObfuscatedProfileId(order.orderId)
                }

                // When activityRef is null, no billing screen is launched and no result is posted.
                activityRef?.let {
                    billingClient.launchBillingFlow(it.get()!!, billingFlowParamsBuilder.build())
                }
            }
        }
    }

    // ------------------ 支付步骤 --------------------

    /**
     * 查询已购买但未消耗的商品
     */
    private fun queryUnconsumedPurchases() {
        Log.d(TAG, "Step 1: 查询已购买但未消耗的商品")
        runWhenConnected {
            val noConsumedPurchases = ArrayList<Purchase>()
            // A synchronous, cached query of INAPP purchases. On a non-OK code the list stays
            // empty, and a new order is created.
            val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            if (purchasesResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchasesResult.purchasesList?.forEach {
                    // Only PURCHASED items are kept; pending ones are neither consumed nor block
                    // the new order.
                    if (it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        noConsumedPurchases.add(it)
                    }
                }
            }
            Log.d(TAG, "查询已支付但未消耗购买信息 : noConsumedPurchases = $noConsumedPurchases")
            // Only the first leftover purchase is handled per call. After it is consumed,
            // reConsumePurchase still creates the new order.
            if (noConsumedPurchases.isEmpty()) {
                // 下单
                createOrder()
            } else {
                // 补单，并消耗
                reConsumePurchase(noConsumedPurchases.first())
            }
        }
    }

    /**
     * 创建订单
     */
    private fun placeOrder() {
        // 服务器订单下单接口
        createOrder()
    }

    /**
     * 上报支付步骤
     */
    private fun reportStep(actionId: Int, end: Boolean) {
        // end = true goes to addAction and marks a closing step (subscription verify, delivery
        // notice); other successes go to recordAction.
        if (end) {
            PurchaseTracker.addAction(orderId, PurchaseAction(actionId, PurchaseAction.ActionResult.success))
        } else {
            PurchaseTracker.recordAction(orderId, PurchaseAction(actionId, PurchaseAction.ActionResult.success))
        }
    }

    private fun reportPaymentFailure(actionId: Int, result: ApiResult.Failure) {
        reportResult(actionId, result.code, result.message)
    }

    /**
     * Normalizes Play codes for the tracker: SERVICE_DISCONNECTED becomes 1 and USER_CANCELED
     * becomes -1, with a fixed cancel message; other codes pass through with debugMessage.
     */
    private fun reportBillingResult(actionId: Int, result: BillingResult) {
        reportResult(
            actionId,
            when (result.responseCode) {
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> 1
                BillingClient.BillingResponseCode.USER_CANCELED -> -1
                else -> result.responseCode
            },
            when (result.responseCode) {
                BillingClient.BillingResponseCode.USER_CANCELED -> "用户取消支付"
                else -> result.debugMessage
            }
        )
    }

    private fun reportResult(actionId: Int, code: Int, msg: String) {
        PurchaseTracker.addAction(
            orderId,
            PurchaseAction(
                actionId,
                PurchaseAction.ActionResult(code, msg)
            )
        )
    }

    /**
     * This is the order id supplied by the caller, not the server's; the tracker keys every action
     * by it, and "-1" is used before startPurchase.
     */
    private val orderId: String
        get() = purchaseParams?.orderId ?: "-1"

    /**
     * Writes through value, so callers must be on the main thread, as LiveData requires for
     * setValue.
     */
    private fun postPurchaseResult(code: Int, msg: String) {
        _purchaseResult.value = PurchaseResult(code, msg)
    }

    /**
     * 对订单签名进行验证
     */
    private fun verifyPurchase(purchase: Purchase) {
        // Set before the early returns below, so observers see true even when the purchase is not
        // verified.
        _purchaseState.value = true

        // Purchases that arrive before launchPurchaseFlow has stored an order and SkuDetails are
        // not verified here. purchaseState is still set to true.
        val order = currentOrder ?: return
        // trade_sn is the server order id from createOrder, not the caller's orderId.
        val request = mapOf(
            "trade_sn" to order.orderId,
            "OriginalJson" to purchase.originalJson,
            "Signature" to purchase.signature,
            "purchaseToken" to purchase.purchaseToken
        )

        Log.d(
            TAG,
            "Step 4: 验证购买."
        )

        // With no SkuDetails no path is chosen; any type string other than INAPP or SUBS also
        // leaves the purchase unprocessed.
        val skuDetails = skuDetails ?: return
        val skuType = skuDetails.type
        when (skuType) {
            BillingClient.SkuType.INAPP -> processInAppPurchase(purchase, request)
            BillingClient.SkuType.SUBS -> processSubscriptionPurchase(purchase, request)
        }
    }

    /**
     * 消耗一次性砖石商品
     */
    private fun consumePurchase(purchase: Purchase) {
        Log.d(
            TAG,
            "Step 5: 消耗一次性购买."
        )
        // The token comes from the server-verified purchase; Play returns the same token to the
        // callback, and that token is passed on for delivery.
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        runWhenConnected {
            billingClient.consumeAsync(consumeParams) { result, purchaseToken ->
                if (result.isSuccess()) {
                    reportStep(ACTION_CONSUME, false)
                    // 通知服务端发货
                    notifyServerPurchase(purchaseToken)
                } else {
                    postPurchaseResult(result.responseCode, result.debugMessage)
                    reportBillingResult(ACTION_CONSUME, result)
                }
            }
        }
    }

    /**
     * Asks the server to deliver a consumed one-time item; it runs only after consumePurchase
     * succeeds.
     */
    private fun notifyServerPurchase(purchaseToken: String) = viewModelScope.launch {
        Log.d(
            TAG,
            "Step 6: 通知服务端发货."
        )
        // good_id comes from currentOrder, set in launchPurchaseFlow.
        val request = mapOf(
            "good_id" to currentOrder!!.productId,
            "purchaseToken" to purchaseToken
        )

        val productPurchaseResult = try {
            retry(RETRY_LIMIT) {
                ApiClient.createService().verifyProductPurchase(params = request).toResult()
            }
        } catch (e: Exception) {
            e.toNetworkError()
        }

        // On success, the price is published before the closing tracker step.
        when (productPurchaseResult) {
            is ApiResult.Success -> {
                // 支付成功
                publishSkuPrice()
                reportStep(ACTION_DELIVER_NOTICE, true)
            }
            is ApiResult.Failure -> {
                postPurchaseResult(productPurchaseResult.code, productPurchaseResult.message)
                reportPaymentFailure(ACTION_DELIVER_NOTICE, productPurchaseResult)
            }
        }
    }

    /**
     * 发布商品的价格
     */
    private fun publishSkuPrice() {
        // Whole currency units are found by integer division of micros. Example: 4,990,000 micros
        // gives 4. Without SkuDetails the preset PurchaseResult.success is posted.
        val result = skuDetails?.let {
            PurchaseResult(
                0,
                "success",
                (it.originalPriceAmountMicros / 1000000).toInt(),
                it.priceCurrencyCode
            )
        } ?: PurchaseResult.success

        _purchaseResult.value = result
    }

    /**
     * Maps known Play response codes to English text; any other code, OK included, gives
     * "unknown".
     */
    private fun errorMessageFor(@BillingClient.BillingResponseCode responseCode: Int): String =
        when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "The request has reached the maximum timeout before Google Play responds."
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "Requested feature is not supported by Play Store on the current device."
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "Play Store service is not connected now - potentially transient state."
            BillingClient.BillingResponseCode.USER_CANCELED -> "User pressed back or canceled a dialog."
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "Network connection is down."
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "Billing API version is not supported for the type requested."
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "Requested product is not available for purchase."
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "Invalid arguments provided to the API."
            BillingClient.BillingResponseCode.ERROR -> "Fatal error during the API action."
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "Failure to purchase since item is already owned."
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "Failure to consume since item is not owned."
            else -> "unknown"
        }

    /**
     * 创建订单
     */
    private fun createOrder() = viewModelScope.launch {
        // Copied to a local so the null check below smart-casts for the rest of the coroutine; a
        // null value returns without posting orderState.
        val purchaseParams = purchaseParams
        if (purchaseParams == null) {
            return@launch
        }
        Log.d(
            TAG,
            "Step 2: 下单 >>>> CP productId = ${purchaseParams.productId} , skuType = ${purchaseParams.skuType}"
        )

        // pay_id is always "1"; the callback URL and payload are added only when they are
        // non-empty.
        val request = mutableMapOf(
            "pay_id" to "1",
            "order_id" to purchaseParams.orderId,
            "good_id" to purchaseParams.productId,
            "goods_name" to purchaseParams.productName,
            "role_id" to purchaseParams.roleId,
            "server_id" to purchaseParams.serverId,
            "servername" to purchaseParams.serverName
        ).apply {
            val callbackUrl = purchaseParams.payCallbackUrl
            if (!callbackUrl.isNullOrEmpty()) {
                put("pay_callback_url", purchaseParams.payCallbackUrl)
            }
            val payload = purchaseParams.payload
            if (!payload.isNullOrEmpty()) {
                put("extradata", purchaseParams.payload)
            }
        }

        // A non-exception failure is reported to the tracker and orderState, but does not post a
        // purchaseResult.
        val state = try {
            val createOrderResult = ApiClient.createService().placeOrder(request).toResult()
            when (createOrderResult) {
                is ApiResult.Success -> {
                    val order = createOrderResult.data!!
                    reportStep(ACTION_CREATE_ORDER, false)
                    // Links the caller's order id to the server's order id in the tracker, so
                    // later actions can be matched to both.
                    PurchaseTracker.setOrderId(orderId, order.orderId)

                    // 调起支付平台支付界面
                    launchPurchaseFlow(order, purchaseParams.skuType)

                    true
                }
                is ApiResult.Failure -> {
                    reportPaymentFailure(ACTION_CREATE_ORDER, createOrderResult)
                    false
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Order error ", e)
            reportResult(ACTION_CREATE_ORDER, -1, "网络请求失败")
            false
        }
        // Posted after launchPurchaseFlow has been called, but before Play's product query has
        // returned.
        _orderState.value = state
    }

    /**
     * 启动GooglePlay连接
     */
    private fun runWhenConnected(request: () -> Unit) {
        // When connected, the request runs at once; otherwise it runs only after a successful
        // setup.
        if (connected) {
            request()
        } else {
            // Each call made while disconnected starts its own startConnection, with its own
            // request.
            connectBilling(connectionErrorHandler, request)
        }
    }

    /**
     * onConnected runs inside Play's setup callback, and only for a successful setup; connected
     * becomes true first, so later calls skip reconnecting.
     */
    private fun connectBilling(onError: (Int, String) -> Unit, onConnected: () -> Unit) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(
                    TAG,
                    "onBillingSetupFinished: ${billingResult.responseCode}, ${billingResult.debugMessage}"
                )
                if (billingResult.isSuccess()) {
                    connected = true
                    onConnected()
                } else {
                    onError(billingResult.responseCode, billingResult.debugMessage)
                }
            }

            // Only clears the flag; no request is retried, and the next runWhenConnected
            // reconnects.
            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected: ")
                connected = false
            }
        })
    }

    /**
     * 重新消耗未消耗的砖石，并通知服务端补单
     */
    private fun reConsumePurchase(purchase: Purchase) {
        // Consumes a leftover one-time purchase without a server verify, then tells the server and
        // starts the new order.
        Log.d(TAG, "查询到购买未消耗, purchase = ${purchase}")
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        runWhenConnected {
            billingClient.consumeAsync(consumeParams) { result, s ->
                Log.d(TAG, "reConsumePurchase: ${result.responseCode} ---$s")
                // The server notice and the new order are both launched; createOrder does not wait
                // for the notice to finish.
                if (result.isSuccess()) {
                    _consumeState.value = true
                    notifyConsumeToServer(purchase)
                    createOrder()
                } else {
                    // On a consume failure no new order is created, so the purchase attempt stops
                    // here.
                    _consumeState.value = false
                }
            }
        }
    }

    /**
     * Reports a leftover purchase to the server; the result is only logged and never reaches any
     * LiveData.
     */
    private fun notifyConsumeToServer(purchase: Purchase) = viewModelScope.launch {
        // OriginalJson is Base64-encoded with NO_PADDING before it is sent, unlike the raw JSON
        // sent in verifyPurchase.
        val request = mapOf(
            "purchaseToken" to purchase.purchaseToken,
            "OriginalJson" to purchase.originalJson.toByteArray().let { Base64.encode(it, Base64.NO_PADDING).toString(Charsets.UTF_8) }
        )

        try {
            val result = ApiClient.createService().notifyPurchaseSucceed(params = request).toResult()
            // The outcome only picks a log message; a failure here does not stop the new order
            // started in reConsumePurchase.
            val message = when (result) {
                is ApiResult.Success -> "通知服务端补单成功"
                is ApiResult.Failure -> "通知服务端补单失败, code=${result.code}, error=${result.message}"
            }
            Log.d(TAG, message)
        } catch (e: Exception) {
            Log.e(TAG, "通知服务端补单失败", e)
        }
    }
}
