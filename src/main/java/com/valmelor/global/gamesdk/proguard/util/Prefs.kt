/*
 * Wraps one private SharedPreferences file with typed getters and setters. Writes go through
 * apply, so readers in the same process see them at once while the disk write happens in the
 * background. A missing key reads as 0, false, null or an empty string, depending on the getter.
 */
package com.valmelor.global.gamesdk.proguard.util

import android.content.Context
import android.content.SharedPreferences
import com.valmelor.global.gamesdk.proguard.region.AppContextHolder

object Prefs {
    private const val PREFS_NAME = "xk_preferences"

    /**
     * Lazy, so AppContextHolder.value must be set before the first read or write through this
     * object.
     */
    private val prefs: SharedPreferences by lazy {
        AppContextHolder.value.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    fun getInt(key: String): Int {
        return prefs.getInt(key, 0)
    }

    fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getString(key: String): String? {
        // Returns null for a missing key, which DeviceInfo uses to tell that nothing is stored.
        return prefs.getString(key, null)
    }

    fun getLong(key: String): Long {
        return prefs.getLong(key, 0)
    }

    fun getStringOrEmpty(key: String): String {
        // Turns a missing key into "" for callers that cannot handle null.
        return prefs.getString(key, null).orEmpty()
    }

    fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    fun putBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getBooleanOr(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }
}
