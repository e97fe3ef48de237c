/*
 * Sends one behavior report per call in a GlobalScope coroutine, passing the enum's code and
 * message to ApiClient's service; any exception is caught and printed, never rethrown.
 */
package com.valmelor.global.gamesdk.proguard.analytics

import com.valmelor.global.gamesdk.proguard.network.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object BehaviorLauncher {
    enum class Behavior(val code: Int, val message: String) {
        ACTIVATE(1, "激活"),
        REGISTER(2, "注册"),
        SWITCH_ACCOUNT(3, "切换账号"),
        THIRD_PARTY_LOGIN(4, "第三方登录"),
        THIRD_PARTY_BIND(5, "第三方账号绑定")
    }

    /**
     * Returns the Job at once without waiting for the report.
     */
    fun launch(behavior: Behavior): Job {
        return GlobalScope.launch {
            try {
                ApiClient.createService().reportEvent(behavior.code, behavior.message)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
