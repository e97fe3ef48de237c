/*
 * Fans every game callback out to a fixed list of reporters. The list holds an AppsFlyerReporter
 * first and a FirebaseEventReporter second. Each method calls the same method on every listener,
 * in that order, on the caller's thread.
 */
package com.valmelor.global.gamesdk.proguard.analytics

import android.content.Context
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo

object EventBroadcaster : GameEventListener {

    /**
     * The list is filled once, in init, and never changes afterwards.
     */
    private val listeners = mutableListOf<GameEventListener>()

    /**
     * Listeners are called in the order they are added. If AppsFlyerReporter throws, for example
     * in onInit when AF_DEV_KEY is missing, FirebaseEventReporter is not called for that event.
     */
    init {
        listeners.add(AppsFlyerReporter())
        listeners.add(FirebaseEventReporter())
    }

    override fun onRegister() {
        listeners.forEach { it.onRegister() }
    }

    override fun onPurchase(amount: Int, currencyCode: String) {
        listeners.forEach { it.onPurchase(amount, currencyCode) }
    }

    override fun onInit(context: Context) {
        listeners.forEach { it.onInit(context) }
    }

    override fun onEvent(eventType: EventType) {
        listeners.forEach { it.onEvent(eventType) }
    }

    override fun onLevelAchieved(roleInfo: RoleInfo, registerTime: Int) {
        listeners.forEach { it.onLevelAchieved(roleInfo, registerTime) }
    }

    override fun onLogin(userInfo: UserInfo) {
        listeners.forEach { it.onLogin(userInfo) }
    }

    override fun onTutorialCompleted() {
        listeners.forEach { it.onTutorialCompleted() }
    }

}
