/*
 * Receives the Firebase messaging token; requestFirebaseMessageToken calls it only when the fetch
 * succeeds.
 */
package com.valmelor.global.gamesdk;

public interface FirebaseMessageTokenListener {

    void onToken(String token);
}
