/*
 * Reads the Google advertising id; a null id from Play services comes back as an empty string.
 */
package com.valmelor.global.gamesdk.proguard.util

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object AdvertisingIdUtil {

    /**
     * Blocks, so call it off the main thread. Throws when Google Play services can't answer.
     */
    fun getAdvertisingId(context: Context): String =
        AdvertisingIdClient.getAdvertisingIdInfo(context).id.orEmpty()
}
