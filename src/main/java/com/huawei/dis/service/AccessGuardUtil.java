/*
 * Decides whether a binder caller may use the service. allowAccess looks up every package behind
 * the calling uid. It grants access at the first package that is in the DisBizWhiteName list and
 * is either a system app or holds the given permission. A missing context or PackageManager, no
 * matching package, or a lookup exception denies access. One instance is shared through the holder
 * class.
 */
package com.huawei.dis.service;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.common.util.Logger;
import com.huawei.dis.upload.DisBizWhiteName;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * AccessGuardUtil
 *
 */
public class AccessGuardUtil {
    private static final String TAG = "AccessGuardUtil";

    /**
     * Internal codes, compared only inside allowAccess and never returned to callers.
     */
    private static final int NOT_SYSTEM_APP = 1;

    private static final int SYSTEM_APP = 2;

    private AccessGuardUtil() {
    }

    private int getAppType(PackageInfo packageInfo) {
        if (isSystemApp(packageInfo)) {
            return SYSTEM_APP;
        }
        return NOT_SYSTEM_APP;
    }

    /**
     * 获取实例
     *
     * @return 对象实例
     */
    public static AccessGuardUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean hasPermission(PackageManager packageManager, String packageName, String permission) {
        // checkPermission takes the permission first and the package second.
        return PackageManager.PERMISSION_GRANTED == packageManager.checkPermission(permission, packageName);
    }

    private boolean isSystemApp(PackageInfo packageInfo) {
        // 0 means the app is not system app
        int flag = 0;
        // Tests the FLAG_SYSTEM bit alone; other set bits do not matter.
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != flag) {
            // non-zero means the app is system app
            return true;
        }
        return false;
    }

    /**
     * 判断调用方是否允许访问
     *
     * @param context    上下文
     * @param callingUid uid
     * @param permission 权限
     * @return 允许返回true, 不允许返回false
     */
    public boolean allowAccess(Context context, int callingUid, String permission) {
        Logger.debug(TAG, "CallingUid is %d.", callingUid);
        if (context == null) {
            Logger.warn(TAG, "allowAccess context is null");
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        String[] packageList = packageManager.getPackagesForUid(callingUid);
        // A uid with no packages is denied.
        if (packageList == null || packageList.length <= 0) {
            return false;
        }
        List<String> listPackage = Arrays.asList(packageList);
        try {
            for (String packageName : listPackage) {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                // Examples: a listed system app passes without the permission; an unlisted app
                // holding the permission is skipped; a listed non-system app passes only if it
                // holds the permission.
                if ((getAppType(packageInfo) != SYSTEM_APP && !hasPermission(packageManager, packageName, permission))
                    || !DisBizWhiteName.getInstance().containsPackage(packageName)) {
                    continue;
                }
                Logger.info(TAG, "%s isSignatureOfSystem and in DisBizAllowName", packageName);
                return true;
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException exception) {
            Logger.error(TAG, String.format(Locale.ENGLISH,
                "allowAccess NameNotFoundException, callingUid=%d",
                callingUid));
            // The label logged is this app's own, from context.getApplicationInfo(), not the
            // caller's.
            Logger.debug(TAG, "%s not system app or not signature of system ",
                packageManager.getApplicationLabel(context.getApplicationInfo()));
        }
        return false;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class InstanceHolder {

        private static final AccessGuardUtil INSTANCE = new AccessGuardUtil();
    }
}
