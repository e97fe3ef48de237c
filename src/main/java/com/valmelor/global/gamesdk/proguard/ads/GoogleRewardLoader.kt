/*
 * Wraps a Google Mobile Ads rewarded ad behind AdController. configure saves the unit id and
 * loads. A successful load stores the ad and attaches the shared full-screen callback, and show
 * plays the ad when the rewarded flag allows. That flag is the whole readiness state: it is set on
 * load and cleared once the ad shows or fails to show. A failed load is retried with the saved id
 * before onLoadFailed is reported.
 */
package com.valmelor.global.gamesdk.proguard.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.valmelor.global.gamesdk.proguard.ad.AdController
import com.valmelor.global.gamesdk.proguard.ad.AdLoaderCallback
import com.valmelor.global.gamesdk.proguard.ad.Platform
import com.valmelor.global.gamesdk.proguard.ad.RemoteAdConfig

class GoogleRewardLoader(
    private val context: Context,
    private val listener: AdLoaderCallback
) : AdController {

    companion object {
        private const val MAX_RETRY = 2
        private const val LOG_TAG = "GoogleAdLoader"
    }

    private var rewardedAd: RewardedAd? = null

    private var retryCount: Int = 0

    /**
     * Despite its name, this flag marks a loaded ad that has not been shown yet, and isReady
     * returns it directly.
     */
    private var rewarded = false

    private var adUnitId: String? = null

    private val callback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Log.d(LOG_TAG, "onAdDismissedFullScreenContent: ")
            listener.onClosed()
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            Log.d(LOG_TAG, "onAdFailedToShowFullScreenContent: ")
            // Once the flag is cleared, show ignores this ad, so only a new successful load can
            // make the loader ready again.
            rewarded = false
        }

        override fun onAdImpression() {
            Log.d(LOG_TAG, "onAdImpression: ")
        }

        override fun onAdShowedFullScreenContent() {
            Log.d(LOG_TAG, "onAdShowedFullScreenContent: ")
            // The flag is cleared as soon as the ad appears, so a second show call cannot replay
            // the same ad.
            rewarded = false
            listener.onShown()
        }
    }

    private fun loadAd(adUnitId: String) {
        val request = AdRequest.Builder().build()
        RewardedAd.load(context, adUnitId, request, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                Log.d(LOG_TAG, "onAdLoaded: 广告加载成功")
                retryCount = 0
                rewarded = true
                rewardedAd = ad
                // The callback has to be attached before show, or dismiss and show events would
                // not reach the listener.
                ad.fullScreenContentCallback = callback
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Log.e(LOG_TAG, "onAdFailedToLoad: 广告加载失败. ${error.message}")

                // The qualifier reads the class field rather than the shadowing parameter, so a
                // retry uses the id from the latest configure. With MAX_RETRY at 2, at most three
                // attempts run before GOOGLE is reported.
                if (retryCount < MAX_RETRY && this@GoogleRewardLoader.adUnitId != null) {
                    retryCount++
                    loadAd(this@GoogleRewardLoader.adUnitId!!)
                } else {
                    // 超过重试次数，重置计数
                    retryCount = 0
                    listener.onLoadFailed(Platform.GOOGLE)
                }
            }
        })


    }

    override fun initialize() {
        MobileAds.initialize(context)
    }

    override fun show(activity: Activity) {
        val rewardedAd = rewardedAd
        if (rewarded && rewardedAd != null) {
            // This lambda runs only when the user earns the reward, and it fires completion and
            // then reward.
            rewardedAd.show(activity) {
                Log.d(LOG_TAG, "showRewardVideoAd: 获得奖励")
                listener.onRewardedVideoCompleted()
                listener.onRewarded()
            }
        }
    }

    override fun configure(adConfig: RemoteAdConfig) {
        // A null unit id returns early, so the previous id is kept and nothing loads.
        adUnitId = adConfig.googleAdUnitId ?: return
        loadAd(adUnitId!!)
    }

    override fun destroy() {
    }

    override fun isReady(): Boolean {
        return rewarded
    }
}
