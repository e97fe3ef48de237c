/*
 * Stand-in for the Audience Network SDK's AdError. The real SDK needs Facebook's ad servers, which
 * can't be had here; the stand-in load always fills, so it makes none itself.
 */
package com.facebook.ads;

public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
