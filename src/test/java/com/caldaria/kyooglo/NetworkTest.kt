/*
 * Checks how region lookups and activation reports reach the server, driving the app through the
 * AppHost harness. Each test starts the host and makes Unity calls, then compares the messages
 * Unity received and counts server requests from this device. The After hook stops the host so the
 * next test starts again.
 */
package com.caldaria.kyooglo

import android.provider.Settings
import com.unity3d.player.UnityPlayer
import com.valmelor.global.gamesdk.SdkInitializer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    private val host = AppHost()
    /**
     * The server comes from AppHost's companion, not from this host, so its request record is not
     * limited to this test; counts below are therefore narrowed to this device.
     */
    private val server = AppHost.server

    @After
    fun stop() = host.stop()

    /**
     * Counts requests to endpoint whose android_id equals the id that Settings gives the
     * Robolectric app and which pass where; where accepts all by default, so a bare call counts
     * every request from this device.
     */
    private fun requestsOfThisDevice(endpoint: String, where: (Map<String, String>) -> Boolean = { true }): Int {
        val app = RuntimeEnvironment.getApplication()
        val androidId = Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
        return server.requests(endpoint).count { it["android_id"] == androidId && where(it) }
    }

    @Test
    fun regionCodeIsAskedOnceThenAnsweredFromTheCache() {
        host.start()
        host.call("GetRegionCode")
        host.call("GetRegionCode")
        assertEquals(
            List(2) { """{"event":"RegionCode","param0":"US"}""" },
            UnityPlayer.sentMessages()
        )
        // The second call is answered from the cache, so only one getRegion request goes out.
        assertEquals(1, requestsOfThisDevice("Auth/getRegion"))
    }

    @Test
    fun aFailedRegionQueryIsNotCachedSoTheNextCallAsksAgain() {
        host.start()
        // While getRegion is listed as failing, the call answers Other; clearing the list before
        // the second call shows the failure was not cached, so a second request is made.
        server.failing += "Auth/getRegion"
        host.call("GetRegionCode")
        server.failing.clear()
        host.call("GetRegionCode")
        assertEquals(
            listOf("""{"event":"RegionCode","param0":"Other"}""", """{"event":"RegionCode","param0":"US"}"""),
            UnityPlayer.sentMessages()
        )
        assertEquals(2, requestsOfThisDevice("Auth/getRegion"))
    }

    @Test
    fun activationIsReportedOnceAtStart() {
        host.start()
        assertEquals(1, requestsOfThisDevice("Auth/activate"))
        // Only track_v2 requests whose event field is "1" are counted.
        assertEquals(1, requestsOfThisDevice("Auth/track_v2") { it["event"] == "1" })
        // Creating the SDK's initializer provider again and settling must not send a second
        // activate request.
        Robolectric.setupContentProvider(SdkInitializer::class.java, "com.caldaria.kyooglo.gamesdk-initializer")
        host.settle()
        assertEquals(1, requestsOfThisDevice("Auth/activate"))
    }
}
