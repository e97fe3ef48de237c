/*
 * Parses one username from server JSON through the username key.
 */
package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

data class MissedAccount(
    @SerializedName("username")
    var username: String
)
