/*
 * Stand-in for the one interface of Xiaomi's GetApps referrer library that AppsFlyer 6.11.0 links
 * against. That optional library can't be had here; nothing else of it is given, so AppsFlyer
 * still finds its client class absent and skips the Xiaomi referrer.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
