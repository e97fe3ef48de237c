/*
 * Maps the server's good_id to productId and trade_sn to orderId.
 */
package com.valmelor.global.gamesdk.proguard.model

import com.google.gson.annotations.SerializedName

data class Order(
    @SerializedName("good_id")
    var productId: String,

    @SerializedName("trade_sn")
    var orderId: String
)
