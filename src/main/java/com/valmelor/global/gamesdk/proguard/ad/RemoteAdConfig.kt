/*
 * Rewarded-ad config that Gson reads from the server, where the adwords_id field holds the
 * Platform code.
 */
package com.valmelor.global.gamesdk.proguard.ad

import com.google.gson.annotations.SerializedName

data class RemoteAdConfig(
    @SerializedName("adwords_id")
    var platform : Int,
    @SerializedName("googleAdUnitId")
    var googleAdUnitId: String?,
    @SerializedName("facebookAdUnitId")
    var facebookAdUnitId: String?
    )
