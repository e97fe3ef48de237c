/*
 * Holds process-wide values in one synchronized map keyed by string, with typed getters and
 * setters for the GAID and the user profile over fixed keys. Entries stay until they are removed
 * or the process ends.
 */
package com.valmelor.global.gamesdk.proguard.cache

import android.util.Log
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import java.util.Collections
import java.util.HashMap

/**
 * 内存中的应用缓存
 */
object AppCache {
    private const val TAG = "AppCache"

    private const val KEY_GAID = "GAID"
    private const val KEY_USER_PROFILE = "USER_PROFILE"

    private val cache = Collections.synchronizedMap<String, Any>(HashMap())

    /**
     * The cast is unchecked, so a stored value of another type fails only where the caller uses it
     * as T.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = cache[key] as T?

    fun put(key: String, value: Any) {
        cache[key] = value
    }

    fun getGaid(): String? = get(KEY_GAID)

    fun setGaid(gaid: String) = put(KEY_GAID, gaid)

    fun getUserProfile(): UserProfile? = get(KEY_USER_PROFILE)

    fun setUserProfile(userProfile: UserProfile) {
        put(KEY_USER_PROFILE, userProfile)
    }

    fun getCachedUserProfile(): UserProfile? = get(KEY_USER_PROFILE)

    fun clearUserProfile() {
        Log.d(TAG, "clearUserCache: ")
        cache.remove(KEY_USER_PROFILE)
    }
}
