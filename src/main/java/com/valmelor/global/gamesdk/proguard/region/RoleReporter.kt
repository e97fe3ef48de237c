/*
 * Reports a role's details to the server by building a map of text fields and passing it to
 * updateGameRole in a coroutine launched on GlobalScope, so the request is not bound to any
 * caller's scope. The returned Job lets callers wait for it or cancel it.
 */
package com.valmelor.global.gamesdk.proguard.region

import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RoleReporter {
    fun reportRole(roleInfo: RoleInfo): Job {
        return GlobalScope.launch {
            val map = with(roleInfo) {
                mapOf(
                    "dataType" to behavior.value.toString(),
                    "game_uid" to userId,
                    "roleid" to id,
                    "rolename" to name,
                    "rolelevel" to level.toString(),
                    "vip_level" to vipLevel.toString(),
                    "tower_level" to cityLevel.toString(),
                    "gate_level" to campaignLevel.toString(),
                    "serverid" to serverId,
                    "servername" to serverName,
                    "coin_num" to virtualCurrencyAmount.toString(),
                    "created_time" to createdTime.toString()
                )
            }

            // Failures are only printed, so the Job still completes normally and callers never see
            // the error.
            try {
                ApiClient.createService().updateGameRole(map)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
