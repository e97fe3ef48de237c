package com.valmelor.global.gamesdk.proguard.ad

import android.app.Activity

internal interface AdController {

    fun configure(adConfig: AdConfig)

    fun load()

    /**
     * Takes the Activity the ad is shown in.
     */
    fun show(activity: Activity)

    fun close()

    fun isReady(): Boolean
}
