/*
 * Runs one Google Play Billing purchase for the UI layer and reports each step to the game server
 * and to PurchaseTracker. startPurchase stores the caller's params and activity. In-app items
 * first consume any owned but unconsumed purchase, while subscriptions go straight to creating a
 * server order. The server order then drives a SKU query and the Play billing flow, and Play's
 * reply in onPurchasesUpdated feeds server verification; in-app items are then consumed and a
 * delivery notice is sent. Every Play call passes through runWhenConnected, and outcomes reach
 * observers through single-shot LiveData events.
 */
package com.valmelor.global.gamesdk.internal.ui.payment

import android.app.Activity
import android.app.Application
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
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_CONSUME
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_CP_PAY_CALLBACK
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_CREATE_ORDER
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_DELIVER_NOTICE
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_GCC_RESULT
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.Companion.ACTION_SERVER_VERIFY
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseSession.PurchaseAction
import com.valmelor.global.gamesdk.proguard.tracking.PurchaseTracker
import com.valmelor.global.gamesdk.proguard.util.retry
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch

/**
 * The class is its own PurchasesUpdatedListener and registers itself on billingClient at
 * construction, so every purchase result from launchBillingFlow comes back to onPurchasesUpdated.
 */
class PaymentViewModel(application: Application) : AndroidViewModel(application), PurchasesUpdatedListener {
    companion object {
        private const val LOG_TAG = "PaymentViewModel"
        /**
         * Passed to retry for the verify and delivery-notice calls only; placeOrder and
         * repairPurchase are attempted once.
         */
        private const val RETRY_LIMIT = 3
    }

    /**
     * Only onBillingSetupFinished sets this to true, and only on success;
     * onBillingServiceDisconnected resets it, so the next runWhenConnected reconnects.
     */
    private var connected: Boolean = false
    /**
     * Held weakly so the ViewModel, which can outlive the Activity, does not keep it alive;
     * onCleared drops it.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Set by startPurchase. Until then createOrder does nothing and getOrderId falls back to "-1".
     */
    private var purchaseParams: PurchaseParams? = null
    /**
     * The server-side order, set in launchPurchaseFlow. handlePurchaseUpdate ignores purchases
     * while it is null, and notifyServer reads its productId.
     */
    private var order: Order? = null
    /**
     * The first SKU returned by the Play query. Its type picks the verify path, and its price is
     * used by reportSuccess.
     */
    private var skuDetails: SkuDetails? = null

    /**
     * Set to true by connectionErrorHandler whenever a connection attempt started by
     * runWhenConnected fails.
     */
    private val connectionFailed = SingleLiveEvent<Boolean>()
    /**
     * True once a leftover purchase has been consumed; false if that consume fails.
     */
    private val consuming = SingleLiveEvent<Boolean>()
    /**
     * Carries the outcome of createOrder: true only when the server order succeeded and the
     * purchase flow was requested.
     */
    private val orderReady = SingleLiveEvent<Boolean>()
    /**
     * Only ever set to true, at the start of handlePurchaseUpdate.
     */
    private val querying = SingleLiveEvent<Boolean>()
    /**
     * Final outcome for the caller: reportSuccess posts success with price data, and postError
     * posts every failure.
     */
    private val purchaseResult = SingleLiveEvent<PurchaseResult>()
    /**
     * Built with the application context. The billing library requires enablePendingPurchases
     * before build, and setListener routes purchase updates to this class.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(getApplication<Application>())
        .enablePendingPurchases()
        .setListener(this)
        .build()

    /**
     * The default onError for runWhenConnected. It only logs and flags connectionFailed, so the
     * request waiting for the connection is never run.
     */
    private val connectionErrorHandler: (Int, String) -> Unit = { error, msg ->
        Log.e(LOG_TAG, "连接GooglePlay结算库服务失败，code=$error, message=$msg")
        connectionFailed.value = true
    }

    /**
     * Gives a fixed English text for the UI result and is used only on the onPurchasesUpdated
     * failure path. A code not listed, such as OK with an empty purchase list, yields "unknown".
     */
    private fun errorMessage(responseCode: Int): String {
        return when (responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                "Play Store service is not connected now - potentially transient state."
            }

            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                "Billing API version is not supported for the type requested."
            }
            BillingClient.BillingResponseCode.ERROR -> {
                "Fatal error during the API action."
            }

