/*
 * Fans SDK events out to registered EventReceiver objects: addReceiver builds one shared list,
 * each notify method calls the matching callback on every receiver in the order they were added,
 * and clearReceivers empties the list.
 */
package com.valmelor.global.gamesdk.proguard.region

import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.UserInfo

object EventDispatcher {
    private val receivers = ArrayList<EventReceiver>()

    fun notifyExitGame() {
        receivers.forEach { it.onExitGame() }
    }

    fun addReceiver(eventReceiver: EventReceiver) {
        // Duplicates are found by equals and skipped, so a receiver added twice still gets each
        // event once.
        if (!receivers.contains(eventReceiver)) {
            receivers.add(eventReceiver)
        }
    }

    fun notifyLoginSucceed(userInfo: UserInfo) {
        receivers.forEach { it.onLoginSucceed(userInfo) }
    }

    fun notifyPurchaseFailed(message: String) {
        receivers.forEach { it.onPurchaseFailed(message) }
    }

    fun notifyLoginFailed() {
        receivers.forEach { it.onLoginFailed() }
    }

    fun notifyLogout() {
        receivers.forEach { it.onLogout() }
    }

    fun notifyPurchaseSucceed() {
        receivers.forEach { it.onPurchaseSucceed() }
    }

    fun clearReceivers() {
        receivers.clear()
    }
}
