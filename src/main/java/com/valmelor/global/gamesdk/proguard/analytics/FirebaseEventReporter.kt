/*
 * Forwards SDK lifecycle, level, purchase, login and tutorial callbacks to Firebase Analytics
 * under fixed event names. onInit must run first: it creates the analytics instance every other
 * override uses, and it handles second-day-open tracking. Prefs holds the first-launch time and
 * the once-only flags, so these states survive restarts.
 */
package com.valmelor.global.gamesdk.proguard.analytics

import android.content.Context
import android.util.Log
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.proguard.util.DateUtils
import com.valmelor.global.gamesdk.proguard.util.Prefs

/**
 * Firebase事件统计
 */
class FirebaseEventReporter : NoOpEventListener() {

    /**
     * Assigned only in onInit; any other override called before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var analytics: FirebaseAnalytics

    override fun onInit(context: Context) {
        analytics = FirebaseAnalytics.getInstance(context)

        // 上报两日留事件
        val firstLaunchTime = Prefs.getLong(KEY_FIRST_LAUNCH_TIME)
        // A stored 0 counts as no first launch yet: the current time is saved and nothing is
        // reported on this launch.
        if (firstLaunchTime == 0L) {
            // 未记录过首次打开时间
            Prefs.putLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis())
        } else {
            // 已记录过首次打开时间
            val reported = Prefs.getBooleanOr(KEY_REPORTED_SECOND_STAY, false)
            // The flag makes the second-day event fire at most once per install.
            if (reported) {
                // 已上报过两日留事件，直接跳出
                return
            }

            val days = DateUtils.daysBetween(firstLaunchTime, System.currentTimeMillis())
            // Reports only when daysBetween returns exactly 1. If it returns 0 or 2 or more,
            // nothing is logged and the flag stays false.
            if (days == 1) {
                // 上报两日留事件
                Log.d(LOG_TAG, "上报次留事件")
                analytics.logEvent("af_2ndayopen", null)

                // 记录已上报
                Prefs.putBoolean(KEY_REPORTED_SECOND_STAY, true)
            }
        }
    }

    override fun onEvent(eventType: EventType) {
        analytics.logEvent(eventType.eventName, null)
    }

    override fun onLevelAchieved(roleInfo: RoleInfo, registerTime: Int) {
        val level = roleInfo.level
        Log.d(LOG_TAG, "onLevelAchieved: level = $level")

        // The level is stored as a Long, and this same bundle is reused for every level event
        // below.
        val params = bundleOf("level" to level.toLong())
        analytics.logEvent("level_up", params)
        // level_up is logged on every call, but milestone events need an exact match. For example,
        // level 16 logs only level_up.
        when (level) {
            5 -> {
                Log.d(LOG_TAG, "Report `af_lv5` event.")
                analytics.logEvent("af_lv5", params)
            }
            15 -> {
                Log.d(LOG_TAG, "Report `af_lv15` event.")
                analytics.logEvent("af_lv15", params)
            }
            20 -> {
                Log.d(LOG_TAG, "Report `af_lv20` event.")
                analytics.logEvent("af_lv20", params)
            }
            30 -> {
                Log.d(LOG_TAG, "Report `af_lv30` event.")
                analytics.logEvent("af_lv30", params)
            }
        }

        // 上报第一天玩的玩家的事件
        if (DateUtils.isToday(registerTime)) {
            // First-day milestones are checked only when DateUtils.isToday accepts registerTime.
            when (level) {
                18 -> {
                    Log.d(LOG_TAG, "Report `af_firstDay_lv18` event.")
                    analytics.logEvent("af_firstDay_lv18", params)
                }
                35 -> {
                    Log.d(LOG_TAG, "Report `af_firstDay_lv35` event.")
                    analytics.logEvent("af_firstDay_lv35", params)
                }
                40 -> {
                    Log.d(LOG_TAG, "Report `af_firstDay_lv40` event.")
                    analytics.logEvent("af_firstDay_lv40", params)
                }
            }
            // Campaign stage events are independent of the level checks above. For example,
            // campaignLevel 40 logs af_firstday_stg40 with no params.
            val eventName = when (roleInfo.campaignLevel) {
                12 -> {
                    Log.d(LOG_TAG, "Report `af_firstday_stg12` event.")
                    "af_firstday_stg12"
                }
                40 -> {
                    Log.d(LOG_TAG, "Report `af_firstday_stg40` event.")
                    "af_firstday_stg40"
                }
                76 -> {
                    Log.d(LOG_TAG, "Report `af_firstday_stg76` event.")
                    "af_firstday_stg76"
                }
                104 -> {
                    Log.d(LOG_TAG, "Report `af_firstday_stg104` event.")
                    "af_firstday_stg104"
                }
                else -> {
                    // Any other stage returns early, which skips only the logEvent below.
                    return
                }
            }
            analytics.logEvent(eventName, null)
        }
    }

    override fun onPurchase(amount: Int, currencyCode: String) {
        Log.d(LOG_TAG, "Report `Purchased` event. amount=$amount , currencyCode=$currencyCode")

        // Negative amounts are logged to Logcat but not reported. Zero is still reported.
        if (amount < 0) {
            return
        }

        val params = bundleOf(
            FirebaseAnalytics.Param.VALUE to amount.toDouble(),
            FirebaseAnalytics.Param.CURRENCY to currencyCode
        )
        analytics.logEvent(FirebaseAnalytics.Event.PURCHASE, params)

        // 若未上报过首次充值事件，补充上报
        val reported = Prefs.getBoolean(KEY_REPORTED_FIRST_PURCHASE)
        if (!reported) {
            analytics.logEvent("first_purchase", params)

            // 标记已上报
            Prefs.putBoolean(KEY_REPORTED_FIRST_PURCHASE, true)
        }
    }

    override fun onLogin(userInfo: UserInfo) {
        Log.d(LOG_TAG, "Report `Logged` event.")
        // The method is always "default"; userInfo is not used.
        val params = bundleOf(FirebaseAnalytics.Param.METHOD to "default")
        analytics.logEvent(FirebaseAnalytics.Event.LOGIN, params)
    }

    override fun onRegister() {
        Log.d(LOG_TAG, "Report `Register` event.")
        val params = bundleOf(FirebaseAnalytics.Param.METHOD to "default")
        analytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, params)
    }

    override fun onTutorialCompleted() {
        analytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null)
    }

    companion object {
        private const val LOG_TAG = "FirebaseEventStats"

        /**
         * The FIREBASE_ prefix keeps these Prefs keys separate from other data in Prefs.
         */
        private const val KEY_REPORTED_FIRST_PURCHASE = "FIREBASE_REPORTED_FIRST_PURCHASE"

        private const val KEY_FIRST_LAUNCH_TIME = "FIREBASE_FIRST_LAUNCH_TIME"

        private const val KEY_REPORTED_SECOND_STAY = "FIREBASE_REPORTED_SECOND_STAY"
    }
}
