/*
 * Stand-in for the Facebook SDK's LoginResult. The real Facebook login can't be had here; the
 * stand-in LoginManager makes this from the login result intent.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