            BillingClient.BillingResponseCode.USER_CANCELED -> {
                "User pressed back or canceled a dialog."
            }

            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                "Network connection is down."
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                "Requested feature is not supported by Play Store on the current device."
            }
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> {
                "The request has reached the maximum timeout before Google Play responds."
            }

            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                "Failure to consume since item is not owned."
            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                "Failure to purchase since item is already owned."
            }

            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                "Invalid arguments provided to the API."
            }

            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                "Requested product is not available for purchase."
            }
            else -> {
                "unknown"
            }
        }
    }

    /**
     * Key for every PurchaseTracker call in this class; "-1" is used when no params have been
     * stored.
     */
    private fun getOrderId() = purchaseParams?.orderId ?: "-1"

    /**
     * Remaps Play codes for the tracker only. SERVICE_DISCONNECTED (-1) becomes 1 and
     * USER_CANCELED (1) becomes -1 with a fixed cancel message; any other code is passed through
     * with Play's debugMessage.
     */
    private fun PaymentViewModel.postBillingResult(
        action: Int,
        result: BillingResult
    ) {
        val code = when (result.responseCode) {
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> 1
            BillingClient.BillingResponseCode.USER_CANCELED -> -1
            else -> result.responseCode
        }
        val msg = when (result.responseCode) {
            BillingClient.BillingResponseCode.USER_CANCELED -> "用户取消支付"
            else -> result.debugMessage
        }
        postResult(action, code, msg)
    }

    /**
     * Records a failed step with addAction, the same call postStatus uses for a final step, so
     * each failure closes the tracked session.
     */
    private fun postResult(action: Int, code: Int, msg: String) {
        val orderId = getOrderId()
        PurchaseTracker.addAction(orderId,
            PurchaseAction(
                action,
                PurchaseAction.ActionResult(code, msg)
            )
        )
    }

    /**
     * Forwards a server Failure's own code and message to the tracker.
     */
    private fun postResult(action: Int, result: ApiResult.Failure) =
        postResult(action, result.code, result.message)

    /**
     * Only updates what the UI sees. The tracker is fed separately, which is why each failure path
     * calls both this and postResult or postBillingResult.
     */
    private fun postError(code: Int, msg: String) =
        setPurchaseResult(PurchaseResult(code, msg))

    /**
     * Step numbers 1–6 are the PurchaseTracker action ids. Intermediate steps call start, while the
     * final step (4 for subscriptions, 6 for in-app) or any failure calls end.
     */
    private fun postStatus(actionId: Int, isEnd: Boolean) {
        val orderId = getOrderId()
        val action = PurchaseAction(
            actionId,
            PurchaseAction.ActionResult.success
        )
        if (isEnd) {
            PurchaseTracker.addAction(orderId, action)
        } else {
            PurchaseTracker.recordAction(orderId, action)
        }
    }

    private fun setPurchaseResult(result: PurchaseResult) {
        // LiveData.value must be set on the main thread; viewModelScope launches on the main
        // dispatcher, so the coroutine callers meet that.
        purchaseResult.value = result
    }

    /**
     * 确保连接google play 之后在执行指定的回调
     *
     * @param request 执行的请求
     */
    private fun runWhenConnected(request: () -> Unit) {
        // When not connected, the request runs only after a successful setup. On failure,
        // connectionErrorHandler runs instead and the request is dropped.
        if (connected) {
            request()
        } else {
            startBillingConnection(connectionErrorHandler) { request() }
        }
    }

    /**
     * 重连google play
     */
    private fun startBillingConnection(
        onError: (Int, String) -> Unit,
        onConnected: () -> Unit
    ) {
        // Each call starts a new connection attempt with its own listener; onConnected runs from
        // inside onBillingSetupFinished.
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(
                    LOG_TAG,
                    "onBillingSetupFinished: ${billingResult.responseCode}, ${billingResult.debugMessage}"
                )
                if (billingResult.isSuccessful) {
                    connected = true
                    onConnected()
                } else {
                    onError(billingResult.responseCode, billingResult.debugMessage)
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(LOG_TAG, "onBillingServiceDisconnected: ")
                connected = false
            }
        })
    }

    /**
     * 消耗商品（仅针对内购）
     *
     * @param purchase 已验证的购买
     */

    private fun consumePurchase(purchase: Purchase) {
        // Step 5 for in-app items. Success records the step as intermediate and hands the token
        // returned by the callback to notifyServer; failure goes to both the UI result and the
        // tracker.
        Log.d(LOG_TAG, "Step 5: 消耗一次性购买.")
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        runWhenConnected {
            billingClient.consumeAsync(consumeParams) { result, purchaseToken ->
                if (result.isSuccessful) {
                    postStatus(ACTION_CONSUME, false)
                    notifyServer(purchaseToken)
                } else {
                    postError(result.responseCode, result.debugMessage)
                    postBillingResult(ACTION_CONSUME, result)
                }
            }
        }
    }

    /**
     * 通知服务端 消耗游戏商品成功
     */

    private fun notifyServer(purchaseToken: String) = viewModelScope.launch {
        Log.d(LOG_TAG, "Step 6: 通知服务端发货.")
        // notifyServer is reached only through handlePurchaseUpdate, which runs only when order is
        // non-null.
        val map = mapOf(
            "good_id" to order!!.productId,
            "purchaseToken" to purchaseToken
        )
        val result = try {
            // The call is retried up to RETRY_LIMIT (3) times. An exception that escapes is turned
            // into a Failure by toNetworkError, so the branch below always sees an ApiResult.
            retry(RETRY_LIMIT) {
                ApiClient.createService().notifyPurchaseSucceed(params = map).toResult()
            }
        } catch (e: Exception) {
            e.toNetworkError()
        }
        // The delivery notice is the last in-app step, so success publishes the result and closes
        // the tracker session.
        if (result is ApiResult.Success) {
            this@PaymentViewModel.reportSuccess()
            postStatus(ACTION_DELIVER_NOTICE, true)
        } else if (result is ApiResult.Failure) {
            postError(result.code, result.message)
            postResult(ACTION_DELIVER_NOTICE, result)
        }
    }

    /**
     * 验证购买是否成功(仅内购)
     *
     * @param purchase 购买的商品
     * @param map      请求参数
     */
    private fun verifyPurchase(purchase: Purchase, map: Map<String, String>) = viewModelScope.launch {
        // Uses the same retry and exception fallback as notifyServer. Success records step 4 as
        // intermediate, because consumption and delivery still follow.
        val result = try {
            retry(RETRY_LIMIT) {
                ApiClient.createService().verifyProductPurchase(params = map).toResult()
            }
        } catch (e: Exception) {
            e.toNetworkError()
        }
        if (result is ApiResult.Success) {
            postStatus(ACTION_SERVER_VERIFY, false)
            consumePurchase(purchase) //仅针对内购
        } else if (result is ApiResult.Failure) {
            postError(result.code, result.message)
            postResult(ACTION_SERVER_VERIFY, result)
        }
    }

    /**
     * 验证订阅是否成功（仅订阅）
     *
     * @param purchase 购买的订阅商品（仅针对订阅）
     * @param map      请求参数
     */
    private fun verifySubscription(purchase: Purchase, map: Map<String, String>) =
        viewModelScope.launch {
            val result = try {
                retry(RETRY_LIMIT) {
                    ApiClient.createService().verifySubsPurchase(params = map).toResult()
                }
            } catch (e: Exception) {
                e.toNetworkError()
            }
            // For subscriptions, verification is the last step, so success closes tracking and
            // publishes the result; there is no consume.
            if (result is ApiResult.Success) {
                postStatus(ACTION_SERVER_VERIFY, true)
                reportSuccess()
            } else if (result is ApiResult.Failure) {
                postError(result.code, result.message)
                postResult(ACTION_SERVER_VERIFY, result)
            }
        }

    /**
     * 补单
     *
     * @param purchase 未消耗商品
     */

    private fun reportConsume(purchase: Purchase) = viewModelScope.launch {
        // Tells the server that a leftover purchase was consumed. There is a single attempt, and
        // its result is only logged: neither the UI nor the tracker sees it.
        val map = mapOf("purchaseToken" to purchase.purchaseToken)
        try {
            val result = ApiClient.createService().repairPurchase(params = map).toResult()
            if (result is ApiResult.Success) {
                Log.d(LOG_TAG, "通知服务端补单成功")
            } else if (result is ApiResult.Failure) {
                Log.d(LOG_TAG, "通知服务端补单失败, code=${result.code}, error=${result.message}")
            }
        } catch (e: Exception) {
            // Catching here keeps a network exception from escaping the coroutine.
            Log.e(LOG_TAG, "通知服务端补单失败", e)
        }
    }

    /**
     * 购买商品更新监听
     */
    override fun onPurchasesUpdated(result: BillingResult, list: MutableList<Purchase>?) {
        // A purchase is handled only when the result is successful and the list is non-empty. For
        // example, a user who backs out gets USER_CANCELED: the UI receives "User pressed back or
        // canceled a dialog.", while the tracker receives code -1 and the fixed cancel message.
        if (result.isSuccessful && !list.isNullOrEmpty()) {
            postStatus(ACTION_GCC_RESULT, false)
            for (purchase in list) {
                handlePurchaseUpdate(purchase)
            }
        } else {
            postError(result.responseCode, errorMessage(result.responseCode))
            postBillingResult(ACTION_GCC_RESULT, result)
        }
    }

    private fun handlePurchaseUpdate(purchase: Purchase) {
        // Set before the order check, so observers see it even when the purchase is then ignored.
        querying.value = true
        order?.let {
            // The server order's orderId is sent as trade_sn, alongside Play's signed JSON,
            // signature and token.
            val map = mapOf(
                "trade_sn" to it.orderId,
                "OriginalJson" to purchase.originalJson,
                "Signature" to purchase.signature,
                "purchaseToken" to purchase.purchaseToken
            )
            Log.d(LOG_TAG, "Step 4: 验证购买.")
            // If skuDetails is null or its type matches neither branch, the purchase is not
            // verified.
            skuDetails?.let { s ->
                when (s.type) {
                    BillingClient.SkuType.INAPP -> verifyPurchase(purchase, map)
                    BillingClient.SkuType.SUBS -> verifySubscription(purchase, map)
                }
            }
        }
    }

    /**
     * 根据购买凭证消耗 未消耗的商品
     *
     * @param purchase 未消耗的购买
     */

    private fun reConsumePurchase(purchase: Purchase) {
        // Consumes a purchase left over from an earlier run before a new order is created.
        Log.d(LOG_TAG, "查询到购买未消耗, purchase=${purchase}")
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        runWhenConnected {
            billingClient.consumeAsync(consumeParams) { result, _ ->
                if (result.isSuccessful) {
                    // On success the server report runs in its own coroutine and is not awaited;
                    // createOrder then continues the new purchase. On failure no order is created.
                    consuming.value = true
                    reportConsume(purchase)
                    createOrder()//执行订单流程  补单成功后
                } else {
                    consuming.value = false
                }
            }
        }
    }

    /**
     * 查询已购买的商品
     */
    private fun queryOwnedPurchases() {
        Log.d(LOG_TAG, "Step 1: 查询已购买但未消耗的商品")
        // queryPurchases returns its result synchronously here. Only PURCHASED entries count, so
        // pending ones are left alone, and a failed query leaves the list empty, so ordering
        // proceeds. Only the first leftover is consumed per call; the rest remain for later runs.
        runWhenConnected {
            val noConsumedPurchases = ArrayList<Purchase>()
            val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // 过滤到未消耗的商品
                result.purchasesList?.forEach { purchase ->
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        noConsumedPurchases.add(purchase)
                    }
                }
            }
            Log.d(LOG_TAG, "查询已支付但未消耗购买信息 : noConsumedPurchases = ${noConsumedPurchases}")
            if (noConsumedPurchases.isEmpty()) {
                //无补单信息 直接执行订单流程
                createOrder()
            } else {
                //有补单信息 执行补单流程
                reConsumePurchase(noConsumedPurchases[0])
            }
        }
    }

    /**
     * 执行创建订单
     */
    private fun placeOrder() {
        // Subscription entry point into ordering.
        createOrder()
    }

    private fun reportSuccess() {
        // Price is the micros value divided by 1,000,000 with Long division, then converted to
        // Int. For example, 4,990,000 micros gives 4, because the fraction is dropped.
        val result = if (skuDetails == null) {
            PurchaseResult.success
        } else {
            PurchaseResult(
                0,
                "success",
                (skuDetails!!.originalPriceAmountMicros / 1000000).toInt(),
                skuDetails!!.priceCurrencyCode
            )
        }
        setPurchaseResult(result)
    }

    private fun createOrder() = viewModelScope.launch {
        // Returns early when startPurchase has not stored params.
        val params = purchaseParams ?: return@launch
        Log.d(LOG_TAG, "Step 2: 下单 >>>> CP productId = ${params.productId} , skuType = ${params.skuType}")
        // pay_id is always "1". Callback URL and payload are added only when they are non-empty.
        val map = mutableMapOf(
            "pay_id" to "1",
            "order_id" to params.orderId,    // CP 订单ID
            "good_id" to params.productId,    // productId 商品ID
            "goods_name" to params.productName,   //商品名称
            "role_id" to params.roleId,   // 角色ID
            "server_id" to params.serverId,   // 服务器ID
            "servername" to params.serverName   //服务器名称
        )
        if (!params.payCallbackUrl.isNullOrEmpty()) {  //payCallbackUrl 支付回调地址
            map["pay_callback_url"] = params.payCallbackUrl
        }
        if (!params.payload.isNullOrEmpty()) {  //payload 透传参数
            map["extradata"] = params.payload
        }
        // true means only that the flow was requested. launchPurchaseFlow continues
        // asynchronously, so later failures arrive through purchaseResult, not through orderReady.
        val ready = try {
            val result = ApiClient.createService().placeOrder(map).toResult()
            when (result) {
                is ApiResult.Success -> {
                    // The result data is asserted non-null on success.
                    val orderInfo = result.data!!
                    postStatus(ACTION_CREATE_ORDER, false)
                    // This links the caller's order id to the server trade_sn, so later reports
                    // keyed by getOrderId belong to this order.
                    PurchaseTracker.setOrderId(getOrderId(), orderInfo.orderId)
                    launchPurchaseFlow(orderInfo, params.skuType)
                    true
                }
                is ApiResult.Failure -> {
                    postResult(ACTION_CREATE_ORDER, result)
                    false
                }
            }
        } catch (e: Exception) {
            Log.e(LOG_TAG, "Order error ", e)
            // Exceptions are tracked with code -1. purchaseResult is not set on order failure;
            // observers learn of it through orderReady being false.
            postResult(ACTION_CREATE_ORDER, -1, "网络请求失败")
            false
        }
        orderReady.value = ready
    }

    /**
     * 调用谷歌prc进行真实的支付
     *
     * @param orderInfo 订单信息
     */
    private fun launchPurchaseFlow(orderInfo: Order, skuType: PurchaseParams.SkuType) {

        Log.d(LOG_TAG, "Step 3: 启动GooglePlay购买商品.")
        // order is stored before the SKU query so that handlePurchaseUpdate can read trade_sn when
        // Play calls back.
        this.order = orderInfo
        // Queries the product id returned by the server order, not the id in the caller's params.
        val skuList = listOf(orderInfo.productId)
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(if (skuType == PurchaseParams.SkuType.INAPP) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS)
            .build()
        runWhenConnected {
            billingClient.querySkuDetailsAsync(params) { queryResult, skuDetailsList ->
                Log.d(
                    LOG_TAG,
                    "onSkuDetailsResponse: ${queryResult.responseCode} , $skuDetailsList"
                )
                if (queryResult.isSuccessful && !skuDetailsList.isNullOrEmpty()) {
                    // Only the first returned SKU is used. It is stored here so
                    // handlePurchaseUpdate and reportSuccess can read its type and price.
                    this.skuDetails = skuDetailsList[0]
                    val builder = BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!)
                    AppCache.getUserProfile()?.let {
                        builder.setObfuscatedAccountId(it.userId)
                    }
                    // With no stored activity reference the flow is not launched.
                    activityRef?.let {
                        billingClient.launchBillingFlow(it.get()!!, builder.build())
                    }
                } else {
                    // A failed or empty SKU query is tracked under the Play-result action, not
                    // under a separate query step.
                    postError(queryResult.responseCode, queryResult.debugMessage)
                    postBillingResult(ACTION_GCC_RESULT, queryResult)
                }
            }
        }
    }


    fun getConnectionFailed(): LiveData<Boolean> = connectionFailed

    /**
     * The single public entry point; it must run before any step, because the later steps read
     * activityRef and purchaseParams. The tracker's SKU type is 1 for in-app and 2 for
     * subscriptions.
     */
    fun startPurchase(activity: Activity, purchaseParams: PurchaseParams) {
        activityRef = WeakReference(activity)
        this.purchaseParams = purchaseParams
        postStatus(ACTION_CP_PAY_CALLBACK, false)
        PurchaseTracker.setSkuType(
            getOrderId(),
            if (purchaseParams.skuType == PurchaseParams.SkuType.INAPP) 1 else 2
        )
        when (purchaseParams.skuType) {
            PurchaseParams.SkuType.INAPP -> queryOwnedPurchases()
            // Subscriptions skip the query for unconsumed purchases.
            PurchaseParams.SkuType.SUBS -> placeOrder()
        }
    }

    fun getOrderReady(): LiveData<Boolean> = orderReady

    fun getPurchaseResult(): LiveData<PurchaseResult> = purchaseResult

    fun getConsuming(): LiveData<Boolean> = consuming

    fun getQuerying(): LiveData<Boolean> = querying

    override fun onCleared() {
        // endConnection is called only when the client reports it is ready.
        if (billingClient.isReady) {
            billingClient.endConnection()
        }
        activityRef?.clear()
        activityRef = null
    }
}
