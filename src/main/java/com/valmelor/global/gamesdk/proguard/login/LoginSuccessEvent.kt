/*
 * Describes a finished login or registration; events with the same userId are equal even if
 * isNewUser, registerMethod or isThirdPartyLogin differ.
 */
package com.valmelor.global.gamesdk.proguard.login

import com.valmelor.global.gamesdk.proguard.model.UserProfile

/**
 * 登录或注册成功的事件
 */
data class LoginSuccessEvent(
    val userProfile: UserProfile,
    val isNewUser: Boolean = false,
    val registerMethod: String? = null,
    val isThirdPartyLogin: Boolean = false
) {

    // Two events are equal when they refer to the same user
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Checking javaClass makes an instance of a subclass unequal to this one.
        if (javaClass != other?.javaClass) return false

        other as LoginSuccessEvent

        if (userProfile.userId != other.userProfile.userId) return false

        return true
    }

    override fun hashCode(): Int {
        return userProfile.userId.hashCode()
    }
}
