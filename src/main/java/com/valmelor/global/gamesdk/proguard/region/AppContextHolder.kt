/*
 * Holds one process-wide Android Context behind the provider's value property, which must be
 * assigned before any read.
 */
package com.valmelor.global.gamesdk.proguard.region

import android.content.Context
import com.valmelor.global.gamesdk.proguard.util.MutableProvider

internal object AppContextHolder : MutableProvider<Context> {

    private var appContext: Context? = null

    /**
     * Reading before any assignment throws IllegalStateException, and each assignment replaces the
     * earlier context.
     */
    override var value: Context
        get() = appContext ?: throw IllegalStateException("sContext not set.")
        set(provide) {
            appContext = provide
        }
}
