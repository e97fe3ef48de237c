/*
 * Keeps one PurchaseSession per key, normally the CP order ID, and lets callers record actions and
 * details into it. Any setter creates the session on first use. addAction records the action and
 * then uploads the session log. recordAction only records, so callers use addAction at the step
 * that should send the log.
 */
package com.valmelor.global.gamesdk.proguard.tracking

import android.util.Log
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.network.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object PurchaseTracker {

    private const val TAG = "PurchaseTracking"

    private val sessions = HashMap<String, PurchaseSession>()

    /**
     * A new session takes the key as its CP order ID.
     */
    private fun getOrCreateSession(key: String): PurchaseSession {
        if (sessions.containsKey(key)) {
            return sessions[key]!!
        }
        val newSession = PurchaseSession()
        newSession.setCpOrderId(key)
        sessions[key] = newSession
        return newSession
    }

    // Uploads the session log and drops the session afterwards, whether or not the upload succeeded.
    private fun flushSession(key: String) {
        val session = sessions[key]
        // Nothing is uploaded if the key has no session or its JSON could not be built, and in
        // that case the session stays in the map.
        session?.toJson()?.let {
            Log.d(TAG, "log: $it")
            GlobalScope.launch(context = Dispatchers.Main) {
                try {
                    ApiClient.createService().addGoogleOrderLog(it).toResult()
                    sessions.remove(key)
                } catch (e: Exception) {
                    e.printStackTrace()
                    sessions.remove(key)
                }
            }
        }
    }

    fun setSkuType(key: String, skuType: Int) {
        getOrCreateSession(key).setSkuType(skuType)
    }

    fun recordAction(key: String, action: PurchaseSession.PurchaseAction) {
        getOrCreateSession(key).addAction(action)
    }

    fun addAction(key: String, action: PurchaseSession.PurchaseAction) {
        recordAction(key, action)
        flushSession(key)
    }

    fun setOrderId(key: String, orderId: String) {
        getOrCreateSession(key).setOrderId(orderId)
    }
}
