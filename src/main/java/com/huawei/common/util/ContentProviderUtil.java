/*
 * Decides whether a content uri may be called by resolving its authority to the installed provider
 * and checking who owns it. The app's own provider passes at once; any other provider's
 * application must carry the system flag. Any missing piece, from a null uri to an authority that
 * resolves to nothing, gives false.
 */
package com.huawei.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Checks a content provider before the app calls it, so that no app that took a provider's
 * authority gets the app's data or gives it false data.
 */
public class ContentProviderUtil {
    private static final String TAG = "ContentProviderUtil";

    private ContentProviderUtil() {
    }

    /**
     * Whether the provider of a uri belongs to this app or to a system app.
     *
     * @param context context
     * @param uri content uri
     * @return true if the provider is installed and may be trusted
     */
    public static boolean isFromLegalProvider(Context context, Uri uri) {
        if (context == null || uri == null || TextUtils.isEmpty(uri.getAuthority())) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // Flags 0 ask only for the basic ProviderInfo; null means no installed provider holds this
        // authority.
        ProviderInfo providerInfo = packageManager.resolveContentProvider(uri.getAuthority(), 0);
        if (providerInfo == null) {
            Logger.warn(TAG, "no provider for %s", uri.getAuthority());
            return false;
        }
        if (context.getPackageName().equals(providerInfo.packageName)) {
            return true;
        }
        ApplicationInfo appInfo = providerInfo.applicationInfo;
        // FLAG_SYSTEM is set for apps in the system image, updated ones included; a missing
        // applicationInfo counts as not system.
        boolean isSystem = appInfo != null && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        if (!isSystem) {
            Logger.warn(TAG, "provider %s is no system app's", uri.getAuthority());
        }
        return isSystem;
    }
}
