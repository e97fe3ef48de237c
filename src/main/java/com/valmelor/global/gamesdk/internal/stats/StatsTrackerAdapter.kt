package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo

/**
 * No-op base class, so a tracker overrides only the events it handles.
 */
internal abstract class StatsTrackerAdapter : StatsTracker {
  override fun onRegister() {
    // nothing to do...
  }

  override fun onPurchase(amount: Int, currencyCode: String) {
    // nothing to do...
  }

  override fun init(context: Context) {
    // nothing to do...
  }

  override fun onLevelAchieved(roleInfo: RoleInfo, registerTime: Int) {
    // nothing to do...
  }

  override fun onLogin(userInfo: UserInfo) {
    // nothing to do...
  }

  override fun onTutorialCompleted() {
    // nothing to do...
  }
}
