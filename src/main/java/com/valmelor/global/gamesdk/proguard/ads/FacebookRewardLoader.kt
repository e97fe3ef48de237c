/*
 * Wraps an Audience Network rewarded video behind AdController. configure saves the unit id and
 * starts a load. SDK events arrive on one shared listener and are forwarded to the
 * AdLoaderCallback. show plays the ad only while isReady holds. A failed load is retried with the
 * saved id before onLoadFailed is reported.
 */
package com.valmelor.global.gamesdk.proguard.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AudienceNetworkAds
import com.facebook.ads.RewardedVideoAd
import com.facebook.ads.RewardedVideoAdListener
import com.valmelor.global.gamesdk.proguard.ad.AdController
import com.valmelor.global.gamesdk.proguard.ad.AdLoaderCallback
import com.valmelor.global.gamesdk.proguard.ad.Platform
import com.valmelor.global.gamesdk.proguard.ad.RemoteAdConfig

class FacebookRewardLoader(
    private val context: Context,
    private val listener: AdLoaderCallback
) : AdController {

    companion object {
        /**
         * The retries follow the first failure, so at most three load attempts run before
         * onLoadFailed.
         */
        private const val MAX_RETRY = 2
        private const val LOG_TAG = "FacebookAdLoader"
    }

    private var rewardedAd: RewardedVideoAd? = null

    private var retryCount: Int = 0

    private var adUnitId: String? = null

    private val adListener = object : RewardedVideoAdListener {

        override fun onAdClicked(ad: Ad?) {
            Log.d(LOG_TAG, "onAdClicked: ")
            listener.onClicked()
        }

        override fun onAdLoaded(ad: Ad?) {
            Log.d(LOG_TAG, "Facebook ad load success.")
            // Clearing the counter here gives the next failed load a fresh retry budget.
            retryCount = 0
        }

        override fun onError(ad: Ad?, error: AdError?) {
            Log.e(LOG_TAG, "Facebook ad load failed, errorCode=${error?.errorCode} , errorMsg=${error?.errorMessage}")

            // 加载失败时的重试逻辑
            if (retryCount < MAX_RETRY && adUnitId != null) {
                // Trace: failures seen at counts 0 and 1 each reload the ad. The third failure
                // sees 2, resets the count to 0 and reports FACEBOOK.
                retryCount++
                loadAd(adUnitId!!)
            }
            else {
                // 超过重试次数，重置计数
                retryCount = 0
                listener.onLoadFailed(Platform.FACEBOOK)
            }
        }

        override fun onLoggingImpression(ad: Ad?) {
            Log.d(LOG_TAG, "onLoggingImpression: ")
            listener.onShown()
        }

        override fun onRewardedVideoClosed() {
            Log.d(LOG_TAG, "onRewardedVideoClosed: ")
            listener.onClosed()
        }

        override fun onRewardedVideoCompleted() {
            Log.d(LOG_TAG, "onRewardedVideoCompleted: ")
            listener.onRewardedVideoCompleted()
            // Completion counts as the reward, so both callbacks fire, with completion first.
            listener.onRewarded()
        }

    }

    private fun loadAd(adUnitId: String) {
        // The previous ad object is destroyed before a new one takes its place, so this field
        // holds one ad at a time.
        rewardedAd?.destroy()
        val ad = RewardedVideoAd(context, adUnitId)
        val loadAdConfig = ad.buildLoadAdConfig()
            .withFailOnCacheFailureEnabled(true) //If set to true, rewarded video ad will fail when cached resources fail to download.
            .withAdListener(adListener)
            .build()
        @Suppress("Deprecation")
        ad.loadAd(loadAdConfig)
        // The ad is stored once its load has started, but isReady stays false until the SDK marks
        // it loaded.
        rewardedAd = ad
    }

    override fun initialize() {
        AudienceNetworkAds
            .buildInitSettings(context)
            .initialize()
    }

    override fun show(activity: Activity) {
        // When the ad is not ready, show does nothing and no callback fires.
        if (isReady()) {
            rewardedAd?.show()
        }
    }

    override fun configure(adConfig: RemoteAdConfig) {
        // A null unit id returns before the assignment, so any earlier id is kept and no load
        // starts.
        adUnitId = adConfig.facebookAdUnitId ?: return
        loadAd(adUnitId!!)
    }

    override fun destroy() {
        rewardedAd?.destroy()
        rewardedAd = null
    }

    override fun isReady(): Boolean {
        val ad = rewardedAd
        // An ad that loaded but was later invalidated by the SDK counts as not ready.
        return ad != null && ad.isAdLoaded && !ad.isAdInvalidated

    }

}
