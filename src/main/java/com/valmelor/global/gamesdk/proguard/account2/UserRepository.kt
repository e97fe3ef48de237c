/*
 * Contract for persisting a user profile and loading it back through failure and success
 * callbacks.
 */
package com.valmelor.global.gamesdk.proguard.account2

import com.valmelor.global.gamesdk.proguard.model.UserProfile

interface UserRepository {
    fun saveProfile(userProfile: UserProfile)
    fun loadProfile(failed: () -> Unit, success: (UserProfile) -> Unit)
}
