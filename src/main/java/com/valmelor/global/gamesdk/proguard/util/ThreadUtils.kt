/*
 * Reports whether the caller runs on the main Looper's thread.
 */
@file:JvmName("ThreadUtil")

package com.valmelor.global.gamesdk.proguard.util

import android.os.Looper

fun isMainThread(): Boolean {
    return Looper.getMainLooper().thread == Thread.currentThread()
}
