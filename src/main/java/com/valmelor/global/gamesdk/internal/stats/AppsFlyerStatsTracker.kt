/*
 * Forwards the SDK's game events to AppsFlyer as named in-app events through the AppsFlyerLib
 * singleton. init must run before any other method: it stores the Context that every logEvent call
 * passes, and it configures and starts AppsFlyer with an AttributionListener. A purchase logs
 * af_purchase every time, plus a one-time first_purchase event guarded by a flag kept in Prefs. A
 * level update always logs af_level_achieved and adds milestone events for fixed levels, and some
 * of those milestones fire only when the registration time falls on today's date.
 */
package com.valmelor.global.gamesdk.internal.stats

import android.content.Context
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.proguard.util.Prefs
import java.text.SimpleDateFormat
import java.util.Date

internal class AppsFlyerStatsTracker : StatsTracker {
  companion object {
    private const val TAG = "AppsFlyer"

    private const val APP_KEY = "YOUR_APPSFLYER_DEV_KEY"

    private const val FIRST_PURCHASE_FLAG_KEY = "REPORTED_FIRST_PURCHASE"
  }

  /**
   * Set only in init; because it is lateinit, an event method called before init throws instead of
   * logging.
   */
  private lateinit var mContext: Context

  /**
   * Days are compared as yyyyMMdd strings in the device's default time zone, so two instants are
   * the same day only when their year, month and day all match locally.
   */
  private val dateFormat = SimpleDateFormat("yyyyMMdd")

  /**
   * registerTime is in seconds; multiplying by the Long 1000L gives Long milliseconds. Zero or
   * negative means no known registration time and never counts as the first day.
   */
  private fun isSameDay(time: Int): Boolean {
    if (time <= 0) {
      return false
    }
    val date = Date(time * 1000L)
    val now = Date(System.currentTimeMillis())
    return dateFormat.format(date) == dateFormat.format(now)
  }

  override fun onRegister() {
    Log.d(TAG, "Report `Register` event.")
    val eventValues = mapOf(
      "af_registration_method" to "Default"
    )
    AppsFlyerLib.getInstance()
      .logEvent(
        mContext,
        "af_complete_registration",
        eventValues
      )
  }

  override fun onPurchase(amount: Int, currencyCode: String) {
    Log.d(TAG, "Report `Purchased` event. amount=$amount , currencyCode=$currencyCode")
    // A negative amount returns before any event is logged, but zero passes and is reported.
    if (amount < 0) {
      return
    }

    // The flag is written only after the first_purchase call, so only the first purchase reported
    // while it is unset gets this event.
    if (!Prefs.getBoolean(FIRST_PURCHASE_FLAG_KEY)) {
      // first_purchase carries the amount as af_price, while af_purchase below carries it as
      // af_revenue.
      val eventValues = mapOf(
        "af_price" to amount,
        "af_currency" to currencyCode
      )
      AppsFlyerLib.getInstance()
        .logEvent(
          mContext,
          "first_purchase",
          eventValues
        )
      Prefs.putBoolean(FIRST_PURCHASE_FLAG_KEY, true)
    }
    // Logged on every purchase, including the first, so the first purchase produces two events.
    val eventValues = mapOf(
      "af_revenue" to amount,
      "af_currency" to currencyCode
    )
    AppsFlyerLib.getInstance()
      .logEvent(
        mContext,
        "af_purchase",
        eventValues
      )
  }

  override fun init(context: Context) {
    this.mContext = context
    // The debug-log and Android ID settings are applied before init and start.
    AppsFlyerLib.getInstance().apply {
      setDebugLog(false)
      setCollectAndroidID(true)
      init(APP_KEY, AttributionListener(), context)
      start(context)
    }
  }

