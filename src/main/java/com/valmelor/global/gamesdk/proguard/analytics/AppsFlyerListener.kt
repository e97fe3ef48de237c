/*
 * Receives AppsFlyer attribution and conversion callbacks. Most of them only log what arrives. A
 * successful conversion is the exception: it can bind a referral through GameSdkImpl, but only
 * when the data carries an inviter_user_id and is_first_launch is true.
 */
package com.valmelor.global.gamesdk.proguard.analytics

import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.valmelor.global.gamesdk.internal.GameSdkImpl

class AppsFlyerListener : AppsFlyerConversionListener {

    companion object {
        private const val TAG = "AppsFlyer"
    }

    override fun onAppOpenAttribution(attrs: Map<String, String>) {
        Log.d(TAG, "onAppOpenAttribution: $attrs")
    }

    override fun onAttributionFailure(error: String) {
        Log.e(TAG, "onAttributionFailure: $error")
    }

    override fun onConversionDataFail(error: String) {
        Log.e(TAG, "onConversionDataFail: $error")
    }

    override fun onConversionDataSuccess(attrs: Map<String, Any>) {
        Log.d(TAG, "onConversionDataSuccess: $attrs")
        var inviterUserId: String? = null
        var isFirstLaunch = false
        if (attrs.containsKey("inviter_user_id")) {
            // When inviter_user_id is present, is_first_launch must also be present as a Boolean,
            // because this non-null cast throws otherwise.
            isFirstLaunch = attrs["is_first_launch"] as Boolean
            inviterUserId = attrs["inviter_user_id"] as String?
            Log.d(TAG, "isFirstLaunch=$isFirstLaunch , inviterUserId=$inviterUserId")
            if (isFirstLaunch) {
                // A null or empty inviter id is ignored, so bindInviter only ever receives a
                // non-empty id.
                if (!inviterUserId.isNullOrEmpty()) {
                    GameSdkImpl.getInstance().bindInviter(inviterUserId)
                }
            }
        }
    }
}
