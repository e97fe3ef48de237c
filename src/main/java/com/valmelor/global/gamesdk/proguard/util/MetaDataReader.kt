/*
 * Looks up values in the application's manifest meta-data; each call fetches the ApplicationInfo
 * again rather than caching it.
 */
package com.valmelor.global.gamesdk.proguard.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Reads the application's meta-data from the manifest.
 */
object MetaDataReader {

    /**
     * Null when the manifest declares no meta-data at all, which the readers below turn into null
     * or 0.
     */
    private fun metaData(context: Context): Bundle? = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData

    /**
     * The value as text, whatever its type; null when the key is absent.
     */
    fun readMetaData(context: Context, key: String): String? = metaData(context)?.get(key)?.toString()

    /**
     * Same as readMetaData, so a number stored there comes back as text, such as 5 as "5".
     */
    fun getStringMeta(context: Context, key: String): String? = readMetaData(context, key)

    /**
     * 0 when the key is absent or not an integer.
     */
    fun getIntMeta(context: Context, key: String): Int = metaData(context)?.getInt(key) ?: 0
}
