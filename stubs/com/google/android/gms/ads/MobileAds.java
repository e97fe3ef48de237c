/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds. The real SDK needs Google's ad servers,
 * which can't be had here; there is nothing to set up.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
