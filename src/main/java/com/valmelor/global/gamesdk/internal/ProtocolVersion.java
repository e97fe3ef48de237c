/*
 * Supplies the fixed protocol version string through a static getter.
 */
package com.valmelor.global.gamesdk.internal;

public class ProtocolVersion {

    private static final String PROTOCOL_VERSION = "2";

    public static String getVersion() {
        return PROTOCOL_VERSION;
    }
}
