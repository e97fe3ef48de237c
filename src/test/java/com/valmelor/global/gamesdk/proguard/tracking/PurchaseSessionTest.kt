/*
 * Checks the JSON written by PurchaseSession.toJson. The cp order id and sku type are at the top,
 * with no orderId key when none was set. The actions array holds each action's id, description,
 * timestamp, status and message. Action id 2 gets its own description, and success maps to status
 * 0 with message success. Id 9 gets a fallback description and keeps the given status -1.
 */
package com.valmelor.global.gamesdk.proguard.tracking

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseSessionTest {

    @Test
    fun jsonCarriesTheOrderAndEachActionWithItsDescription() {
        val session = PurchaseSession().apply {
            setCpOrderId("cp-1")
            setSkuType(2)
            addAction(PurchaseSession.PurchaseAction(2, PurchaseSession.PurchaseAction.ActionResult.success, 100))
            addAction(PurchaseSession.PurchaseAction(9, PurchaseSession.PurchaseAction.ActionResult(-1, "no"), 101))
        }

        val json = JSONObject(session.toJson()!!)

        assertEquals("cp-1" to 2, json.getString("cpOrderId") to json.getInt("skuType"))
        assertFalse(json.has("orderId"))
        val actions = json.getJSONArray("actions")
        assertEquals(
            """{"actionId":2,"actionDesc":"Acme下单","timestamp":100,"status":0,"message":"success"}""",
            actions.getJSONObject(0).toString()
        )
        assertEquals("未知" to -1, actions.getJSONObject(1).let { it.getString("actionDesc") to it.getInt("status") })
    }
}
