/*
 * Builds AdLoaderManager with the server's ad config set to a chosen platform and checks which
 * loader shows each rewarded ad. The loader is read from the log tag of the impression and
 * full-screen callbacks. adConfig lives on the shared server, so stop restores the default after
 * each test.
 */
package com.valmelor.global.gamesdk.proguard.ad

import com.caldaria.kyooglo.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdLoaderManagerTest {
    private val host = AppHost()
    private val server = AppHost.server
    private val defaultConfig = server.adConfig

    @After
    fun stop() {
        server.adConfig = defaultConfig
        host.stop()
    }

    /** Which loaders showed an ad, in order. */
    private fun shown(): List<String> = ShadowLog.getLogs()
        .filter { it.msg == "onLoggingImpression: " || it.msg == "onAdShowedFullScreenContent: " }
        .map { it.tag }

    /**
     * Sets adwords_id to the platform, then preloads and schedules the config refresh; advancing
     * two seconds lets the scheduled work and loads run before any ad is shown.
     */
    private fun manager(platform: Int): AdLoaderManager {
        server.adConfig = defaultConfig + ("adwords_id" to platform)
        return AdLoaderManager(RuntimeEnvironment.getApplication()).apply {
            preload()
            scheduleConfigRefresh()
            host.advance(Duration.ofSeconds(2))
        }
    }

    @Test
    fun theConfiguredPlatformShowsFirstThenTheOtherOne() {
        host.start()
        ShadowLog.clear()
        val rewards = mutableListOf<String>()
        // Platform 1 makes the Facebook loader show first; the second show is served by the Google
        // loader, and both fire their reward.
        val manager = manager(1)
        manager.showRewardedAd(host.main) { rewards.add("reward") }
        manager.showRewardedAd(host.main) { rewards.add("reward") }
        host.settle()

        assertEquals(listOf("FacebookAdLoader", "GoogleAdLoader"), shown())
        assertEquals(2, rewards.size)
    }

    @Test
    fun anUnknownPlatformFallsToGoogle() {
        host.start()
        ShadowLog.clear()
        // 7 is not a known platform, so only the Google loader shows.
        manager(7).showRewardedAd(host.main) {}
        host.settle()

        assertEquals(listOf("GoogleAdLoader"), shown())
    }
}
