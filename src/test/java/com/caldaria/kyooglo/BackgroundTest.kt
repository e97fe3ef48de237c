/*
 * Tests play-time reporting, server notices that open a dialog, crash logs and install
 * attribution. Each test starts a fresh app through AppHost and checks the requests recorded by
 * the shared server, or the screen in front. Simulated time is moved with advance, so the
 * per-minute timer fires without real waiting. Because the server outlives each test, reports are
 * filtered by the user id of the current login.
 */
package com.caldaria.kyooglo

import android.widget.Button
import android.widget.TextView
import com.unity3d.player.UnityPlayer
import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.GameSdk
import com.valmelor.global.gamesdk.SdkInitializer
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.internal.ui.AccountNotifyActivity
import com.valmelor.global.gamesdk.internal.ui.l.LoginActivity
import com.valmelor.global.gamesdk.proguard.analytics.AppsFlyerListener
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.region.EventDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private val host = AppHost()
    private val server = AppHost.server

    @After
    fun stop() = host.stop()

    /**
     * With no saved token, Login signs in a guest, and the returned id is that guest's.
     */
    private fun loggedIn(): String {
        host.start()
        host.call("Login")
        return AppCache.getUserProfile()!!.userId
    }

    /**
     * Keeps only this user's health reports, as whole seconds; !! fails if a report has no
     * duration field.
     */
    private fun playTimeReports(userId: String) =
        server.requests("Health/health").filter { it["userid"] == userId }.map { it["duration"]!!.toInt() }

    /**
     * count minutes of simulated time, for example minutes(2) moves the clock by 120 s.
     */
    private fun minutes(count: Long) = host.advance(Duration.ofSeconds(60 * count))

    /** Stands in for the game's receiver, whose exit would end the process. */
    private fun exits(): MutableList<String> {
        val exits = mutableListOf<String>()
        // The app's own receiver is dropped first, so the only receiver of onExitGame is the
        // recording one.
        EventDispatcher.clearReceivers()
        GameSdk.registerEventReceiver(object : EventReceiver {
            override fun onLoginSucceed(userInfo: UserInfo) {}
            override fun onLoginFailed() {}
            override fun onLogout() {}
            override fun onPurchaseFailed(message: String) {}
            override fun onPurchaseSucceed() {}
            override fun onExitGame() {
                exits.add("exit")
            }
        })
        return exits
    }

    @Test
    fun playTimeIsReportedEachMinuteAndAtOnceOnGoingToTheBackground() {
        val userId = loggedIn()
        minutes(1)
        minutes(1)
        // Each full minute gives one report of 60 s.
        assertEquals(listOf(60, 60), playTimeReports(userId))

        host.advance(Duration.ofSeconds(10))
        // Backgrounding reports the partial span at once. It is about 10 s, plus the simulated
        // time each settle adds, hence the range 10..12.
        host.background()
        host.advance(Duration.ofSeconds(1))
        assertEquals(3, playTimeReports(userId).size)
        assertTrue(playTimeReports(userId).last() in 10..12)

        // While in the background, two minutes pass with no new report.
        minutes(2)
        assertEquals(3, playTimeReports(userId).size)
        host.foreground()
        minutes(1)
        // After the return to the foreground, the next full minute reports 60 again; the first
        // entry shows the earlier reports are unchanged.
        assertEquals(listOf(60, 60), playTimeReports(userId).let { listOf(it[0], it.last()) })
    }

    @Test
    fun timeUnderFiveSecondsIsNotReportedAndReportsComeOnTheMinute() {
        val userId = loggedIn()
        // A 2 s span is below the five-second floor, so going to the background reports nothing.
        host.advance(Duration.ofSeconds(2))
        host.background()
        host.advance(Duration.ofSeconds(1))
        assertEquals(emptyList<Int>(), playTimeReports(userId))

        host.foreground()
        // The timer restarts on return to the foreground, so 59 s give nothing yet and one more
        // second gives the first report.
        host.advance(Duration.ofSeconds(59))
        assertEquals(emptyList<Int>(), playTimeReports(userId))
        host.advance(Duration.ofSeconds(1))
        assertEquals(1, playTimeReports(userId).size)
    }

    @Test
    fun aSessionEndedElsewhereOpensTheNoticeThatLogsInAgain() {
        val userId = loggedIn()
        // Changing the session on the server makes the next per-minute report find the session
        // ended elsewhere.
        server.user(userId)!!.sessionId = "another device"
        minutes(1)

        assertTrue(host.front is AccountNotifyActivity)
        assertEquals("Your account has logged in on another device", host.view<TextView>("notify_message").text)
        // The notice ignores back; only its button leaves it.
        host.back()
        assertTrue(host.front is AccountNotifyActivity)
        host.tap("positive")
        assertEquals("""{"event":"SDKLogOut"}""", UnityPlayer.sentMessages().last())
        assertTrue(host.front is LoginActivity)
    }

    @Test
    fun noticeCodesChooseTheButtonAndExitGameReachesTheReceiver() {
        val userId = loggedIn()
        val exits = exits()
        // 2301 and 2302 offer a new login and 2303 only acknowledges. For the first two, exit_game
        // is tapped, and that is what reaches the receiver, so two exits are expected.
        for ((code, button) in listOf(2301 to "Log in again", 2302 to "Log in again", 2303 to "Got it")) {
            server.notice(userId, code, "notice $code")
            minutes(1)
            assertEquals("notice $code", host.view<TextView>("notify_message").text)
            assertEquals(button, host.view<Button>("positive").text)
            host.tap(if (code == 2303) "positive" else "exit_game")
            assertTrue(host.front is MainActivity)
        }
        assertEquals(listOf("exit", "exit"), exits)

        // An unknown code opens no notice and leaves MainActivity in front.
        server.notice(userId, 2999, "unknown")
        minutes(1)
        assertTrue(host.front is MainActivity)
    }

    @Test
    fun crashIsLoggedHandedOnAndUploadedAtTheNextStartThenDeleted() {
        val handed = mutableListOf<Throwable>()
        // This handler is installed before the app starts. The app then sets its own handler,
        // which writes the log and hands the throwable on to this one.
        host.start { Thread.setDefaultUncaughtExceptionHandler { _, e -> handed.add(e) } }
        val crash = IllegalStateException("boom")
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
        assertEquals(listOf<Throwable>(crash), handed)

        val app = RuntimeEnvironment.getApplication()
        val logs = File(app.externalCacheDir, "Crash").listFiles()!!.toList()
        val log = logs.single().readText()
        // Exactly one log exists, and it holds the app version line and the exception.
        assertTrue(log.contains("APP version: 1.13.001 ---- 21") && log.contains("IllegalStateException: boom"))
        // An empty log is added beside it. After the upload, only this file is left.
        File(logs[0].parentFile, "empty.log").createNewFile()

        // Creating the initializer provider again acts as the next start, which uploads the saved
        // log.
        Robolectric.setupContentProvider(SdkInitializer::class.java, "com.caldaria.kyooglo.gamesdk-initializer")
        host.settle()

        assertTrue(server.requests("Auth/crash").any { it["crash_log"] == log })
        assertEquals(listOf("empty.log"), File(app.externalCacheDir, "Crash").list()!!.toList())
    }

    @Test
    fun firstLaunchAttributionWithAnInviterBindsIt() {
        host.start()
        val inviter = server.addUser("inviter" + System.nanoTime(), "pw")
        // A first launch that names an inviter binds the install to that inviter, which raises the
        // inviter's count on the server.
        AppsFlyerListener().onConversionDataSuccess(mapOf("inviter_user_id" to inviter.userId, "is_first_launch" to true))
        host.settle()
        assertEquals(1, inviter.invitedCount)
    }

    @Test
    fun attributionWithoutAFirstLaunchOrAnInviterBindsNothing() {
        host.start()
        val inviter = server.addUser("inviter" + System.nanoTime(), "pw")
        val listener = AppsFlyerListener()
        // Three cases, none of which bind: not a first launch, an empty inviter id, and no inviter
        // key at all. Not even a checkInvite request is sent for this inviter.
        listener.onConversionDataSuccess(mapOf("inviter_user_id" to inviter.userId, "is_first_launch" to false))
        listener.onConversionDataSuccess(mapOf("inviter_user_id" to "", "is_first_launch" to true))
        listener.onConversionDataSuccess(mapOf("is_first_launch" to true))
        host.settle()
        assertEquals(0, inviter.invitedCount)
        assertFalse(server.requests("Index/checkInvite").any { it["inviter_user_id"] == inviter.userId })
    }
}
