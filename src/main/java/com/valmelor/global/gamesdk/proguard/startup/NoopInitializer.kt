/*
 * A component with an empty setup and no dependencies, listed last in AppInitializer's run.
 */
package com.valmelor.global.gamesdk.proguard.startup

import android.content.Context

/**
 * 什么也不做。
 */
class NoopInitializer: Initializer {

    override suspend fun initialize(context: Context) {
    }

    override fun dependencies(): List<Class<out Initializer>> = emptyList()
}
