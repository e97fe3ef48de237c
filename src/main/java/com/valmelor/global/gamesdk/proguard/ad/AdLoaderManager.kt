/*
 * Runs rewarded ads through a Google adapter and a Facebook adapter that share one callback
 * listener. Nothing can be shown until scheduleConfigRefresh has fetched a config and passed it to
 * each adapter. showRewardedAd then uses the configured platform, or the other one when that one
 * is not ready. The listener sends clicks, shows and completed videos to the reporter and rewards
 * to the caller, and each close starts another config refresh.
 */
package com.valmelor.global.gamesdk.proguard.ad

import android.app.Activity
import android.content.Context
import android.util.Log
import com.valmelor.global.gamesdk.OnRewardListener
import com.valmelor.global.gamesdk.proguard.ads.FacebookRewardLoader
import com.valmelor.global.gamesdk.proguard.ads.GoogleRewardLoader
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.toResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AdLoaderManager(
    context: Context,
) {
    companion object {
        private const val TAG = "AdLoaderManager"
    }

    /**
     * Null until a fetch succeeds, and set back to null by any failed fetch, which stops
     * showRewardedAd again.
     */
    private var config: RemoteAdConfig? = null
    private val reporter = AdReporter()
    private var rewardListener: OnRewardListener? = null

    private val platformListener = object : AdLoaderCallback {

        override fun onClicked() {
            reporter.reportClick(platform = activePlatformId, adFormat = AdFormat.REWARDED)
        }

        override fun onLoadFailed(platform: Platform) {
            Log.e(TAG, "$platform load ad failed.")
        }

        override fun onRewarded() {
            rewardListener?.onReward()
        }

        override fun onClosed() {
            scheduleConfigRefresh()
        }

        override fun onShown() {
            reporter.reportShow(platform = activePlatformId, adFormat = AdFormat.REWARDED)
        }

        override fun onRewardedVideoCompleted() {
            reporter.reportReward(platform = activePlatformId)
        }
    }

    /**
     * Returns the configured adapter if it is ready, otherwise the other adapter without checking
     * it: code 1 that is not ready gives Google, and an unknown code maps to NONE, has no adapter,
     * and also gives Google.
     */
    private fun selectPlatform(platform: Int): AdController? {
        val selected : Platform = Platform.fromValue(platform)
        val controller : AdController? = platformAdapters[selected]
        return when {
            (controller?.isReady() == true) -> controller
            else -> platformAdapters[when (selected) {
                Platform.GOOGLE -> Platform.FACEBOOK
                else -> Platform.GOOGLE
            }]
        }
    }

    /* Platform from the remote config, Google when no config is loaded. */
    private val activePlatformId: Int
        get() = config?.platform ?: Platform.GOOGLE.value

    private suspend fun fetchRemoteConfig(): RemoteAdConfig? {
        // A Failure result and any thrown exception both yield null.
        return try {
            val response = ApiClient.createService().queryAdvert(adFormat = AdFormat.REWARDED.format)
            val result = response.toResult()
            when (result) {
                is ApiResult.Success -> result.data
                is ApiResult.Failure -> null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun preload() {
        platformAdapters.forEach { (_, adapter) ->
            adapter.initialize()
        }
    }

    /**
     * Show the rewarded ad. [OnRewardListener.onReward] is called when the platform grants the reward.
     * Nothing is shown while no remote config has been loaded.
     */
    fun showRewardedAd(activity: Activity, listener: OnRewardListener) {
        val currentConfig = config ?: return
        val adController = selectPlatform(currentConfig.platform)
        if (adController != null) {
            // Replaced on every show that finds an adapter, so onRewarded reaches only the latest
            // caller.
            rewardListener = listener
            adController.show(activity)
            reporter.queryAd(adFormat = AdFormat.REWARDED)
        }
    }

    /**
     * Must stay above the init block: property initializers and init blocks run in textual order,
     * so the map has to exist before init fills it.
     */
    private val platformAdapters = HashMap<Platform, AdController>(2)

    init {
        platformAdapters[Platform.GOOGLE] = GoogleRewardLoader(context, platformListener)
        platformAdapters[Platform.FACEBOOK] = FacebookRewardLoader(context, platformListener)
    }

    fun isAnyReady(): Boolean {
        var isReadyFlag = false
        // Asks every adapter without stopping early, and is true if at least one is ready.
        platformAdapters.forEach { (_, adapter) -> if (adapter.isReady()) isReadyFlag = true }
        return isReadyFlag
    }

    fun release() {
        // Cleared first so that a reward arriving after release reaches no caller.
        rewardListener = null
        platformAdapters.forEach { (_, adapter) -> adapter.destroy() }
    }

    /*
     * Fetch the ad config from the server and pass it to every platform adapter.
     */
    fun scheduleConfigRefresh() = GlobalScope.launch(Dispatchers.Main) {
        // Skips the fetch when any adapter is already ready, so the config stays as it is.
        if (isAnyReady()) {
            /* Have ads been preloaded? */
            return@launch
        }
        delay(1000)

        // Overwrites the previous config even with null, and adapters are configured only when a
        // config arrives.
        config = fetchRemoteConfig()
        config?.let { config ->
            for ( (_, adapter) in platformAdapters) {
                adapter.configure(config)
            }
        }
    }
}
