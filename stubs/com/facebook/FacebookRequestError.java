/*
 * Stand-in for the Facebook SDK's FacebookRequestError. The Graph API servers can't be had here;
 * the stand-in GraphRequest never fails, so none is ever made.
 */
package com.facebook;

public final class FacebookRequestError {
    /**
     * Has none of the real class's getters.
     */
    private FacebookRequestError() {
    }
}
