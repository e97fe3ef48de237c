/*
 * Checks EventBroadcaster's analytics reports by reading log lines: level and campaign milestones,
 * the second-day open, and the first-purchase flags kept in Prefs. reported returns the matching
 * lines and clears the log, so each assertion sees only what the step before it logged. Each event
 * appears twice because AppsFlyer and Firebase both log it.
 */
package com.valmelor.global.gamesdk.proguard.analytics

import com.caldaria.kyooglo.AppHost
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.proguard.util.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EventBroadcasterTest {
    private val host = AppHost()
    /**
     * Seconds since the epoch as Int, the unit that registerTime and the stored launch times
     * (×1000) are built from.
     */
    private val now = (System.currentTimeMillis() / 1000).toInt()
    private val day = 24 * 60 * 60

    @After
    fun stop() = host.stop()

    /** The analytics events logged since the last call, by AppsFlyer and Firebase alike. */
    private fun reported(): List<String> = ShadowLog.getLogs().map { it.msg }
        .filter { it.startsWith("Report `af_") || it == "上报次留事件" }
        .also { ShadowLog.clear() }

    private fun levelUp(level: Int, campaignLevel: Int, registerTime: Int) = EventBroadcaster.onLevelAchieved(
        RoleInfo.Build(RoleInfo.Behavior.LEVEL_UP).setLevel(level).setCampaignLevel(campaignLevel).build(),
        registerTime
    )

    @Test
    fun milestonesGoOutOnTheirLevelsAndFirstDayOnesOnlyOnTheRegisterDay() {
        host.start()
        ShadowLog.clear()

        // Registered a day ago, level 5 gives af_lv5 from each reporter, and campaign 12 gives
        // nothing.
        levelUp(5, 12, now - day)
        assertEquals(List(2) { "Report `af_lv5` event." }, reported())
        // Registered today, level 35 and campaign 40 give first-day events, the pair once per
        // reporter.
        levelUp(35, 40, now)
        assertEquals(
            listOf("Report `af_firstDay_lv35` event.", "Report `af_firstday_stg40` event.") +
                listOf("Report `af_firstDay_lv35` event.", "Report `af_firstday_stg40` event."),
            reported()
        )
        // A register time of 0 gives no first-day events, and level 18 with campaign 12 hits no
        // milestone.
        levelUp(18, 12, 0)
        assertEquals(emptyList<String>(), reported())
    }

    @Test
    fun theSecondDayOpenIsReportedOnceOnTheNextDay() {
        host.start {
            // Launch times a day back, in milliseconds, are stored inside start's block, so init
            // sees a first launch on the previous day.
            Prefs.putLong("AF_FIRST_LAUNCH_TIME", (now - day) * 1000L)
            Prefs.putLong("FIREBASE_FIRST_LAUNCH_TIME", (now - day) * 1000L)
        }
        assertEquals(List(2) { "上报次留事件" }, reported())

        // A second init on the same day reports nothing more.
        EventBroadcaster.onInit(RuntimeEnvironment.getApplication())
        assertEquals(emptyList<String>(), reported())
    }

    @Test
    fun firstPurchaseIsFlaggedByThePurchaseThatCountsOnly() {
        host.start()
        // An amount of -1 sets neither flag, while 0 sets both.
        EventBroadcaster.onPurchase(-1, "USD")
        assertFalse(Prefs.getBoolean("REPORTED_FIRST_PURCHASE") || Prefs.getBoolean("FIREBASE_REPORTED_FIRST_PURCHASE"))

        EventBroadcaster.onPurchase(0, "USD")
        assertTrue(Prefs.getBoolean("REPORTED_FIRST_PURCHASE") && Prefs.getBoolean("FIREBASE_REPORTED_FIRST_PURCHASE"))
    }
}
