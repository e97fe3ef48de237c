/*
 * Reports activation to the server until one call succeeds, then stores a flag so that later
 * startups skip the request; AppInitializer runs it after the GAID and device info steps.
 */
package com.valmelor.global.gamesdk.proguard.startup

import android.content.Context
import com.valmelor.global.gamesdk.proguard.analytics.BehaviorLauncher
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.toResult
import com.valmelor.global.gamesdk.proguard.util.Logger
import com.valmelor.global.gamesdk.proguard.util.Prefs

/**
 * 激活行为上报器
 */
class ActivateReporter : Initializer {

    override suspend fun initialize(context: Context) {
        Logger.debug("Start report activate event.")
        // The flag is set only by an earlier success, so returning here keeps activation from
        // being sent twice.
        if (Prefs.getBoolean(ACTIVATED_KEY)) {
            Logger.debug("Activate event reported.")
            return
        }
        try {
            val response = ApiClient.createService().activate()
            // Only a Success result sets the flag, so a failed or rejected call is tried again on
            // the next startup.
            if (response.toResult() is ApiResult.Success) {
                Logger.debug("Report activate event success.")
                Prefs.putBoolean(ACTIVATED_KEY, true)
                // 上报成功后再发送 "激活" 行为的埋点事件
                BehaviorLauncher.launch(BehaviorLauncher.Behavior.ACTIVATE)
            }
        } catch (e: Exception) {
            // The error is swallowed, so the components after this one in AppInitializer still
            // run.
            e.printStackTrace()
        }
    }

    override fun dependencies(): List<Class<out Initializer>> = emptyList()

    companion object {

        private const val ACTIVATED_KEY = "ACTIVATED"
    }
}
