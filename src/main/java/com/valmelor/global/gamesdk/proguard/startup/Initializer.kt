/*
 * Startup component contract: a suspending setup and the classes to initialize first.
 */
package com.valmelor.global.gamesdk.proguard.startup

import android.content.Context

interface Initializer {

    suspend fun initialize(context: Context)

    fun dependencies(): List<Class<out Initializer>>
}
