package com.valmelor.global.gamesdk.internal.ui.login

import com.valmelor.global.gamesdk.proguard.model.UserProfile

// 登录成功
internal data class LoginSuccessEvent(
    val userProfile: UserProfile,
    // 是否新用户
    val isNewUser: Boolean = false,
    val registerMethod: String? = null,
    // 是否第三方登录
    val isThirdPartyLogin: Boolean = false,
) {
    /**
     * Equality and hash use only userProfile.userId. Events for the same user id are equal whatever their
     * other fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LoginSuccessEvent

        return userProfile.userId == other.userProfile.userId
    }

    override fun hashCode(): Int {
        return userProfile.userId.hashCode()
    }
}
