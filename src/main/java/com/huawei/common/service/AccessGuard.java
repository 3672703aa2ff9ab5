/*
 * Decides whether a Binder caller may use the service. Access is granted when a package under the
 * caller's uid is a preinstalled system app or has been granted
 * com.huawei.decision.permission.ACCESS_PERMISSION. It is a singleton built by a nested holder
 * class on the first call to instance().
 */
package com.huawei.common.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.common.util.Logger;

import java.util.Arrays;
import java.util.List;

public class AccessGuard {
    // 签名认证
    private static final String SIGNATURE_OF_SYSTEM =
            "com.huawei.decision.permission.ACCESS_PERMISSION";

    private static final String TAG = "AccessGuard";

    public static final int USER_APP = 1;

    public static final int SYSTEM_REF_APP = 2;

    private AccessGuard() {
    }

    public static AccessGuard instance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        private static final AccessGuard INSTANCE = new AccessGuard();
    }

    /**
     * A null PackageInfo is treated as a user app, which allowAccess never accepts on its own.
     */
    private int checkAppType(PackageInfo packageInfo) {
        if (packageInfo == null) {
            return USER_APP;
        }

        return isSystemApp(packageInfo) ? SYSTEM_REF_APP : USER_APP;
    }

    /**
     * Checks the grant per package name with PackageManager.checkPermission.
     */
    private boolean isSignatureOfSystem(PackageManager packageManager, String packageName) {
        // 判断调用方是否持有访问权限
        return packageManager.checkPermission(SIGNATURE_OF_SYSTEM, packageName)
                == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isSystemApp(PackageInfo packageInfo) {
        // 是否是预装在系统中的应用
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Returns true at the first qualifying package. A NameNotFoundException for any package ends
     * the loop, so the result is false even if a later package would qualify.
     */
    public boolean allowAccess(Context context, int uid) {
        if (context == null) {
            Logger.warn(TAG, "allowAccess context is null");
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        String[] packages = packageManager.getPackagesForUid(uid);
        // A uid can be shared by several packages; no packages at all means access is denied.
        if (packages == null || packages.length <= 0) {
            Logger.warn(TAG, "failed to get target package");
            return false;
        }
        List<String> packageList = Arrays.asList(packages);

        try {
            for (String p : packageList) {
                PackageInfo packageInfo = packageManager.getPackageInfo(p, 0);
                if (checkAppType(packageInfo) == SYSTEM_REF_APP || isSignatureOfSystem(packageManager, p)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(TAG, "allowAccess NameNotFoundException of allowAccess");
        }
        Logger.debug(TAG, "not system app and not signature of system");
        return false;
    }
}
