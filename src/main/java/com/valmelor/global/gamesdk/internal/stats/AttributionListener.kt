/*
 * Receives AppsFlyer's attribution callbacks. Only a successful conversion-data result leads to
 * any action: when it carries an inviter id on a first launch, the inviter is bound through
 * GameSdkImpl. The other callbacks only log.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.valmelor.global.gamesdk.internal.GameSdkImpl

internal class AttributionListener : AppsFlyerConversionListener {

  companion object {
    private const val TAG = "AppsFlyer"
  }

  override fun onConversionDataSuccess(attrs: Map<String, Any>) {
    Log.d(TAG, "onConversionDataSuccess: $attrs")
    // Conversion data without this key skips the binding, and is_first_launch is not read.
    if (attrs.containsKey("inviter_user_id")) {
      val isFirstLaunch = attrs["is_first_launch"] as Boolean
      val inviterUserId = attrs["inviter_user_id"] as String?
      Log.d(TAG, "isFirstLaunch=$isFirstLaunch , inviterUserId=$inviterUserId")
      // Binding requires both a first launch and a non-empty inviter id.
      if (isFirstLaunch && !inviterUserId.isNullOrEmpty()) {
        GameSdkImpl.getInstance().bindInviter(inviterUserId)
      }
    }
  }

  override fun onConversionDataFail(error: String) {
    Log.e(TAG, "onConversionDataFail: $error")
  }

  override fun onAppOpenAttribution(attrs: Map<String, String>) {
    Log.d(TAG, "onAppOpenAttribution: $attrs")
  }

  override fun onAttributionFailure(error: String) {
    Log.e(TAG, "onAttributionFailure: $error")
  }

}
