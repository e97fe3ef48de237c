/*
 * Sends behavior events to the server in fire-and-forget coroutines, passing the code and message
 * carried by each Behavior constant.
 */
package com.valmelor.global.gamesdk.internal.stats

import com.valmelor.global.gamesdk.proguard.network.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object BehaviorReporter {

    fun report(behavior: Behavior): Job {
        // The job runs in GlobalScope and is not tied to any lifecycle; any exception from the
        // service call is printed, never rethrown.
        return GlobalScope.launch {
            try {
                ApiClient.createService()
                    .reportEvent(behavior.code, behavior.message)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    enum class Behavior(val code: Int, val message: String) {
        ACTIVATE(1, "激活"),
        REGISTER(2, "注册"),
        SWITCH_ACCOUNT(3, "切换账号"),
        THIRD_PARTY_LOGIN(4, "第三方登录"),
        THIRD_PARTY_BIND(5, "第三方账号绑定"),
    }

}
