/*
 * Enumerates ad formats with their string identifiers; only rewarded exists.
 */
package com.valmelor.global.gamesdk.proguard.ad

enum class AdFormat(val format: String) {
    REWARDED("rewardVideo");
}
