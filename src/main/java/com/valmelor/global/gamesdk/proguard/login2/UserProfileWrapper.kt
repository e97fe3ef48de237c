/*
 * Pairs a backend user profile with the sign-in platform that produced it.
 */
package com.valmelor.global.gamesdk.proguard.login2

import com.valmelor.global.gamesdk.proguard.model.UserProfile

internal data class UserProfileWrapper(
    val platform: String,
    val userProfile: UserProfile
)
