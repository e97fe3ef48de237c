/*
 * Builds a log of the steps in one purchase, which can be serialised as JSON. Each session gets a
 * random UUID when it is created and holds the CP order ID, order ID and SKU type that callers
 * set. PurchaseAction entries are appended in the order they are added. toJson writes the header
 * fields and one object per action, and returns null if serialisation throws.
 */
package com.valmelor.global.gamesdk.proguard.tracking

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList
import java.util.UUID

class PurchaseSession {

    private val sessionId: String = UUID.randomUUID().toString()
    private var cpOrderId: String? = null
    private var orderId: String? = null
    private var skuType: Int = 0
    private val actions = LinkedList<PurchaseAction>()

    data class PurchaseAction(
        val actionId: Int,
        val result: ActionResult,
        val timestamp: Int = (System.currentTimeMillis() / 1000).toInt(),
    ) {
        fun toJson(): JSONObject? {
            try {
                return JSONObject().apply {
                    put("actionId", actionId)
                    // An unrecognised action ID gets the fallback text from getActionDescription
                    // instead of failing.
                    put("actionDesc", getActionDescription(actionId))
                    put("timestamp", timestamp)
                    put("status", result.code)
                    put("message", result.message)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        data class ActionResult(
            val code: Int,
            val message: String,
        ) {

            companion object {

                /**
                 * This is a getter, so each read builds a new ActionResult with code 0.
                 */
                val success: ActionResult
                    get() = ActionResult(0, "success")
            }
        }
    }

    fun setSkuType(skuType: Int) {
        this.skuType = skuType
    }

    fun setCpOrderId(cpOrderId: String) {
        this.cpOrderId = cpOrderId
    }

    fun setOrderId(orderId: String) {
        this.orderId = orderId
    }

    fun addAction(
        action: PurchaseAction,
    ) {
        actions.add(action)
    }

    fun toJson(): String? {
        try {
            return JSONObject().apply {
                put("id", sessionId)
                putOpt("cpOrderId", cpOrderId)
                putOpt("orderId", orderId)
                // skuType is never null, so this key is always written, as 0 if setSkuType was
                // never called.
                putOpt("skuType", skuType)
                put("actions", JSONArray().apply {
                    // An action whose own toJson returned null is skipped, so the array can hold
                    // fewer entries than the list.
                    actions
                        .forEach { action -> action.toJson()?.let { put(it) } }
                })
            }.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    companion object {
        const val ACTION_CP_PAY_CALLBACK = 1
        const val ACTION_CREATE_ORDER = 2
        const val ACTION_GCC_RESULT = 3
        const val ACTION_SERVER_VERIFY = 4 // 服务器验证
        const val ACTION_CONSUME = 5 // 消费
        const val ACTION_DELIVER_NOTICE = 6 // 通知服务端发货

        private fun getActionDescription(actionId: Int) = when (actionId) {
            ACTION_CP_PAY_CALLBACK -> "CP调用支付接口"
            ACTION_CREATE_ORDER -> "Acme下单"
            ACTION_GCC_RESULT -> "GooglePlay购买结果"
            ACTION_SERVER_VERIFY -> "Acme服务端验证购买"
            ACTION_CONSUME -> "GooglePlay消耗购买"
            ACTION_DELIVER_NOTICE -> "通知服务端发货"
            else -> "未知"
        }
    }
}
