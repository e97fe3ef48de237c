/*
 * Compile-time constants: a debug switch fixed off and a base URL.
 */
package com.valmelor.global.gamesdk.proguard.region

object AppConfig {

    const val DEBUG = false

    const val BASE_URL: String = "https://api.gamesdk.example/"
}
