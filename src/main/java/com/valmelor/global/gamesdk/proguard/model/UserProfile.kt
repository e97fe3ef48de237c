/*
 * Holds the user profile that login requests return. Each SerializedName maps a JSON key to a
 * property for Gson.
 */
package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

data class UserProfile(
    @SerializedName("userid") var userId: String,
    @SerializedName("sessionid") var token: String,
    @SerializedName("username") var username: String,
    @SerializedName("email") var email: String?,
    @SerializedName("password") var password: String?,
    @SerializedName("first_play_game") var newUser: Int,
    @SerializedName("unread_message") var unreadMsgCount: Int,
    @SerializedName("fb_userid") var fbUserId: String?,
    @SerializedName("fb_name") var fbUsername: String?,
    @SerializedName("bind_fb") var fbBindState: Int,
    @SerializedName("messenger_kefu_id") var messengerUid: String?,
    @SerializedName("website") var website: String?,
    @SerializedName("fans") var facebookPageUrl: String?,
    @SerializedName("regdate") var registerTime: Int,
    @SerializedName("bind_list") var thirdPartyBindStatus: ThirdPartyBindStatus,
    @SerializedName("invited_count") var invitedCount: Int
) {
    /**
     * True only when first_play_game is exactly 1; 0, 2 or any other value yields false.
     */
    val isNewUser: Boolean
        get() = newUser == 1
}
