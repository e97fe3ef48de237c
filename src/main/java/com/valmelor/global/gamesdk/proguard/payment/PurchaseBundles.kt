/*
 * Converts PurchaseParams to and from an Android Bundle so purchase details can be passed between
 * components, with one private key per field. toBundle writes every field under these keys and
 * fromBundle reads the same keys back through the PurchaseParams builder, so the two functions
 * must change together whenever a key or field is added.
 */
package com.valmelor.global.gamesdk.proguard.payment

import android.os.Bundle
import androidx.core.os.bundleOf
import com.valmelor.global.gamesdk.PurchaseParams

private const val EXTRA_SKU_TYPE = "com.valmelor.global.gamesdk.p.SKU_TYPE"
private const val EXTRA_PRODUCT_ID = "com.valmelor.global.gamesdk.p.PRODUCT_ID"
private const val EXTRA_PRODUCT_NAME = "com.valmelor.global.gamesdk.p.PRODUCT_NAME"
private const val EXTRA_ORDER_ID = "com.valmelor.global.gamesdk.p.ORDER_ID"
private const val EXTRA_ROLE_ID = "com.valmelor.global.gamesdk.p.ROLE_ID"
private const val EXTRA_SERVER_ID = "com.valmelor.global.gamesdk.p.SERVER_ID"
private const val EXTRA_SERVER_NAME = "com.valmelor.global.gamesdk.p.SERVER_NAME"
private const val EXTRA_PAY_CALLBACK_URL = "com.valmelor.global.gamesdk.p.PAY_CALLBACK_URL"
private const val EXTRA_PAYLOAD = "com.valmelor.global.gamesdk.p.PAYLOAD"

/**
 * The SKU type is stored as its enum name, a plain string, so fromBundle has to turn that name
 * back into a type with nameOf; the other fields are put in unchanged.
 */
fun PurchaseParams.toBundle(): Bundle {
    return bundleOf(
        EXTRA_SKU_TYPE to this.skuType.name,
        EXTRA_PRODUCT_ID to this.productId,
        EXTRA_PRODUCT_NAME to this.productName,
        EXTRA_ORDER_ID to this.orderId,
        EXTRA_ROLE_ID to this.roleId,
        EXTRA_SERVER_ID to this.serverId,
        EXTRA_SERVER_NAME to this.serverName,
        EXTRA_PAY_CALLBACK_URL to this.payCallbackUrl,
        EXTRA_PAYLOAD to this.payload,
    )
}

fun Bundle.fromBundle(): PurchaseParams {
    // The product ID is required: a Bundle without it throws a NullPointerException here instead
    // of producing a PurchaseParams.
    val productId = this.getString(EXTRA_PRODUCT_ID)!!
    return PurchaseParams.Build(productId)
        .setSkuType(PurchaseParams.SkuType.nameOf(this.getString(EXTRA_SKU_TYPE)))
        .setProductName(this.getString(EXTRA_PRODUCT_NAME, null))
        .setOrderId(this.getString(EXTRA_ORDER_ID, null))
        .setRoleId(this.getString(EXTRA_ROLE_ID, null))
        .setServerId(this.getString(EXTRA_SERVER_ID, null))
        .setServerName(this.getString(EXTRA_SERVER_NAME, null))
        .setPayCallbackUrl(this.getString(EXTRA_PAY_CALLBACK_URL, null))
        .setPayload(this.getString(EXTRA_PAYLOAD, null))
        .build()
}
