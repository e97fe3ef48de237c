/*
 * Fire-and-forget reports of ad clicks, shows, rewards and queries to the backend; each call
 * builds a fresh service and runs on its own coroutine.
 */
package com.valmelor.global.gamesdk.proguard.ad

import com.valmelor.global.gamesdk.proguard.network.ApiClient
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AdReporter {

    /**
     * Each call starts a GlobalScope coroutine that is not tied to any lifecycle. Exceptions are
     * only printed, so callers get no error and can only join or cancel the returned Job.
     */
    fun reportClick(platform: Int, adFormat: AdFormat) = GlobalScope.launch {
        try {
            // The format sent is the AdFormat's format value; platform is passed through
            // unchanged.
            ApiClient.createService().recordAdClick(platform, adFormat.format)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportShow(platform: Int, adFormat: AdFormat) = GlobalScope.launch {
        try {
            ApiClient.createService().recordAdShow(platform, adFormat.format)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The format is always REWARDED, whatever the caller wants.
     */
    fun reportReward(platform: Int) = GlobalScope.launch {
        try {
            ApiClient.createService().recordAdSuccess(platform, AdFormat.REWARDED.format)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun queryAd(adFormat: AdFormat) = GlobalScope.launch {
        try {
            // The query's response is discarded; only a failure leaves a trace, as a printed stack
            // trace.
            ApiClient.createService().queryAd(adFormat.format)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
