/*
 * Gives every GameEventListener callback an empty body. A subclass then overrides only the events
 * it reports, and every other event is silently ignored.
 */
package com.valmelor.global.gamesdk.proguard.analytics

import android.content.Context
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo

abstract class NoOpEventListener : GameEventListener {
    override fun onRegister() {}

    override fun onPurchase(amount: Int, currencyCode: String) {}

    override fun onInit(context: Context) {}

    override fun onEvent(eventType: EventType) {}

    override fun onLevelAchieved(roleInfo: RoleInfo, registerTime: Int) {}

    override fun onLogin(userInfo: UserInfo) {}

    override fun onTutorialCompleted() {}


}
