/*
 * Holds a token with its expiry time and reports whether that time has passed.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * AuthTokenInfo Class
 *
 */
public class AuthTokenInfo {
    private static final String TAG = "AuthTokenInfo";

    private long mExpiredTime;

    private String mToken;

    public long getExpiredTime() {
        return mExpiredTime;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * Compares System.currentTimeMillis() strictly with mExpiredTime, so the expiry must be in
     * epoch milliseconds, and an unset expiry of 0 reads as expired.
     */
    public boolean isTokenExpired() {
        long holdTime = System.currentTimeMillis();
        HiAILog.i(TAG, "check token,current time:" + holdTime + "expireTime:" + mExpiredTime);
        return holdTime > mExpiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.mExpiredTime = expiredTime;
    }

    public void setToken(String token) {
        this.mToken = token;
    }
}
