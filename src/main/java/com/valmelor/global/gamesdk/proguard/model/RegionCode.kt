/*
 * Maps area_id and region from the server, and getDefault returns one shared fallback with id "1"
 * and value "Other".
 */
package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

data class RegionCode(
    @SerializedName("area_id")
    var id: String,

    @SerializedName("region")
    var value: String
) {
    companion object {
        private val DEFAULT = RegionCode(
            id = "1",
            value = "Other"
        )

        fun getDefault(): RegionCode = DEFAULT
    }
}
