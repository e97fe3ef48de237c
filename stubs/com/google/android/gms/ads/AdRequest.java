/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest. The real SDK needs Google's ad servers,
 * which can't be had here; the stand-in request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
