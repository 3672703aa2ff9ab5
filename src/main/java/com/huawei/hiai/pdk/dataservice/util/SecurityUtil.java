package com.huawei.hiai.pdk.dataservice.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import com.huawei.hiai.pdk.utils.HiAILog;

/**
 * Verifies that a {@link android.net.Uri} is served by the HiAI content provider.
 */
public class SecurityUtil {
    private static final String TAG = "SecurityUtil";

    /**
     * Judge whether Uri is valid
     * @param uri uri
     * @param context context
     * @return boolean value
     * <p>If result is true, then the uri is valid
     * else the uri is invalid</p>
     */
    public static boolean isUriValid(Uri uri, Context context) {
        if (context == null || uri == null) {
            return false;
        }

        // The authority is resolved through the package manager, so a URI naming a provider that
        // is not installed fails here.
        String authority = uri.getAuthority();
        ProviderInfo providerInfo = context.getPackageManager().resolveContentProvider(authority, 0);
        if (providerInfo == null) {
            HiAILog.e(TAG, "no provider");
            return false;
        }

        ApplicationInfo applicationInfo = providerInfo.applicationInfo;
        if (applicationInfo == null) {
            HiAILog.e(TAG, "no application info");
            return false;
        }

        String packageName = applicationInfo.packageName;
        // Only a provider owned by the "com.huawei.hiai" package passes; any other owner of the
        // same authority is rejected.
        if (!"com.huawei.hiai".equals(packageName)) {
            HiAILog.e(TAG, "package name error");
            return false;
        }

        return true;
    }
}
