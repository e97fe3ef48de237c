/*
 * Exposes the SDK's numeric version code and dotted version name through static getters; both
 * values are compile-time constants.
 */
package com.valmelor.global.gamesdk;

@SuppressWarnings("All")
public final class SdkBuild {

    private static final int VERSION_CODE = 2010;
    private static final String VERSION_NAME = "2.0.10";
    private static final String RELEASE_DATE = "2021-4-21";

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }
}
