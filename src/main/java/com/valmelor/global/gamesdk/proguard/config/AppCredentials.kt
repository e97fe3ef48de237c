/*
 * Reads the app ID and app key from manifest metadata through MetaDataReader and keeps them in
 * process-wide fields, so only the first successful read of each value touches the metadata. A
 * missing value throws IllegalStateException on every call until it is found.
 */
package com.valmelor.global.gamesdk.proguard.config

import android.content.Context
import com.valmelor.global.gamesdk.proguard.util.MetaDataReader

/**
 * 应用凭据
 */
object AppCredentials {

    private const val APP_ID_KEY = "XK_APP_ID"
    private const val APP_KEY_KEY = "XK_APP_KEY"

    /**
     * Zero means not yet read, and only a positive ID is stored.
     */
    private var cachedAppId: Int = 0
    private var cachedAppKey: String? = null

    /**
     * 获取 App ID
     */
    fun getAppId(context: Context): String {
        if (cachedAppId > 0) {
            return cachedAppId.toString()
        }
        val appId = MetaDataReader.getIntMeta(context, APP_ID_KEY)
        if (appId > 0) {
            cachedAppId = appId
            return appId.toString()
        }
        throw IllegalStateException("未在 AndroidManifest.xml 文件中配置 $APP_ID_KEY 参数")
    }

    /**
     * 获取 App Key
     */
    fun getAppKey(context: Context): String {
        // An empty key is returned by the lines below but never counts as cached, so each call
        // reads metadata again.
        if (!cachedAppKey.isNullOrEmpty()) {
            return cachedAppKey!!
        }
        val appKey = MetaDataReader.getStringMeta(context, APP_KEY_KEY)
        if (appKey != null) {
            cachedAppKey = appKey
            return appKey
        }
        throw IllegalStateException("未在 AndroidManifest.xml 文件中配置 $APP_KEY_KEY 参数")
    }
}
