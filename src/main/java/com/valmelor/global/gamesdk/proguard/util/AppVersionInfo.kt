/*
 * Each call asks PackageManager afresh; nothing is cached.
 */
package com.valmelor.global.gamesdk.proguard.util

import android.content.Context

/**
 * The host app's version, as its manifest gives it.
 */
object AppVersionInfo {

    /**
     * Null when the manifest sets no versionName.
     */
    fun getVersionName(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

    fun getVersionCode(context: Context): Long =
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
}
