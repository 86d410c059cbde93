/*
 * A stand-in for the Tencent QQ open SDK (com.tencent.*), which can't be had here. It holds only
 * the members SQqSdk calls, and what the other stand-ins share.
 */
package com.tencent.connect.auth;

/**
 * The session of the signed-in QQ user: openid, access token and its expiry.
 */
public class QQToken {
    private String mOpenId;
    private String mAccessToken;
    private long mExpireMillis;

    public QQToken(String appId) {
    }

    public String getOpenId() {
        return mOpenId;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * expiresIn is in seconds from now, as a decimal string.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException e) {
            // an unreadable expiry leaves the session expired
        }
        mExpireMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public boolean isSessionValid() {
        return mOpenId != null && !mOpenId.isEmpty()
                && mAccessToken != null && !mAccessToken.isEmpty()
                && System.currentTimeMillis() < mExpireMillis;
    }
}
