/*
 * Receives the code that RegionCodeFetcher resolves when the game calls resolveRegionCode.
 */
package com.valmelor.global.gamesdk;

public interface RegionCodeResultListener {

    void onRegionCodeResolved(String regionCode);
}
