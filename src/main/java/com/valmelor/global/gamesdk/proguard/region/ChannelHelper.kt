/*
 * Gives the app's channel name from manifest meta-data, read once on first use and kept for the
 * process.
 */
package com.valmelor.global.gamesdk.proguard.region

import com.valmelor.global.gamesdk.proguard.util.MetaDataReader

object ChannelHelper {

    private const val CHANNEL_META_KEY = "GAME_CHANNEL"

    /**
     * Read from the manifest once, as AppCredentials keeps the app id and key: every request
     * carries it.
     */
    private val cachedChannel: String by lazy {
        // AppContextHolder.value must be set, as GameSdkImpl.init does, before the first call.
        MetaDataReader.getStringMeta(AppContextHolder.value, CHANNEL_META_KEY).orEmpty()
    }

    /**
     * The GAME_CHANNEL meta-data of the manifest; empty when it is not set.
     */
    fun getChannel(): String = cachedChannel
}
