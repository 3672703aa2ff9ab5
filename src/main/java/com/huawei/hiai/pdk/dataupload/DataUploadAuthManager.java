/*
 * Supplies an access token for data upload, reusing a cached token until it nears expiry or until
 * the device ID, AK or SK differ from the last successful fetch. A fresh token comes from
 * UnifiedAccessManager after the request is tagged with a service name, a device category and
 * either a caller-given URL or a GRS key chosen by product type. The cached token and the last
 * credentials live in a process-wide singleton; clearAuthData resets both, so the next call
 * fetches again.
 */
package com.huawei.hiai.pdk.dataupload;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.unifiedaccess.AuthInfo;
import com.huawei.hiai.pdk.unifiedaccess.AuthTokenInfo;
import com.huawei.hiai.pdk.unifiedaccess.UnifiedAccessManager;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.hiai.pdk.utils.ProductTypeUtil;

/**
 * Get upload data token manager
 */
public class DataUploadAuthManager {
    private static final String TAG = "DataUploadAuthManager";

    private static final String AUTH_RECEIVER = "AS";
    /**
     * Key under which a caller-supplied URL is registered with UnifiedAccessManager.
     */
    private static final String DEFAULT_ACCESS_GRS_SERVICE_KEY = "DEFAULT_ROOT";
    private static final String ACCESS_GRS_SERVICE_KEY = "ROOT";
    private static final String ACCESS_GRS_SERVICE_KEY_MASTER_TV = "ROOTMASTERTV";

    // 提前10分钟停用令牌
    private static final int EXPIRED_TIME_MILLISECOND_THRESHOLD = 10 * 60 * 1000;

    /**
     * Token and adjusted expiry from the last successful fetch; starts empty.
     */
    private AuthTokenInfo mCachedAuthTokenInfo = new AuthTokenInfo();

    /**
     * Credentials that produced the cached token, compared on each call.
     */
    private AuthInfo mLastAuthInfo = new AuthInfo();

    private static final class InstanceHolder {
        private static final DataUploadAuthManager INSTANCE = new DataUploadAuthManager();
    }

    /**
     * Get DataUploadAuthManager instance
     *
     * @return the instance of DataUploadAuthManager
     */
    public static DataUploadAuthManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DataUploadAuthManager() {
        // Initialization behavior
    }

    /**
     * Clear auth data
     */
    public void clearAuthData() {
        HiAILog.i(TAG, "clearAuthData");
        // Nulling the stored credentials makes the next getAccessToken see changed credentials and
        // fetch anew.
        mCachedAuthTokenInfo.setExpiredTime(0);
        mCachedAuthTokenInfo.setToken(null);
        mLastAuthInfo.setDeviceId(null);
        mLastAuthInfo.setAk(null);
        mLastAuthInfo.setSk(null);
    }

    /**
     * Get the token to determine whether a new token is needed
     *
     * @param context context
     * @param authInfo input authInfo
     * @param accessUrl access url
     * @return token
     */
    public String getAccessToken(Context context, AuthInfo authInfo, String accessUrl) {
        // Missing device ID, AK or SK returns an empty string instead of throwing, the same value
        // every failure path below returns.
        if (authInfo == null || TextUtils.isEmpty(authInfo.getDeviceId())
                || TextUtils.isEmpty(authInfo.getAk())
                || TextUtils.isEmpty(authInfo.getSk())) {
            HiAILog.e(TAG, "authInfo input parameter invalid");
            return "";
        }
        // isAuthInfoChanged calls equals on the incoming fields, which the check above guarantees
        // are non-empty, so it cannot hit null.
        if (mCachedAuthTokenInfo.isTokenExpired() || isAuthInfoChanged(authInfo)) {
            return getAccessTokenByUnifiedAccess(context, authInfo, accessUrl);
        }

        HiAILog.i(TAG, "getAccessToken by cache");
        return mCachedAuthTokenInfo.getToken();
    }

    private String getAccessTokenByUnifiedAccess(Context context, AuthInfo authInfo, String accessUrl) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return "";
        }

        // Mutates the caller's AuthInfo: service name, device category and possibly the GRS key
        // are set on it.
        authInfo.setServiceName(AUTH_RECEIVER);
        authInfo.setDeviceCategory(ProductTypeUtil.getProductType());
        UnifiedAccessManager unifiedAccessManager = new UnifiedAccessManager(context);
        setAccessUrl(unifiedAccessManager, authInfo, accessUrl);

        // Synchronous fetch; on failure the previous cached token and credentials stay as they
        // were.
        AuthTokenInfo authTokenInfo = unifiedAccessManager.getPkiAccessTokenSync(authInfo).orElse(null);
        if (authTokenInfo == null) {
            HiAILog.e(TAG, "failed to get auth token");
            return "";
        }

        // Credentials are stored only after a token arrives.
        mLastAuthInfo.setDeviceId(authInfo.getDeviceId());
        mLastAuthInfo.setAk(authInfo.getAk());
        mLastAuthInfo.setSk(authInfo.getSk());
        // store token and expired time in mCachedAuthTokenInfo
        String accessToken = authTokenInfo.getToken();
        mCachedAuthTokenInfo.setToken(accessToken);
        // Expiry is moved 10 minutes earlier so the cached token counts as expired early; e.g. an
        // expiry of T becomes T - 600000 ms.
        long expiredTimeMillisecond =
                authTokenInfo.getExpiredTime() - EXPIRED_TIME_MILLISECOND_THRESHOLD;
        mCachedAuthTokenInfo.setExpiredTime(expiredTimeMillisecond);
        return accessToken;
    }

    private void setAccessUrl(UnifiedAccessManager unifiedAccessManager, AuthInfo authInfo,
                              String accessUrl) {
        // 如果参数accessUrl不为空，则表示上层会传参数，优先使用
        boolean isParamAccessUrlNotEmpty = !TextUtils.isEmpty(accessUrl);
        // A caller-given URL wins and is registered under DEFAULT_ROOT.
        if (isParamAccessUrlNotEmpty) {
            unifiedAccessManager.setAccessUrl(DEFAULT_ACCESS_GRS_SERVICE_KEY, accessUrl);
            authInfo.setGrsServiceKey(DEFAULT_ACCESS_GRS_SERVICE_KEY);
            return;
        }

        String grsKey = ACCESS_GRS_SERVICE_KEY;
        // check if {@ACCESS_GRS_SERVICE_KEY} or {@ACCESS_GRS_SERVICE_KEY_MASTER_TV} valid
        if (ProductTypeUtil.isHomeVision()) {
            grsKey = ACCESS_GRS_SERVICE_KEY_MASTER_TV;
        }
        // The key is set only when GRS resolves a URL for it; otherwise AuthInfo keeps whatever
        // key it already had.
        if (unifiedAccessManager.grsAccessUrl(grsKey).isPresent()) {
            authInfo.setGrsServiceKey(grsKey);
        }
    }

    private boolean isAuthInfoChanged(AuthInfo authInfo) {
        return !(authInfo.getDeviceId().equals(mLastAuthInfo.getDeviceId())
                && authInfo.getAk().equals(mLastAuthInfo.getAk())
                && authInfo.getSk().equals(mLastAuthInfo.getSk()));
    }
}
