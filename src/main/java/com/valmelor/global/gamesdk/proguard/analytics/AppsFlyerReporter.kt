/*
 * Sends game events to AppsFlyer. onInit configures and starts the AppsFlyer SDK, records the
 * first launch time in Prefs and may report a next-day return. The other callbacks map each game
 * event to one or more AppsFlyer events. They depend on the Context that onInit stores. Prefs
 * flags keep the next-day and first-purchase events from being sent more than once per stored
 * preferences.
 */
package com.valmelor.global.gamesdk.proguard.analytics

import android.content.Context
import android.util.Log
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.proguard.util.DateUtils
import com.valmelor.global.gamesdk.proguard.util.MetaDataReader
import com.valmelor.global.gamesdk.proguard.util.Prefs

class AppsFlyerReporter : NoOpEventListener() {

    companion object {
        private const val TAG = "AppsFlyer"
        private const val DEV_KEY_META_KEY = "AF_DEV_KEY"

        private const val FIRST_PURCHASE_FLAG_KEY = "REPORTED_FIRST_PURCHASE"

        private const val FIRST_LAUNCH_TIME_KEY = "AF_FIRST_LAUNCH_TIME"

        private const val SECOND_STAY_REPORTED_KEY = "AF_REPORTED_SECOND_STAY"
    }

    /**
     * This is set only in onInit. Any other callback that runs before onInit throws
     * UninitializedPropertyAccessException when it reads this field.
     */
    private lateinit var mContext: Context

    override fun onInit(context: Context) {
        mContext = context
        AppsFlyerLib.getInstance().apply {
            setDebugLog(false)
            setCollectAndroidID(true)
            // The dev key comes from the AF_DEV_KEY entry read by MetaDataReader. If it is missing
            // or empty, onInit throws, and AppsFlyer is never initialised or started.
            val devKey = MetaDataReader.readMetaData(context, DEV_KEY_META_KEY)
            if (devKey.isNullOrEmpty()) {
                throw IllegalStateException("${DEV_KEY_META_KEY}参数未配置")
            }
            init(devKey, AppsFlyerListener(), context)
            start(context)

            val firstLaunchTime = Prefs.getLong(FIRST_LAUNCH_TIME_KEY)
            // A stored value of 0 means no launch time has been saved yet, so this launch becomes
            // the reference time.
            if (firstLaunchTime == 0L) {
                // 首次开启
                Prefs.putLong(FIRST_LAUNCH_TIME_KEY, System.currentTimeMillis())
            } else {
                // 不是第一次开启
                val stayReported = Prefs.getBooleanOr(SECOND_STAY_REPORTED_KEY, false)
                // This return leaves onInit itself, because apply is inline. Once the next-day
                // event has been reported, the day check is skipped on every later launch.
                if (stayReported) {
                    //上报过了
                    return
                }
                // The event fires only when DateUtils counts exactly one day since the first
                // launch. Example: first launch on day D, then next launch on D+1 reports it. If
                // the first return is on D+2 instead, nothing is reported and the flag stays
                // false.
                if (DateUtils.daysBetween(
                        firstLaunchTime,
                        System.currentTimeMillis()
                    ) == 1) {
                    Log.d(TAG, "上报次留事件")
                    logEvent(mContext, "af_2ndayopen", null)
                    // Setting this flag keeps later launches on the same day from sending
                    // af_2ndayopen again.
                    Prefs.putBoolean(SECOND_STAY_REPORTED_KEY, true)
                }
            }
        }
    }

    /**
     * The userInfo argument is not used. Every login sends the same af_login event with no
     * parameters.
     */
    override fun onLogin(userInfo: UserInfo) {
        Log.d(TAG, "Report `Logged` event.")
        AppsFlyerLib.getInstance().logEvent(mContext, "af_login", null)
    }

    /**
     * The registration method is always reported as "Default".
     */
    override fun onRegister() {
        Log.d(TAG, "Report `Register` event.")
        val params = mapOf(
            AFInAppEventParameterName.REGSITRATION_METHOD to "Default"
        )
        AppsFlyerLib.getInstance()
            .logEvent(mContext, AFInAppEventType.COMPLETE_REGISTRATION, params)
    }

