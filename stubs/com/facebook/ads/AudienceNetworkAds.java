/*
 * Stand-in for the Audience Network SDK's AudienceNetworkAds. The real SDK needs Facebook's ad
 * servers, which can't be had here; there is nothing to set up.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public static final class InitSettingsBuilder {
        private InitSettingsBuilder() {
        }

        public void initialize() {
        }
    }
}
