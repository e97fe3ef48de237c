/*
 * Immutable account snapshot returned by GameSdk.getUserInfo. It holds the user id, access token,
 * Google and Facebook binding flags and the invited count, and only stores and returns what the
 * constructor receives.
 */
package com.valmelor.global.gamesdk;

public final class UserInfo {

    private final String userId;
    private final String accessToken;
    private final boolean isBoundGoogle;
    private final boolean isBoundFacebook;
    // 该用户邀请来的人数
    private final int invitedCount;

    /**
     * Public and sensitive to argument order: the two booleans sit next to each other, so swapping
     * isBoundGoogle and isBoundFacebook compiles silently.
     */
    public UserInfo(String userId, String accessToken, boolean isBoundGoogle, boolean isBoundFacebook, int invitedCount) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.isBoundGoogle = isBoundGoogle;
        this.isBoundFacebook = isBoundFacebook;
        this.invitedCount = invitedCount;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public int getInvitedCount() {
        return invitedCount;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isBoundFacebook() {
        return isBoundFacebook;
    }

    public boolean isBoundGoogle() {
        return isBoundGoogle;
    }

    /**
     * Renders all five fields in declaration order.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
            "userId='" + userId + '\'' +
            ", accessToken='" + accessToken + '\'' +
            ", isBoundGoogle=" + isBoundGoogle +
            ", isBoundFacebook=" + isBoundFacebook +
            ", invitedCount=" + invitedCount +
            '}';
    }
}
