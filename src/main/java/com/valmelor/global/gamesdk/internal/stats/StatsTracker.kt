/*
 * Contract for analytics backends: init receives the Context, and each other method reports one
 * game event.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo

internal interface StatsTracker {

  fun onRegister()

  fun onPurchase(amount: Int, currencyCode: String)

  fun init(context: Context)

  fun onLevelAchieved(roleInfo: RoleInfo, registerTime: Int)

  fun onLogin(userInfo: UserInfo)

  fun onTutorialCompleted()
}
