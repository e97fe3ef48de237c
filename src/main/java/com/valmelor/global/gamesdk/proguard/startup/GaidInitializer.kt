/*
 * Fetches the advertising ID on the IO dispatcher, times the lookup and stores the result in
 * AppCache.
 */
package com.valmelor.global.gamesdk.proguard.startup

import android.content.Context
import android.os.SystemClock
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.util.AdvertisingIdUtil
import com.valmelor.global.gamesdk.proguard.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GaidInitializer : Initializer {

    override suspend fun initialize(context: Context) {
        Logger.debug("Start fetching GAID.")
        // The lookup runs off the main thread, and the caller suspends until it returns, so the
        // next component starts only afterwards.
        withContext(Dispatchers.IO) {
            try {
                val startTime = SystemClock.elapsedRealtime()
                val gaid = AdvertisingIdUtil.getAdvertisingId(context)
                val endTime = SystemClock.elapsedRealtime()
                Logger.debug("Fetched GAID: $gaid")
                Logger.debug("Fetch GAID elapsed: ${endTime - startTime} ms")
                AppCache.setGaid(gaid)
            } catch (e: Exception) {
                // On failure nothing is cached, and the exception does not reach AppInitializer.
                e.printStackTrace()
            }
        }
    }

    override fun dependencies(): List<Class<out Initializer>> = emptyList()
}
