package com.caldaria.kyooglo

import android.os.SystemClock
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

/**
 * The start: runs the app under Robolectric and reads lines from standard input until it ends. A
 * line is a Unity call `Func [arg]`, or a touch on the screen in front: `tap <view id name>`,
 * `type <view id name> <text>`, `back`. After each line it prints what Unity received (the Unity
 * stand-in prints each message), any new toast, and the screen in front.
 */
@RunWith(RobolectricTestRunner::class)
class StartSession {

    @Test
    fun run() {
        val host = AppHost(cancelExternal = true).start()
        var toasts = 0
        fun report() {
            UnityPlayer.sentMessages().clear()
            val shown = org.robolectric.shadows.ShadowToast.shownToastCount()
            if (shown > toasts) println("toast: ${host.latestToast()}")
            toasts = shown
            println(host.describe())
        }
        report()
        val realStart = System.nanoTime()
        val simulatedStart = SystemClock.uptimeMillis()
        System.`in`.bufferedReader().lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
            // Simulated time catches up with the time the line took to come, so timers run.
            val lag = (System.nanoTime() - realStart) / 1_000_000 - (SystemClock.uptimeMillis() - simulatedStart)
            if (lag > 0) host.advance(Duration.ofMillis(lag))
            val words = line.split(" ", limit = 3)
            try {
                when (words[0]) {
                    "tap" -> host.tap(words[1])
                    "type" -> host.type(words[1], words.getOrElse(2) { "" })
                    "back" -> host.back()
                    else -> println("=> " + host.call(words[0], *line.split(" ", limit = 2).drop(1).toTypedArray()))
                }
            } catch (e: Exception) {
                println("error: $e")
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
