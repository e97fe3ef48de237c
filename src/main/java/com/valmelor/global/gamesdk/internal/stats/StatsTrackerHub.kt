/*
 * Fans each StatsTracker call out to every tracker in its list, in order: AppsFlyerStatsTracker
 * first, then FirebaseEventStats. No call catches exceptions, so a tracker that throws stops the
 * trackers after it from receiving that event. The list is built when the object is first used.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo

internal object StatsTrackerHub : StatsTracker {

  /**
   * The order of this list is the order in which the trackers receive each call.
   */
  private val trackers: MutableList<StatsTracker> = mutableListOf(
    AppsFlyerStatsTracker(),
    FirebaseEventStats()
  )

  override fun onRegister() {
    trackers.forEach {
      it.onRegister()
    }
  }

  override fun onPurchase(amount: Int, currencyCode: String) {
    trackers.forEach {
      it.onPurchase(amount, currencyCode)
    }
  }

  /**
   * Must be called before the event methods, since AppsFlyerStatsTracker needs the stored Context.
   */
  override fun init(context: Context) {
    trackers.forEach {
      it.init(context)
    }
  }

  override fun onLevelAchieved(roleInfo: RoleInfo, registerTime: Int) {
    trackers.forEach {
      it.onLevelAchieved(roleInfo, registerTime)
    }
  }

  override fun onLogin(userInfo: UserInfo) {
    trackers.forEach {
      it.onLogin(userInfo)
    }
  }

  override fun onTutorialCompleted() {
    trackers.forEach {
      it.onTutorialCompleted()
    }
  }
}
