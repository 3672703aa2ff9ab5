/*
 * Turns recently used apps into an ordered set of intents. For each package from the
 * recent-activity helper, isHarmonyApp tests a flag bit in the package's extended application info
 * to choose which name column to search. activityToIntent then resolves the package to a service
 * id in the system service table and fetches the intents of that service. Intents are collected in
 * app order, and duplicates are dropped after their first occurrence.
 */
package com.huawei.atom.sort;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.android.content.pm.ApplicationInfoEx;
import com.huawei.atom.data.Intent;
import com.huawei.atom.database.SearchIntentDatabaseHelper;
import com.huawei.atom.utils.SearchIntentUtils;
import com.huawei.common.util.Logger;
import com.huawei.decision.AppWrapper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * GenerateIntentsSetByRecentActivity.
 */
@DecisionflowImportable
public class GenerateIntentsSetByRecentActivity {
    private static final String TAG = "GenerateIntentsSetByRecentActivity";

    private static final int DEFAULT_LIST_NUM = 0;

    private static final int ZIDANE_APK_MARK = 1;

    private GenerateIntentsSetByRecentActivity() {
    }

    /**
     * An empty or missing service id yields an empty list, so that app adds no intents.
     */
    private static List<Intent> activityToIntent(String activityNameColumn, String originActivity) {
        String serviceId = SearchIntentDatabaseHelper.queryServiceIdFromServiceTable(activityNameColumn,
                originActivity, "tbl_sys_service", "service_id");
        if (TextUtils.isEmpty(serviceId)) {
            return Collections.emptyList();
        }
        return SearchIntentDatabaseHelper.getIntentByServiceIdUsual(serviceId);
    }

    /**
     * Generate and sort intent by activity.
     *
     * @param topNum topNum
     * @return Intent LinkedHashSet
     */
    @DecisionflowImportable
    public static LinkedHashSet<Intent> generateAndSortIntentsSetByActivity(int topNum) {
        List<String> appList = SearchIntentUtils.getRecentServiceActivity(topNum);
        Logger.info(TAG, "appList %s", appList);
        Set<Intent> recentActive = new LinkedHashSet<>(DEFAULT_LIST_NUM);
        // The app order from getRecentServiceActivity becomes the order of the result.
        for (String appPackage : appList) {
            if (isHarmonyApp(appPackage)) {
                Logger.info(TAG, "current appPackage is harmony app");
                Optional.ofNullable(activityToIntent("ability_name", appPackage)).ifPresent(recentActive::addAll);
            } else {
                Logger.info(TAG, "current appPackage is android app");
                Optional.ofNullable(activityToIntent("activity_name", appPackage)).ifPresent(recentActive::addAll);
            }
        }
        Logger.debug(TAG, "generate intents by recent activity:%s", recentActive);
        // The copy matches the declared LinkedHashSet return type, since the local is typed as
        // Set.
        return new LinkedHashSet<>(recentActive);
    }

    /**
     * Reads the package's hwFlags and tests the bit in ZIDANE_APK_MARK. A package that is not
     * found, a null info or any runtime failure counts as false, so the lookup falls back to the
     * activity_name column.
     */
    private static boolean isHarmonyApp(String packageName) {
        PackageManager pm = AppWrapper.getApplication().getApplicationContext().getPackageManager();
        boolean isHarmonyApp = false;
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo == null) {
                Logger.warn(TAG, "appInfo is null");
                return isHarmonyApp;
            }
            ApplicationInfoEx appInfoEx = new ApplicationInfoEx(appInfo);
            if ((appInfoEx.getHwFlags() & ZIDANE_APK_MARK) == ZIDANE_APK_MARK) {
                isHarmonyApp = true;
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Logger.warn(TAG, "%s name is not found: %s", packageName, e.getMessage());
        }
        return isHarmonyApp;
    }
}
