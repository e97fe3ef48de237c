/*
 * Converts PurchaseParams to and from a Bundle so it can be stored in one and rebuilt later.
 * toBundle writes every field, nulls included, under the fixed keys below; toPurchaseParams reads
 * them back through the same keys and rebuilds the object with Build, so both sides must use
 * identical key strings.
 */
package com.valmelor.global.gamesdk.internal.ui.payment

import android.os.Bundle
import androidx.core.os.bundleOf
import com.valmelor.global.gamesdk.PurchaseParams

/**
 * These keys are shared by toBundle and toPurchaseParams. Renaming one breaks the round trip for
 * bundles already in flight.
 */
private const val KEY_SKU_TYPE = "com.valmelor.global.gamesdk.p.SKU_TYPE"
/**
 * The only key toPurchaseParams requires: a bundle lacking it, or holding null under it, throws a
 * NullPointerException at the !!.
 */
private const val KEY_PRODUCT_ID = "com.valmelor.global.gamesdk.p.PRODUCT_ID"
/**
 * For the optional keys, getString with a null default gives null both when the key is absent and
 * when toBundle stored a null.
 */
private const val KEY_PRODUCT_NAME = "com.valmelor.global.gamesdk.p.PRODUCT_NAME"
private const val KEY_ORDER_ID = "com.valmelor.global.gamesdk.p.ORDER_ID"
private const val KEY_ROLE_ID = "com.valmelor.global.gamesdk.p.ROLE_ID"
private const val KEY_SERVER_ID = "com.valmelor.global.gamesdk.p.SERVER_ID"
private const val KEY_SERVER_NAME = "com.valmelor.global.gamesdk.p.SERVER_NAME"
private const val KEY_PAY_CALLBACK_URL = "com.valmelor.global.gamesdk.p.PAY_CALLBACK_URL"
private const val KEY_PAYLOAD = "com.valmelor.global.gamesdk.p.PAYLOAD"

/**
 * The SKU type is stored as its name string and restored through nameOf.
 */
internal fun PurchaseParams.toBundle() =
    bundleOf(
        KEY_SKU_TYPE to skuType.name,
        KEY_PRODUCT_ID to productId,
        KEY_PRODUCT_NAME to productName,
        KEY_ORDER_ID to orderId,
        KEY_ROLE_ID to roleId,
        KEY_SERVER_ID to serverId,
        KEY_SERVER_NAME to serverName,
        KEY_PAY_CALLBACK_URL to payCallbackUrl,
        KEY_PAYLOAD to payload
    )

/**
 * Product id is mandatory, and a missing value throws. Absent optional fields come back as null.
 */
internal fun Bundle.toPurchaseParams() =
    PurchaseParams.Build(getString(KEY_PRODUCT_ID)!!)
        .setSkuType(PurchaseParams.SkuType.nameOf(getString(KEY_SKU_TYPE)))
        .setProductName(getString(KEY_PRODUCT_NAME, null))
        .setOrderId(getString(KEY_ORDER_ID, null))
        .setRoleId(getString(KEY_ROLE_ID, null))
        .setServerId(getString(KEY_SERVER_ID, null))
        .setServerName(getString(KEY_SERVER_NAME, null))
        .setPayCallbackUrl(getString(KEY_PAY_CALLBACK_URL, null))
        .setPayload(getString(KEY_PAYLOAD, null))
        .build()
