/*
 * Sends messages to Android Log under one fixed tag, with a single constant switch that gates
 * every level.
 */
package com.valmelor.global.gamesdk.proguard.util

import android.util.Log

object Logger {
    private const val enabled = true

    private const val tag = "XK-SDK"

    fun debug(msg: String) {
        if (enabled) {
            Log.d(tag, msg)
        }
    }

    fun info(msg: String) {
        if (enabled) {
            Log.i(tag, msg)
        }
    }

    fun warn(msg: String) {
        if (enabled) {
            Log.w(tag, msg)
        }
    }

    /**
     * The throwable is passed to Log.e only when one is given, so its stack trace appears in the
     * log.
     */
    fun error(msg: String, exception: Throwable? = null) {
        if (enabled) {
            if (exception != null) {
                Log.e(tag, msg, exception)
            } else {
                Log.e(tag, msg)
            }
        }
    }

    /**
     * Same as error with no throwable.
     */
    fun logError(msg: String) {
        error(msg)
    }
}
