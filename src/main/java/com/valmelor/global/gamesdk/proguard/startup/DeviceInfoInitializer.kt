/*
 * A startup component with no dependencies that reads the device user agent and logs it.
 */
package com.valmelor.global.gamesdk.proguard.startup

import android.content.Context
import com.valmelor.global.gamesdk.proguard.util.DeviceInfo
import com.valmelor.global.gamesdk.proguard.util.Logger

class DeviceInfoInitializer: Initializer {

    override suspend fun initialize(context: Context) {
        Logger.debug("Start fetching device info.")
        val userAgent = DeviceInfo.getUserAgent(context)
        // A null user agent is skipped and not logged.
        userAgent?.let { Logger.debug(it) }
    }

    override fun dependencies(): List<Class<out Initializer>> = emptyList()
}
