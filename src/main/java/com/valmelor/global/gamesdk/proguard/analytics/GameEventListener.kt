/*
 * Defines the set of game callbacks that analytics reporters implement and that EventBroadcaster
 * forwards to every reporter.
 */
package com.valmelor.global.gamesdk.proguard.analytics

import android.content.Context
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo

//用于监听注册、登录、支付、升级等游戏事件
interface GameEventListener {
    fun onRegister()
    fun onPurchase(amount: Int, currencyCode: String)

    /**
     * AppsFlyerReporter stores its Context here, so onInit has to come before any other callback.
     */
    fun onInit(context: Context)

    fun onEvent(eventType: EventType)

    /**
     * AppsFlyerReporter passes registerTime to DateUtils.isToday to decide whether first-day
     * events apply.
     */
    fun onLevelAchieved(roleInfo: RoleInfo, registerTime: Int)

    fun onLogin(userInfo: UserInfo)

    fun onTutorialCompleted()



}
