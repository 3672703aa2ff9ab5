package com.huawei.recommendsystem.utils;

import android.text.TextUtils;

import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Utility class for RecommendDetail objects.
 */
public class RecommendDetailHelper {
    /**
     * List of all service names.
     */
    private static final List<String> allServiceNames = new ArrayList<>();

    /**
     * List of app service names.
     */
    private static final List<String> appServiceNames = new ArrayList<>();

    /**
     * List of fa service names.
     */
    private static final List<String> faServiceNames = new ArrayList<>();

    /**
     * App codes below this threshold are treated as matching each other.
     */
    private static final int idThreshold = 100000;

    static {
        // The app names must be filled before the combined list copies them.
        initAppServiceNames();
        initFaServiceNames();
        allServiceNames.addAll(appServiceNames);
        allServiceNames.addAll(faServiceNames);
    }

    private RecommendDetailHelper() {
    }

    private static void initAppServiceNames() {
        appServiceNames.add(RecallDataSource.COMBINED_ROUTINE.value());
        appServiceNames.add(RecallDataSource.MOSTLY_USED.value());
        appServiceNames.add(RecallDataSource.RECENTLY_USED.value());
        appServiceNames.add(RecallDataSource.APP_STAT_RECORD.value());
        appServiceNames.add(RecallDataSource.HI_SEARCH_ROUTINE.value());
    }

    private static void initFaServiceNames() {
        faServiceNames.add(RecallDataSource.HI_SEARCH_ROUTINE_SERVICE.value());
        faServiceNames.add(RecallDataSource.RECENTLY_USED_SERVICE.value());
        faServiceNames.add(RecallDataSource.MOSTLY_USED_SERVICE.value());
    }

    /**
     * Get services' names via type, if type is null, return all names
     *
     * @param type Service type
     * @return List of service names
     */
    public static List<String> getServiceNames(ServiceType type) {
        if (ServiceType.OHOS_APP.equals(type)) {
            // The shared static lists are returned directly, so callers must not modify them.
            return appServiceNames;
        } else if (ServiceType.OHOS_FA.equals(type)) {
            return faServiceNames;
        } else {
            return allServiceNames;
        }
    }

    /**
     * Check if the RecommendDetail is on the list
     *
     * @param details List of RecommendDetail
     * @param detail RecommendDetail been checked
     * @return boolean Check whether the detail exists in the list.
     */
    public static boolean containsDetail(List<RecommendDetail> details, RecommendDetail detail) {
        return containsDetailMatching(details, detail, false);
    }

    /**
     * Check if the RecommendDetail is on the list
     *
     * @param details List of RecommendDetail
     * @param detail RecommendDetail been checked
     * @param matchApp Whether matching the app.
     * @return boolean Check whether the detail exists in the list.
     */
    public static boolean containsDetailMatching(
        List<RecommendDetail> details, RecommendDetail detail, boolean matchApp) {
        // details must not be null; an empty list gives false.
        for (RecommendDetail recommendDetail : details) {
            if (isSameDetailWithOptions(recommendDetail, detail, matchApp)) {
                return true;
            }
        }
        return false;
    }

    private static boolean idsMatch(int appCode1, int appCode2) {
        // Two codes match when equal, or when both are below the threshold, so 5 and 99999 match
        // but 5 and 100000 do not.
        return appCode1 == appCode2 || appCode1 < idThreshold && appCode2 < idThreshold;
    }

    /**
     * Check if both RecommendDetail objects are the same
     *
     * @param obj1 First RecommendDetail object
     * @param obj2 Second RecommendDetail object
     * @return boolean Check if both objects are the same
     */
    public static boolean isSameDetail(RecommendDetail obj1, RecommendDetail obj2) {
        return isSameDetailWithOptions(obj1, obj2, false);
    }

    /**
     * Check if both RecommendDetail objects are the same
     *
     * @param obj1 First RecommendDetail object
     * @param obj2 Second RecommendDetail object
     * @param matchApp Whether apps are compared by app id only, ignoring the appCode
     * @return boolean Check if both objects are the same
     */
    public static boolean isSameDetailWithOptions(RecommendDetail obj1, RecommendDetail obj2, boolean matchApp) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        // obj1's service type must not be null, or equals throws.
        if (!obj1.getServiceType().equals(obj2.getServiceType())) {
            return false;
        }
        if (ServiceType.OHOS_APP.equals(obj1.getServiceType())) {
            // With matchApp only the app ids are compared; otherwise app codes must also match
            // under idsMatch.
            return matchApp ? TextUtils.equals(obj1.getAppId(), obj2.getAppId())
                : TextUtils.equals(obj1.getAppId(), obj2.getAppId())
                && idsMatch(obj1.getAppCode(), obj2.getAppCode());
        } else if (ServiceType.OHOS_FA.equals(obj1.getServiceType())) {
            return Objects.equals(obj1.getFaInfo(), obj2.getFaInfo());
        }
        // Details of any other service type are never the same, even with equal fields.
        return false;
    }
}
