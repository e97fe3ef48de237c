/*
 * Forwards SDK lifecycle events (login, sign-up, purchase, level-up, tutorial) to Firebase
 * Analytics as standard or custom events. init must run before any other method, because each of
 * them uses the lateinit analytics instance. Purchase reporting keeps a flag in Prefs so that
 * first_purchase is logged only while that flag is unset. Level reporting adds milestone events,
 * and some of these are logged only when the account was registered on the current local day.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import android.util.Log
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.proguard.util.Prefs
import java.text.SimpleDateFormat
import java.util.Date

internal class FirebaseEventStats : StatsTracker {

    companion object {
        private const val TAG = "FirebaseEventStats"
        private const val REPORTED_FIRST_PURCHASE_KEY = "FIREBASE_REPORTED_FIRST_PURCHASE"
    }

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    override fun init(context: Context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context)
    }

    override fun onLogin(userInfo: UserInfo) {
        Log.d(TAG, "Report `Logged` event.")
        val params = bundleOf(
            FirebaseAnalytics.Param.METHOD to "default"
        )
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params)
    }

    override fun onRegister() {
        Log.d(TAG, "Report `Register` event.")
        val params = bundleOf(
            FirebaseAnalytics.Param.METHOD to "default"
        )
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params)
    }

    override fun onPurchase(amount: Int, currencyCode: String) {
        Log.d(TAG, "Report `Purchased` event. amount=$amount , currencyCode=$currencyCode")
        // Negative amounts are dropped before any event is logged; an amount of zero still logs a
        // purchase.
        if (amount < 0) return

        val params = bundleOf(
            FirebaseAnalytics.Param.VALUE to amount.toDouble(),
            FirebaseAnalytics.Param.CURRENCY to currencyCode,
        )
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params)

        // The first purchase is reported only once.
        if (!Prefs.getBoolean(REPORTED_FIRST_PURCHASE_KEY)) {
            // Reuses the purchase bundle, so first_purchase carries the same value and currency as
            // the purchase event.
            firebaseAnalytics.logEvent("first_purchase", params)
            Prefs.putBoolean(REPORTED_FIRST_PURCHASE_KEY, true)
        }
    }

    override fun onLevelAchieved(roleInfo: RoleInfo, registerTime: Int) {
        val level = roleInfo.level
        Log.d(TAG, "onLevelAchieved: level = $level")

        val levelUpParams = bundleOf(
            FirebaseAnalytics.Param.LEVEL to level.toLong()
        )
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, levelUpParams)

        // Milestone levels log an extra custom event on top of LEVEL_UP; for example, level 15
        // logs both LEVEL_UP and af_lv15, while level 16 logs only LEVEL_UP.
        when (level) {
            5 -> {
                Log.d(TAG, "Report `af_lv5` event.")
                firebaseAnalytics.logEvent("af_lv5", levelUpParams)
            }

            15 -> {
                Log.d(TAG, "Report `af_lv15` event.")
                firebaseAnalytics.logEvent("af_lv15", levelUpParams)
            }

            20 -> {
                Log.d(TAG, "Report `af_lv20` event.")
                firebaseAnalytics.logEvent("af_lv20", levelUpParams)
            }

            30 -> {
                Log.d(TAG, "Report `af_lv30` event.")
                firebaseAnalytics.logEvent("af_lv30", levelUpParams)
            }
        }

        // The checks below run only when registerTime falls on today's date; a zero or negative
        // registerTime never counts as today.
        if (!isToday(registerTime)) return

        when (level) {
            18 -> {
                Log.d(TAG, "Report `af_firstDay_lv18` event.")
                firebaseAnalytics.logEvent("af_firstDay_lv18", levelUpParams)
            }

            35 -> {
                Log.d(TAG, "Report `af_firstDay_lv35` event.")
                firebaseAnalytics.logEvent("af_firstDay_lv35", levelUpParams)
            }

            40 -> {
                Log.d(TAG, "Report `af_firstDay_lv40` event.")
                firebaseAnalytics.logEvent("af_firstDay_lv40", levelUpParams)
            }
        }

        // Campaign stages are checked separately from level, so one call can log both a firstDay
        // level event and a stage event; stage events are sent without parameters.
        when (roleInfo.campaignLevel) {
            12 -> {
                Log.d(TAG, "Report `af_firstday_stg12` event.")
                firebaseAnalytics.logEvent("af_firstday_stg12", null)
            }

            40 -> {
                Log.d(TAG, "Report `af_firstday_stg40` event.")
                firebaseAnalytics.logEvent("af_firstday_stg40", null)
            }

            76 -> {
                Log.d(TAG, "Report `af_firstday_stg76` event.")
                firebaseAnalytics.logEvent("af_firstday_stg76", null)
            }

            104 -> {
                Log.d(TAG, "Report `af_firstday_stg104` event.")
                firebaseAnalytics.logEvent("af_firstday_stg104", null)
            }
        }
    }

    override fun onTutorialCompleted() {
        firebaseAnalytics.logEvent("tutorial_complete", null)
    }

    /**
     * The formatter uses the device's default time zone, so "today" means the local calendar day.
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd")

    // Whether the given time in seconds falls on the current day.
    private fun isToday(time: Int): Boolean {
        // The time is in seconds and is widened to Long before it is multiplied by 1000, which
        // avoids Int overflow; for example, 1700000000 s becomes 1700000000000 ms. Two instants
        // count as the same day when their yyyyMMdd strings match.
        if (time <= 0) return false
        val date1 = Date(time * 1000L)
        val date2 = Date(System.currentTimeMillis())
        return dateFormat.format(date1) == dateFormat.format(date2)
    }

}
