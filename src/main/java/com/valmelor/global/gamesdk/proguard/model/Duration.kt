package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

/**
 * Reads the server's "interval" key into the property named dutation.
 */
data class Duration(
    @SerializedName("interval")
    var dutation: Int
)
