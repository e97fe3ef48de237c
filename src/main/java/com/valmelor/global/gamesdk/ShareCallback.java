/*
 * Gets one share outcome; notifyResult calls exactly one method, then forgets the callback.
 */
package com.valmelor.global.gamesdk;

public interface ShareCallback {

    void onShareSuccess();

    void onShareFailed();
}