    override fun onEvent(eventType: EventType) {
        // This forwards the EventType's eventName unchanged, with no parameters.
        AppsFlyerLib.getInstance().logEvent(mContext, eventType.eventName, emptyMap())
    }

    override fun onPurchase(amount: Int, currencyCode: String) {
        Log.d(TAG, "Report `Purchased` event. amount=$amount , currencyCode=$currencyCode")
        // Negative amounts are dropped before anything is reported. An amount of zero still goes
        // through.
        if (amount < 0) {
            return
        }
        //当第一单支付事件被成功触发时，向Appsflyer上报一个首单付款事件
        val reported = Prefs.getBoolean(FIRST_PURCHASE_FLAG_KEY)
        if (!reported) {
            val params = mapOf(
                "af_price" to amount,
                "af_currency" to currencyCode
            )
            AppsFlyerLib.getInstance().logEvent(mContext, "first_purchase", params)
            Prefs.putBoolean(FIRST_PURCHASE_FLAG_KEY, true)
        }
        val params = mapOf(
            AFInAppEventParameterName.REVENUE to amount,
            AFInAppEventParameterName.CURRENCY to currencyCode
        )
        AppsFlyerLib.getInstance().logEvent(
            mContext, AFInAppEventType.PURCHASE, params
        )
    }

    override fun onLevelAchieved(roleInfo: RoleInfo, registerTime: Int) {
        val level = roleInfo.level
        Log.d(TAG, "onLevelAchieved: level = $level")
        // This same map goes with LEVEL_ACHIEVED and with every level milestone event below.
        val params = mapOf(
            AFInAppEventParameterName.LEVEL to level
        )
        AppsFlyerLib.getInstance()
            .logEvent(mContext, AFInAppEventType.LEVEL_ACHIEVED, params)

        // Milestones match exact levels only. A jump from level 4 to level 6 never sends af_lv5.
        when (level) {
            5 -> {
                Log.d(TAG, "Report `af_lv5` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv5", params)
            }

            15 -> {
                Log.d(TAG, "Report `af_lv15` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv15", params)
            }

            20 -> {
                Log.d(TAG, "Report `af_lv20` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv20", params)
            }

            30 -> {
                Log.d(TAG, "Report `af_lv30` event.")
                AppsFlyerLib.getInstance().logEvent(mContext, "af_lv30", params)
            }

        }
        // The first-day level and stage events fire only when DateUtils.isToday accepts
        // registerTime. Otherwise only LEVEL_ACHIEVED and the general milestones are sent.
        if (DateUtils.isToday(registerTime)) {
            //首日
            when (level) {
                18 -> {
                    Log.d(TAG, "Report `af_firstDay_lv18` event.")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_firstDay_lv18", params)
                }

                35 -> {
                    Log.d(TAG, "Report `af_firstDay_lv35` event.")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_firstDay_lv35", params)
                }

                40 -> {
                    Log.d(TAG, "Report `af_firstDay_lv40` event.")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_firstDay_lv40", params)
                }

            }

            // The stage events carry campaignLevel under af_param_1, not under the standard LEVEL
            // parameter.
            val campaignLevel = roleInfo.campaignLevel
            val stageParams = mapOf("af_param_1" to campaignLevel)
            when (campaignLevel) {
                12 -> {
                    Log.d(TAG, "Report `af_firstday_stg12` event.")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_firstday_stg12", stageParams)
                }

                40 -> {
                    Log.d(TAG, "Report `af_firstday_stg40` event.")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_firstday_stg40", stageParams)
                }

                76 -> {
                    Log.d(TAG, "Report `af_firstday_stg76` event.")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_firstday_stg76", stageParams)
                }

                104 -> {
                    Log.d(TAG, "Report `af_firstday_stg104` event.")
                    AppsFlyerLib.getInstance().logEvent(mContext, "af_firstday_stg104", stageParams)
                }

            }
        }
    }

    /**
     * Tutorial completion is always reported with SUCCESS set to true.
     */
    override fun onTutorialCompleted() {
        Log.d(TAG, "Report `TutorialCompleted` event.")
        val params = mapOf(AFInAppEventParameterName.SUCCESS to true)
        AppsFlyerLib.getInstance()
            .logEvent(mContext, AFInAppEventType.TUTORIAL_COMPLETION, params)
    }
}