  override fun onLevelAchieved(roleInfo: RoleInfo, registerTime: Int) {
    val level = roleInfo.level
    Log.d(TAG, "onLevelAchieved: level = $level")
    // The same map is reused for each af_lv and af_firstDay milestone event below.
    val eventValues: Map<String, Any> = mapOf(
      "af_level" to level
    )
    AppsFlyerLib.getInstance()
      .logEvent(
        mContext,
        "af_level_achieved",
        eventValues
      )

    // Computed once here and used only by the first-day block.
    val isFirstDay = isSameDay(registerTime)
    // There is no else branch, so levels other than 5, 15, 20 and 30 log only af_level_achieved;
    // for example, level 15 logs af_level_achieved and then af_lv15.
    when (level) {
      5 -> {
        Log.d(TAG, "Report `af_lv5` event.")
        AppsFlyerLib.getInstance()
          .logEvent(
            mContext,
            "af_lv5",
            eventValues
          )
      }
      15 -> {
        Log.d(TAG, "Report `af_lv15` event.")
        AppsFlyerLib.getInstance()
          .logEvent(
            mContext,
            "af_lv15",
            eventValues
          )
      }
      20 -> {
        Log.d(TAG, "Report `af_lv20` event.")
        AppsFlyerLib.getInstance()
          .logEvent(
            mContext,
            "af_lv20",
            eventValues
          )
      }
      30 -> {
        Log.d(TAG, "Report `af_lv30` event.")
        AppsFlyerLib.getInstance()
          .logEvent(
            mContext,
            "af_lv30",
            eventValues
          )
      }
    }
    // Example: level 18 with registerTime today logs af_level_achieved and af_firstDay_lv18 but no
    // af_lv event, because 18 is not in the list above.
    if (isFirstDay) {
      when (level) {
        18 -> {
          Log.d(TAG, "Report `af_firstDay_lv18` event.")
          AppsFlyerLib.getInstance()
            .logEvent(
              mContext,
              "af_firstDay_lv18",
              eventValues
            )
        }
        35 -> {
          Log.d(TAG, "Report `af_firstDay_lv35` event.")
          AppsFlyerLib.getInstance()
            .logEvent(
              mContext,
              "af_firstDay_lv35",
              eventValues
            )
        }
        40 -> {
          Log.d(TAG, "Report `af_firstDay_lv40` event.")
          AppsFlyerLib.getInstance()
            .logEvent(
              mContext,
              "af_firstDay_lv40",
              eventValues
            )
        }
      }
      // The stage check runs on every first-day level call, so two calls with campaignLevel 40 log
      // af_firstday_stg40 twice.
      val campaignLevel = roleInfo.campaignLevel
      val stageEventValues = mapOf(
        "af_param_1" to campaignLevel
      )
      when (campaignLevel) {
        12 -> {
          Log.d(TAG, "Report `af_firstday_stg12` event.")
          AppsFlyerLib.getInstance()
            .logEvent(
              mContext,
              "af_firstday_stg12",
              stageEventValues
            )
        }
        40 -> {
          Log.d(TAG, "Report `af_firstday_stg40` event.")
          AppsFlyerLib.getInstance()
            .logEvent(
              mContext,
              "af_firstday_stg40",
              stageEventValues
            )
        }
        76 -> {
          Log.d(TAG, "Report `af_firstday_stg76` event.")
          AppsFlyerLib.getInstance()
            .logEvent(
              mContext,
              "af_firstday_stg76",
              stageEventValues
            )
        }
        104 -> {
          Log.d(TAG, "Report `af_firstday_stg104` event.")
          AppsFlyerLib.getInstance()
            .logEvent(
              mContext,
              "af_firstday_stg104",
              stageEventValues
            )
        }
      }
    }
  }

  override fun onLogin(userInfo: UserInfo) {
    Log.d(TAG, "Report `Logged` event.")
    // Login is logged with null event values; nothing from userInfo is sent.
    AppsFlyerLib.getInstance().logEvent(
      mContext,
      "af_login",
      null
    )
  }

  override fun onTutorialCompleted() {
    Log.d(TAG, "Report `TutorialCompleted` event.")
    val eventValues = mapOf(
      "af_success" to true
    )
    AppsFlyerLib.getInstance().logEvent(
      mContext,
      "af_tutorial_completion",
      eventValues
    )
  }
}
