/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError. The real SDK needs Google's ad servers,
 * which can't be had here; the stand-in load always fills, so it makes none itself.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
