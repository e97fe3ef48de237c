package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

/**
 * Reads the server's "interval" key into duration.
 */
data class Duration(
    @SerializedName("interval")
    var duration: Int
)
