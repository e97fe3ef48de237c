/*
 * Declares what an ad implementation offers: configuration, initialization, a readiness check,
 * showing in an Activity and teardown.
 */
package com.valmelor.global.gamesdk.proguard.ad

import android.app.Activity

interface AdController {

    fun configure(adConfig: RemoteAdConfig)

    fun destroy()

    fun show(activity: Activity)

    fun initialize()

    fun isReady(): Boolean
}
