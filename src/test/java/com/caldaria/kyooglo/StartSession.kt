/*
 * Wraps the interactive session in a JUnit test so Robolectric sets up the app; main runs that
 * test through JUnitCore and exits with its result. run keeps counters of what it has already
 * printed, so each report shows only new server records and toasts. Each input line is routed by
 * whether an outside screen is in front.
 */
package com.caldaria.kyooglo

import android.app.Activity
import android.os.SystemClock
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/**
 * The start: runs the app under Robolectric and reads lines from standard input until it ends. A
 * line is a Unity call `Func [arg]`, or a touch on the screen in front: `tap <view id name>`,
 * `type <view id name> <text>`, `back`. A screen outside the app (sign-in, share, a link) stays in
 * front until `ok [id] [name] [email]` answers it as its user would, or `cancel` / `back`. After each
 * line it prints what Unity received (the Unity stand-in prints each message), the requests the
 * server stand-in took, any new toast, and the screen in front; it ends when the app's last screen
 * closes.
 */
@RunWith(RobolectricTestRunner::class)
class StartSession {

    @Test
    fun run() {
        val host = AppHost().start()
        // Counts already reported; report compares against them to print only what is new, then
        // moves them forward.
        var toasts = 0
        var requests = 0
        fun report() {
            // Unity's player prints each message as it is sent, so the list is only cleared here.
            UnityPlayer.sentMessages().clear()
            // The server is locked while its records are read, so the slice printed and the size
            // stored agree.
            synchronized(AppHost.server) {
                AppHost.server.records.drop(requests).forEach { record ->
                    println("server: ${record.endpoint} " + record.fields.entries.joinToString(" ") { "${it.key}=${it.value}" })
                }
                requests = AppHost.server.records.size
            }
            val shown = org.robolectric.shadows.ShadowToast.shownToastCount()
            // Only the latest toast is printed, even if several appeared since the last report.
            if (shown > toasts) println("toast: ${host.latestToast()}")
            toasts = shown
            val outside = host.external.firstOrNull()?.intent
            // With an outside screen in front, its action and data are printed instead of the
            // host's description; trim removes the trailing space when there is no data.
            println(if (outside == null) host.describe() else "screen: outside ${outside.action} ${outside.dataString.orEmpty()}".trim())
        }
        report()
        val realStart = System.nanoTime()
        val simulatedStart = SystemClock.uptimeMillis()
        for (line in System.`in`.bufferedReader().lineSequence().map { it.trim() }.filter { it.isNotEmpty() }) {
            // Simulated time catches up with the time the line took to come, so timers run.
            val lag = (System.nanoTime() - realStart) / 1_000_000 - (SystemClock.uptimeMillis() - simulatedStart)
            // If 1,500 ms of real time passed while the simulated clock moved 200 ms, the clock
            // advances 1,300 ms; a lag of zero or less advances nothing.
            if (lag > 0) host.advance(Duration.ofMillis(lag))
            // limit = 3 keeps typed text whole: "type name hello world" gives name and "hello
            // world".
            val words = line.split(" ", limit = 3)
            val outside = host.external.firstOrNull()?.intent?.action
            try {
                when {
                    outside != null -> when (words[0]) {
                        "ok" -> {
                            // Missing words become null: "ok 42" gives id 42 with no name or
                            // email.
                            val (id, name, email) = line.split(" ").drop(1).let { account -> List(3) { account.getOrNull(it) } }
                            // Google and Facebook sign-in screens get a result intent built from
                            // the account; any other outside screen is answered with none.
                            host.answer(Activity.RESULT_OK, when {
                                outside.startsWith("com.google.android.gms.auth") -> GoogleSignIn.resultIntent(id, name, email)
                                outside.startsWith("com.facebook.login") -> LoginManager.resultIntent(id, name, email)
                                else -> null
                            })
                        }
                        "cancel", "back" -> host.answer(Activity.RESULT_CANCELED, null)
                        else -> println("error: a screen outside the app is in front: ok or cancel")
                    }
                    words[0] == "tap" -> host.tap(words[1])
                    words[0] == "type" -> host.type(words[1], words.getOrElse(2) { "" })
                    words[0] == "back" -> host.back()
                    else -> println("=> " + host.call(words[0], *line.split(" ", limit = 2).drop(1).toTypedArray()))
                }
            } catch (e: Exception) {
                // A failing line is printed and the loop goes on to the next one.
                println("error: $e")
            }
            // The closed check comes before report, so nothing more is printed once the app's last
            // screen is gone.
            if (host.closed) {
                println("The app closed.")
                break
            }
            report()
        }
        host.stop()
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore().run(StartSession::class.java)
            result.failures.forEach { println(it.trace) }
            // The analytics libraries and Robolectric leave non-daemon threads behind.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
