package com.valmelor.global.gamesdk.internal

import android.content.Context
import com.valmelor.global.gamesdk.proguard.provider.ValueProvider

object ContextHolder : ValueProvider<Context> {
    private var context: Context? = null
    override fun setContext(provide: Context) {
        context = provide
    }

    /**
     * Throws IllegalStateException until setContext runs; each later setContext replaces the
     * stored context.
     */
    override fun getContext(): Context = context ?: throw IllegalStateException("sContext not set.")
}
