/*
 * Parses the server's ifbind flag, and only the value 1 counts as bound.
 */
package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

data class FacebookBindStatus(
    @SerializedName("ifbind")
    var status: Int = 0
) {
    fun isBound(): Boolean {
        return status == 1
    }
}
