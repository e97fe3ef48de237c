/*
 * Round-trips PurchaseParams through toBundle and fromBundle, comparing toString and the sku type,
 * and checking that an unset serverName stays null. An empty Bundle has no product id, and
 * fromBundle throws NullPointerException for it rather than returning.
 */
package com.valmelor.global.gamesdk.proguard.payment

import android.os.Bundle
import com.valmelor.global.gamesdk.PurchaseParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseBundlesTest {

    @Test
    fun paramsSurviveTheBundleAndAMissingProductIdIsRefused() {
        val params = PurchaseParams.Build("month_card")
            .setSkuType(PurchaseParams.SkuType.SUBS)
            .setOrderId("cp-1")
            .setRoleId("r1")
            .setPayload("extra")
            .build()

        val restored = params.toBundle().fromBundle()

        assertEquals(params.toString(), restored.toString())
        assertEquals(PurchaseParams.SkuType.SUBS, restored.skuType)
        assertNull(restored.serverName)
        val missing = runCatching { Bundle().fromBundle() }.exceptionOrNull()
        assertEquals(NullPointerException::class.java, missing?.javaClass)
    }
}
