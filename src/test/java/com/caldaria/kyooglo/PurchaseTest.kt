/*
 * Runs the Unity Charge and SubscribeCharge calls end to end against PlayStoreStandIn and the
 * recording server. It checks what the registered EventReceiver hears, which orders and verify
 * steps the server took, and the action log uploaded for each order. startLoggedIn must run before
 * pay, because it starts the host, logs in and registers the receiver that fills results. Order
 * ids get the nano clock appended because the server's records are shared across tests and are
 * read with single, which throws on duplicates.
 */
package com.caldaria.kyooglo

import com.android.billingclient.api.PlayStoreStandIn
import com.android.billingclient.api.Purchase
import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.UserInfo
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private val host = AppHost()
    private val server = AppHost.server
    private val results = mutableListOf<String>()

    /**
     * Only purchase outcomes are recorded, as text in results; the login, logout and exit
     * callbacks do nothing.
     */
    private val receiver = object : EventReceiver {
        override fun onLoginSucceed(userInfo: UserInfo) {}
        override fun onLoginFailed() {}
        override fun onLogout() {}
        override fun onPurchaseFailed(message: String) {
            results.add("failed: $message")
        }

        override fun onPurchaseSucceed() {
            results.add("succeeded")
        }

        override fun onExitGame() {}
    }

    @After
    fun stop() = host.stop()

    private fun startLoggedIn() {
        host.start()
        host.call("Login")
        GameSdk.registerEventReceiver(receiver)
    }

    /**
     * The whole order goes as one JSON argument; product name, role, server id and server name are
     * fixed, so tests vary only the product and order id.
     */
    private fun pay(func: String, productId: String, orderId: String) =
        host.call(func, """{"ProductId":"$productId","OrderId":"$orderId","ProductName":"Pack","RoleId":"r1","ServerId":"7","ServerName":"Seven"}""")

    /** The purchase log uploaded for the order: each action's id to its status. */
    private fun purchaseLog(orderId: String): List<Pair<Int, Int>> {
        // Picks the one uploaded log whose cpOrderId matches; single throws if there are none or
        // several, and a request without a log field throws on the !!.
        val log = server.requests("Index/addGoogleOrderLog").map { JSONObject(it["log"]!!) }
            .single { it.optString("cpOrderId") == orderId }
        val actions = log.getJSONArray("actions")
        // Each action becomes (actionId, status): a cancelled charge gives [(1,0), (2,0), (3,-1)].
        return (0 until actions.length()).map { actions.getJSONObject(it).let { a -> a.getInt("actionId") to a.getInt("status") } }
    }

    private fun unique(name: String) = name + System.nanoTime()

    @Test
    fun unpaidChargeEndsWithTheCancelAndAFinishedScreen() {
        startLoggedIn()
        val orderId = unique("cp")
        pay("Charge", "diamond_60", orderId)

        // PlayStoreStandIn is not set to pay here, so the flow ends in the cancel failure and the
        // third action is logged with status -1.
        assertEquals(listOf("failed: User pressed back or canceled a dialog."), results)
        assertTrue(host.front is MainActivity)
        val order = server.orders.single { it.fields["order_id"] == orderId }
        assertEquals("diamond_60" to "Seven", order.fields["good_id"] to order.fields["servername"])
        assertEquals(listOf(1 to 0, 2 to 0, 3 to -1), purchaseLog(orderId))
    }

    @Test
    fun paidInAppChargeMakesUpAnOwnedPurchaseThenVerifiesConsumesAndDelivers() {
        startLoggedIn()
        PlayStoreStandIn.setPaying(true)
        PlayStoreStandIn.setProduct("diamond_60", 4_990_000, "USD")
        // An owned purchase of the same product exists before paying; it is expected to be
        // notified to the server with its token and consumed, leaving nothing owned.
        val owned = PlayStoreStandIn.addOwnedPurchase("diamond_60")
        val orderId = unique("cp")
        pay("Charge", "diamond_60", orderId)

        assertEquals(listOf("succeeded"), results)
        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty())
        assertTrue(server.requests("Respond/google_notify").any { it["purchaseToken"] == owned.purchaseToken })
        val order = server.orders.single { it.fields["order_id"] == orderId }
        // The in-app order passes the subscription verify step first, then the in-app one.
        assertEquals(listOf("Respond/google_verify_sub", "Respond/google_verify"), order.steps)
        assertEquals(listOf(1 to 0, 2 to 0, 3 to 0, 4 to 0, 5 to 0, 6 to 0), purchaseLog(orderId))
        // The price is set as 4,990,000 millionths of a unit, and the reported amount is 4, so the
        // fraction is dropped.
        assertTrue(ShadowLog.getLogs().any { it.msg == "Report `Purchased` event. amount=4 , currencyCode=USD" })
    }

    @Test
    fun paidSubscriptionIsVerifiedAndNotConsumed() {
        startLoggedIn()
        PlayStoreStandIn.setPaying(true)
        val orderId = unique("cp")
        pay("SubscribeCharge", "month_card", orderId)

        assertEquals(listOf("succeeded"), results)
        // A subscription stays owned rather than consumed, goes through a single oneStoreV2 step
        // and logs four actions.
        assertEquals(1, PlayStoreStandIn.ownedPurchases().size)
        assertEquals(listOf("Respond/oneStoreV2"), server.orders.single { it.fields["order_id"] == orderId }.steps)
        assertEquals(listOf(1 to 0, 2 to 0, 3 to 0, 4 to 0), purchaseLog(orderId))
    }

    @Test
    fun ownedPurchasesAreMadeUpAtStart() {
        lateinit var owned: Purchase
        // The purchase is added in the block given to start, so it is in place when startup looks
        // for owned purchases, which it then consumes and notifies.
        host.start { owned = PlayStoreStandIn.addOwnedPurchase("diamond_60") }

        assertTrue(PlayStoreStandIn.ownedPurchases().isEmpty())
        assertTrue(server.requests("Respond/google_notify").any { it["purchaseToken"] == owned.purchaseToken })
    }
}
