/*
 * Gson model mapping the JSON fields buoy and buoy_ratio to gravity and percent, both defaulting
 * to 0.
 */
package com.valmelor.global.gamesdk.proguard.config

import com.google.gson.annotations.SerializedName

data class FloaterConfig(
    @SerializedName("buoy") var gravity: Int = 0,
    @SerializedName("buoy_ratio") var percent: Int = 0
)
