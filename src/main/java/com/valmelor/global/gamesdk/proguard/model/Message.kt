/*
 * Maps one server message, renaming desc to summary, message to content and createtime to
 * timestamp, and isRead treats only readState 1 as read.
 */
package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

data class Message(
    @SerializedName("id")
    var id: String,

    @SerializedName("title")
    var title: String,

    @SerializedName("desc")
    var summary: String,

    @SerializedName("message")
    var content: String,

    @SerializedName("createtime")
    var timestamp: Int,

    @SerializedName("isread")
    var readState: Int
) {
    fun isRead(): Boolean {
        return readState == 1
    }
}
