package com.valmelor.global.gamesdk.internal

import android.content.Context
import com.valmelor.global.gamesdk.proguard.util.MutableProvider

object ContextHolder : MutableProvider<Context> {
    private var context: Context? = null

    /**
     * Throws IllegalStateException until a context is set; each later set replaces the stored
     * context.
     */
    override var value: Context
        get() = context ?: throw IllegalStateException("sContext not set.")
        set(provide) {
            context = provide
        }
}
