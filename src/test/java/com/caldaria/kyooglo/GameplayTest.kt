/*
 * Tests the game-side calls that go through MainActivity's dispatcher: role reports, custom
 * analytics events, reward videos and the push token. Results are read from the requests the
 * shared server recorded, from log lines, from messages sent to Unity, and from a listener added
 * to EventBroadcaster's list. A nanoTime account id keeps this test's role reports apart from
 * those of other tests.
 */
package com.caldaria.kyooglo

import com.unity3d.player.UnityPlayer
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.proguard.analytics.EventBroadcaster
import com.valmelor.global.gamesdk.proguard.analytics.GameEventListener
import com.valmelor.global.gamesdk.proguard.analytics.NoOpEventListener
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameplayTest {
    private val host = AppHost()
    private val server = AppHost.server

    @After
    fun stop() = host.stop()

    /**
     * Every report carries the same role. Only campaignLevel and accountId vary.
     */
    private fun role(accountId: String, campaignLevel: Int = 0) =
        """{"roleId":"r9","roleName":"Rin","roleLv":18,"serverId":7,"serverName":"Seven","campaignLevel":$campaignLevel,"accountId":"$accountId"}"""

    private fun roleReports(accountId: String) = server.requests("Index/updateGameRoleV2").filter { it["game_uid"] == accountId }

    /**
     * Counts log lines that match exactly, so repeated reports can be counted.
     */
    private fun logged(message: String) = ShadowLog.getLogs().count { it.msg == message }

    /** Records the events EventBroadcaster hands to its analytics listeners. */
    private fun recordEvents(): MutableList<String> {
        val events = mutableListOf<String>()
        // The broadcaster's listener list is read through reflection. Recorders that earlier tests
        // in this class added are removed first; they are found because anonymous classes declared
        // here carry GameplayTest in their class names. Without that, events would be recorded
        // twice within one process.
        @Suppress("UNCHECKED_CAST")
        val listeners = EventBroadcaster::class.java.getDeclaredField("listeners")
            .apply { isAccessible = true }.get(EventBroadcaster) as MutableList<GameEventListener>
        listeners.removeAll { it is NoOpEventListener && it.javaClass.name.contains("GameplayTest") }
        listeners.add(object : NoOpEventListener() {
            override fun onEvent(eventType: EventType) {
                events.add(eventType.eventName)
            }

            override fun onTutorialCompleted() {
                events.add("tutorial")
            }
        })
        return events
    }

    @Test
    fun roleReportsReachTheServerAndLevelUpSendsTheMilestones() {
        host.start()
        host.call("Login")
        val accountId = "acc" + System.nanoTime()

        host.call("CreateRole", role(accountId))
        host.call("EnterGame", role(accountId))
        host.call("LevelUp", role(accountId))
        host.call("EnterInstanceDungeon", role(accountId, campaignLevel = 12))
        host.call("EnterInstanceDungeon", role(accountId))
        // Text that is not JSON sends no report, so six calls give five reports.
        host.call("LevelUp", "{not json")

        val reports = roleReports(accountId)
        // Each call's dataType: CreateRole gives 4, EnterGame 1, LevelUp 2 and
        // EnterInstanceDungeon 3.
        assertEquals(listOf("4", "1", "2", "3", "3"), reports.map { it["dataType"] })
        assertEquals(listOf("r9", "Rin", "18", "7", "Seven"), reports[0].let {
            listOf(it["roleid"], it["rolename"], it["rolelevel"], it["serverid"], it["servername"])
        })
        // gate_level is the role's campaignLevel, 12 only for the second-to-last call.
        assertEquals(listOf("0", "0", "0", "12", "0"), reports.map { it["gate_level"] })
        assertEquals(2, logged("Report `af_firstDay_lv18` event."))
        assertTrue(AppCache.getUserProfile()!!.isNewUser)
    }

    @Test
    fun customEventsAndTheTutorialReachTheAnalytics() {
        host.start()
        val events = recordEvents()

        // A known name is mapped to its analytics event. An unknown or empty name records nothing.
        host.call("ReportCustomEvent", "TUTORIAL_COMPLETION")
        host.call("ReportCustomEvent", "NO_SUCH_EVENT")
        host.call("ReportCustomEvent", "")
        GameSdk.onTutorialCompleted()

        assertEquals(listOf("af_tutorial_completion", "tutorial"), events)
        assertEquals(1, logged("Report `TutorialCompleted` event."))
    }

    @Test
    fun rewardVideoIsNotReadyUntilTheConfigLoadsThenRewardsAndLoadsTheNextAd() {
        host.start()
        host.call("WatchRewardVideo")
        // The call comes before the advert config has loaded, so the game is told no ad is ready.
        assertEquals(listOf("""{"event":"RewardVideoAdNotReady"}"""), UnityPlayer.sentMessages())

        host.advance(Duration.ofSeconds(2))
        // The shared server keeps requests from earlier tests, so the counts are taken as
        // baselines.
        val configs = server.requests("Advert/getAdvertV2").size
        val shows = server.requests("Advert/show").size
        val views = server.requests("Advert/succ_show").size
        host.call("WatchRewardVideo")
        host.call("WatchRewardVideo")
        assertEquals(List(2) { """{"event":"WatchRewardVideoSuccess"}""" }, UnityPlayer.sentMessages().drop(1))
        // Each successful watch sends one show and one succ_show.
        assertEquals(shows + 2 to views + 2, server.requests("Advert/show").size to server.requests("Advert/succ_show").size)

        host.advance(Duration.ofSeconds(2))
        // After a watch, the next advert config is fetched once.
        assertEquals(configs + 1, server.requests("Advert/getAdvertV2").size)
        host.call("WatchRewardVideo")
        assertEquals("""{"event":"WatchRewardVideoSuccess"}""", UnityPlayer.sentMessages().last())
    }

    @Test
    fun pushTokenReachesTheListener() {
        host.start()
        val tokens = mutableListOf<String>()
        // The token is delivered through the callback once settle has run.
        GameSdk.getFirebaseMessageToken { tokens.add(it) }
        host.settle()
        assertEquals(1, tokens.size)
        assertTrue(tokens[0].isNotEmpty())
    }
}
