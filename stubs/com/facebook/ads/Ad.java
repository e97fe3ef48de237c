/*
 * Stand-in for the Audience Network SDK's Ad. The real SDK needs Facebook's ad servers, which
 * can't be had here.
 */
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();

    void destroy();
}
