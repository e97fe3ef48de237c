/*
 * Turns a RoleInfo into a flat string map of stats fields and sends it through the ApiClient
 * service on a coroutine, returning the Job so callers can wait on it or cancel it.
 */
package com.valmelor.global.gamesdk.internal

import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class RoleReporter {
    /** Sends the role data to the stats API in the background; request failures are only printed. */
    fun reportRoleInfo(roleInfo: RoleInfo): Job = GlobalScope.launch {
        // Non-string fields are turned into text with toString, so a level of 15 is sent as "15".
        val map = mapOf(
            "dataType" to roleInfo.behavior.value.toString(),
            "game_uid" to roleInfo.userId,
            "roleid" to roleInfo.id,
            "rolename" to roleInfo.name,
            "rolelevel" to roleInfo.level.toString(),
            "tower_level" to roleInfo.cityLevel.toString(),
            "gate_level" to roleInfo.campaignLevel.toString(),
            "serverid" to roleInfo.serverId,
            "servername" to roleInfo.serverName,
            "coin_num" to roleInfo.virtualCurrencyAmount.toString(),
        )
        // Catching here stops a network or server failure from escaping the coroutine as an
        // uncaught exception.
        try {
            ApiClient.createService().updateGameRole(map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
