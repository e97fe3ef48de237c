/*
 * Stand-in for the Facebook SDK's CallbackManager. The real Facebook SDK needs the Facebook app or
 * its servers, which can't be had here; this one routes activity results by request code.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
