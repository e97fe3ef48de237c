/*
 * Stand-in for the Facebook SDK's GraphResponse. The Graph API servers can't be had here; the
 * stand-in request never fails, so its response never carries an error.
 */
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }

    public FacebookRequestError getError() {
        return null;
    }
}
