package com.huawei.common;

import android.text.TextUtils;

import com.huawei.atom.awareness.OdmfAccessUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.List;
import java.util.Optional;

/**
 * app usage helper
 *
 */
@DecisionflowImportable
public class AppUsageHelper {
    private static final int QUERY_DATA_TYPE_APP_OPEN = 1000;
    private static final String TAG = "AppUsageHelper";
    private static final long TIME_INTERVAL_MS = 86400000L;

    private AppUsageHelper() {
    }

    /**
     * Determine the number of times each application is started
     *
     * @param appRulesStr app rules
     * @param agoDays user open app in days
     * @param compareCount compared count
     * @return compared result
     */
    @DecisionflowImportable
    public static boolean compareUserOpenAppGreaterThanCount(String appRulesStr, int agoDays, int compareCount) {
        Logger.debug(TAG, "appRulesStr: %s", appRulesStr);
        // An empty rule string or a non-positive window never matches.
        if (TextUtils.isEmpty(appRulesStr)) {
            Logger.warn(TAG, "appRulesStr is empty");
            return false;
        } else if (agoDays <= 0) {
            Logger.warn(TAG, "ago days must be greater than 0");
            return false;
        } else if (compareCount < 0) {
            // A negative threshold matches without querying, since any count, even 0, is greater
            // than it.
            Logger.warn(TAG, "compare count less than 0");
            return true;
        }
        int maxTimes = userOpenAppMoreThanTimesInDays(appRulesStr, agoDays);
        // The comparison is strict: with compareCount 3 the apps must have been opened at least 4
        // times.
        boolean isUserOpenMoreThanTimesInDays = maxTimes > compareCount;
        Logger.debug(TAG, "User Open App Greater Than Count %b", isUserOpenMoreThanTimesInDays);
        return isUserOpenMoreThanTimesInDays;
    }

    /**
     * Query app usage count in a time interval.
     *
     * @param appNames app names split by ';'
     * @param startTimeMillis start timestamp of the time interval
     * @param endTimeMillis end timestamp of the time interval
     * @return App usage count. 0 will return if query failed. Any positive number represents usage count you querried.
     */
    private static int getAppsUsageCountByTime(
            String appNames, long startTimeMillis, long endTimeMillis) {
        // single quotes are doubled so app names cannot break out of the SQL string literal
        String queryStatement = "select count(*) from %s where timestamp between "
                + startTimeMillis
                + " and "
                + endTimeMillis
                + " and dataType = "
                + QUERY_DATA_TYPE_APP_OPEN
                + " and column0 IN ('"
                + appNames.replace("'", "''").replaceAll(";", "', '").trim()
                + "');";
        Optional<OdmfAccessUtil.OdmfResult> queryResult =
                OdmfAccessUtil.query("dsPengineData", "CapAppUsageStats", queryStatement);
        if (!queryResult.isPresent()) {
            return 0;
        }
        List<List<String>> usageCountOfOneDays = queryResult.get().getData();
        // Exactly one result row is expected from count(*); anything else counts as zero.
        if (usageCountOfOneDays == null || usageCountOfOneDays.size() != 1) {
            return 0;
        }
        List<String> oneValues = usageCountOfOneDays.get(0);
        if (oneValues == null || oneValues.isEmpty()) {
            return 0;
        }

        // A non-numeric count falls back to 0, so query failure and zero usage look alike.
        return CommonUtil.getInteger(oneValues.get(0), 0);
    }

    /**
     * query the open times in agoDays days
     *
     * @param appRulesStr app rules
     * @param agoDays days app opened
     * @return  open times in days
     */
    private static int userOpenAppMoreThanTimesInDays(String appRulesStr, int agoDays) {
        long nowMillis = System.currentTimeMillis();
        // agoDays is widened to long before multiplying, so 30 days gives a start 2,592,000,000 ms
        // before now without int overflow.
        long startTimeMillis = nowMillis - agoDays * TIME_INTERVAL_MS;
        long endTimeMillis = nowMillis;
        Logger.debug(
                TAG,
                "startTimeMillis: %s； endTimeMillis %s",
                startTimeMillis,
                endTimeMillis);
        int maxTimes = getAppsUsageCountByTime(appRulesStr, startTimeMillis, endTimeMillis);
        Logger.debug(TAG, "app usage count %d", maxTimes);
        return maxTimes;
    }
}
