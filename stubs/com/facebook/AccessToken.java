/*
 * Stand-in for the Facebook SDK's AccessToken. The real Facebook SDK and its servers can't be had
 * here, so the token holds the user it was signed in as, and the stand-in Graph "me" request
 * answers from it.
 */
package com.facebook;

public final class AccessToken {
    private final String userId;
    private final String name;
    private final String email;

    /**
     * Unlike the real token, which carries no name or email.
     */
    public AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }
}
