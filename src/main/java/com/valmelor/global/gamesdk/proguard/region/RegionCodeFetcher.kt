/*
 * Resolves a region code for a listener: a code stored in Prefs is passed on at once, otherwise a
 * coroutine on the main dispatcher queries the server with retries. A successful answer is stored
 * before it is reported, and a failure reports a default code instead.
 */
package com.valmelor.global.gamesdk.proguard.region

import android.util.Log
import com.valmelor.global.gamesdk.RegionCodeResultListener
import com.valmelor.global.gamesdk.proguard.model.RegionCode
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.toNetworkError
import com.valmelor.global.gamesdk.proguard.network.toResult
import com.valmelor.global.gamesdk.proguard.util.Prefs
import com.valmelor.global.gamesdk.proguard.util.retry
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class RegionCodeFetcher(private val listener: RegionCodeResultListener) : CoroutineScope {
    companion object {
        private const val LOG_TAG = "RegionCodeFetcher"

        const val regionIdKey = "PREFS_KEY_REGION_ID"
        const val regionCodeKey = "PREFS_KEY_REGION_CODE"
    }

    /**
     * The getter makes a new SupervisorJob on every access, so each launch runs under its own job
     * and no shared job exists to cancel them together.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    fun fetch() {
        val regionCode = Prefs.getString(regionCodeKey)
        // Null or empty stored text both count as no cache, so an empty saved value leads to a
        // network query.
        if (!regionCode.isNullOrEmpty()) {
            listener.onRegionCodeResolved(regionCode)
            return
        }

        launch {
            val result = try {
                // The call goes through retry with a count of 3, and any exception that escapes it
                // is turned into a failure result by toNetworkError, so the when below receives an
                // ApiResult.
                retry(3) {
                    ApiClient.createService().queryRegionCode().toResult()
                }
            } catch (e: Exception) {
                e.toNetworkError()
            }

            // A failure or a null success body falls back to RegionCode.getDefault(), so the listener
            // always gets a code.
            val resolvedRegionCode = when (result) {
                is ApiResult.Failure -> {
                    Log.e(LOG_TAG, "Query region code failed: ${result.message}")
                    null
                }

                is ApiResult.Success -> {
                    Log.d(LOG_TAG, "Query region code success: ${result.data}")
                    result.data
                }
            } ?: RegionCode.getDefault()

            // The server's answer is saved before the listener runs, so later fetch calls return
            // the stored region text from the cache. After a failure the next fetch asks again.
            if (result is ApiResult.Success) {
                Prefs.putString(regionIdKey, resolvedRegionCode.id)
                Prefs.putString(regionCodeKey, resolvedRegionCode.value)
            }
            listener.onRegionCodeResolved(resolvedRegionCode.value)
        }
    }

}
