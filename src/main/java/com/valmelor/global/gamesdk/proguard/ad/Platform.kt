/*
 * Maps the integer platform codes from the ad config to ad networks, and unknown codes become
 * NONE.
 */
package com.valmelor.global.gamesdk.proguard.ad

enum class Platform(val value: Int) {
    NONE(-1),
    FACEBOOK(1),
    GOOGLE(2);
    companion object {
        fun fromValue(value: Int): Platform = when (value) {
            1 -> Platform.FACEBOOK
            2 -> Platform.GOOGLE
            else -> Platform.NONE
        }
    }
}
