/*
 * Events a rewarded ad loader reports, implemented by AdLoaderManager's shared listener.
 */
package com.valmelor.global.gamesdk.proguard.ad

interface AdLoaderCallback {
    fun onClicked()
    fun onLoadFailed(platform: Platform)
    fun onRewarded()
    fun onClosed()
    fun onShown()
    fun onRewardedVideoCompleted()
}
