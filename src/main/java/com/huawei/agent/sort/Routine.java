/*
 * Reorders candidate devices by the app the user is in. sort finds the foreground package,
 * skipping the control center, loads a cached contextual-routine record, and turns it into device
 * ids that SortUtils.sortByReference uses as the reference order. findContextualRoutine needs a
 * package name, some routine entries, and one entry holding over 70% of all counts; it then picks
 * a count limit from the time window. extractDeviceId keeps entries whose apps text contains the
 * package and whose counts exceed that limit, and takes the text after the first '>' as the device
 * id.
 */
package com.huawei.agent.sort;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.agent.sort.data.ContextualRoutine;
import com.huawei.agent.sort.data.HiPlayContextualRoutine;
import com.huawei.agent.sort.data.RoutineInfo;
import com.huawei.agent.util.SortUtils;
import com.huawei.atom.loader.DataLoader;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.profile.data.DeviceInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * routine sorter
 *
 */
public class Routine implements Sorter<DeviceInfo> {
    private static final String TAG = "Routine";

    private static final String CONTROL_CENTER_PACKAGE = "com.huawei.controlcenter";

    private static final String SEPARATOR = ">";

    /**
     * The top entry's share of all counts must exceed this. Counts 8, 1, 1 give 8/10 = 0.8, which
     * passes; counts 7, 2, 1 give exactly 0.7, which fails because the test is strict.
     */
    private static final double MIN_MAJORITY_RATIO = 0.7;

    // time window threshold that selects the count limit
    private static final int TIME_WINDOW_THRESHOLD = 14;

    // if time window is less than threshold value , use the condition
    private static final int SHORT_WINDOW_LIMIT = 3;

    // if time window is more than threshold value , use the condition
    private static final int LONG_WINDOW_LIMIT = 5;

    // millisecond of one day
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    // loading UP data
    private Optional<ContextualRoutine> getContextualRoutineFromUP() {
        // The query asks for the cached record over a one-day interval; null or empty text yields
        // no routine.
        String json = DataLoader.getCacheData("Up.HiPlayContextualRoutine", buildQueryParams());
        if (TextUtils.isEmpty(json)) {
            Logger.debug(TAG, "get HiPlayContextRoutine json from up is empty");
            return Optional.empty();
        }
        return JsonUtils.jsonToBean(json, ContextualRoutine.class);
    }

    // extract deviceId from RoutineInfo
    private List<String> extractDeviceId(String currentPkgName, List<RoutineInfo> routineInfos, int limit) {
        // Entries are ordered by ascending counts, so a device with fewer counts comes earlier.
        // For apps text "pkg>dev1" the id taken is "dev1".
        return routineInfos.stream()
            .filter(h -> isRoutineMatch(currentPkgName, limit, h))
            .sorted((h1, h2) -> h1.getCounts() - h2.getCounts())
            .map(RoutineInfo::getApps)
            .filter(s -> !TextUtils.isEmpty(s) && s.contains(SEPARATOR) && s.length() > s.indexOf(SEPARATOR))
            .map(s -> s.substring(s.indexOf(SEPARATOR) + 1))
            .collect(Collectors.toList());
    }

    // find contextual routine
    private List<String> findContextualRoutine(String currentPkgName, Optional<ContextualRoutine> optContextRoutine) {
        if (TextUtils.isEmpty(currentPkgName) || !optContextRoutine.isPresent()) {
            Logger.info(TAG, "top packageName is empty or contextual routine not find");
            return Collections.emptyList();
        }

        HiPlayContextualRoutine contextualRoutine = optContextRoutine.get().getRoutine();
        if (contextualRoutine == null) {
            Logger.info(TAG, "there is no HiPlayContextualRoutine find");
            return Collections.emptyList();
        }

        List<RoutineInfo> routineInfos = contextualRoutine.getRoutineInfos();
        if (routineInfos == null || routineInfos.isEmpty()) {
            Logger.info(TAG, "there is no contextual app find");
            return Collections.emptyList();
        }

        if (!isRoutineValid(routineInfos)) {
            Logger.info(TAG, "UP hiPlay contextual routine label is not valid for sort");
            return Collections.emptyList();
        }

        int timeWindow = contextualRoutine.getTimeWindow();
        Logger.info(TAG, "current timeWindow is %d", timeWindow);

        // the count limit depends on the time window
        if (timeWindow < TIME_WINDOW_THRESHOLD) {
            return extractDeviceId(currentPkgName, routineInfos, SHORT_WINDOW_LIMIT);
        } else {
            return extractDeviceId(currentPkgName, routineInfos, LONG_WINDOW_LIMIT);
        }
    }

    private String buildQueryParams() {
        JsonObject condition = new JsonObject();
        condition.addProperty("timeInterval", ONE_DAY_MILLIS);
        return condition.toString();
    }

    /**
     * check if the routine contains the package and its counts exceed the limit
     */
    private boolean isRoutineApplicable(String currentPkgName, RoutineInfo routineInfo, int limit) {
        // A null apps text is treated as empty, which contains no non-empty package name. The
        // match is a substring test, so a package name that appears inside a longer text also
        // matches.
        return Optional.ofNullable(routineInfo.getApps())
                .orElse("")
                .contains(currentPkgName)
                && routineInfo.getCounts() > limit;
    }

    /**
     * check if the routineInfos is valid
     */
    private boolean isRoutineValid(List<RoutineInfo> routineInfos) {
        int maxCounts = routineInfos.stream()
            .max(Comparator.comparingInt(RoutineInfo::getCounts))
            .map(RoutineInfo::getCounts)
            .orElse(0);

        int allCounts = 0;
        for (RoutineInfo routineInfo : routineInfos) {
            allCounts += routineInfo.getCounts();
        }

        // With a zero total the ratio cannot be formed, so the data is rejected.
        if (allCounts == 0) {
            return false;
        }

        Logger.debug(TAG, "the max counts is %d and all Apps counts is %d", maxCounts, allCounts);

        return ((double) maxCounts / (double) allCounts) > MIN_MAJORITY_RATIO;
    }

    private boolean isRoutineMatch(String currentPkgName, int limit, RoutineInfo routineInfo) {
        return isRoutineApplicable(currentPkgName, routineInfo, limit);
    }

    @Override
    public void sort(String scene, List<DeviceInfo> deviceInfo) {
        String topPackage = SystemUtil.getTopPackage();
        // If the foreground package is unknown or is the control center, the second of the two
        // most recent packages is used instead. Fewer than two leaves an empty name, which
        // findContextualRoutine rejects.
        if (TextUtils.isEmpty(topPackage) || CONTROL_CENTER_PACKAGE.equals(topPackage)) {
            List<String> topNumber = SystemUtil.getTopNumPkgNames(2);
            topPackage = topNumber.size() > 1 ? topNumber.get(1) : "";
        }
        Logger.debug(TAG, "now except controlCenter, top app is %s", topPackage);

        Optional<ContextualRoutine> optContextRoutine = getContextualRoutineFromUP();

        List<String> contextualDeviceIds = findContextualRoutine(topPackage, optContextRoutine);

        // An empty id list leaves the device order unchanged.
        if (contextualDeviceIds != null && !contextualDeviceIds.isEmpty()) {
            Logger.info(TAG, "hiPlay contextual routine device list is %s",
                contextualDeviceIds.stream().map(CommonUtil::anonymous).collect(Collectors.toList()));
            SortUtils.sortByReference(deviceInfo, contextualDeviceIds);
        } else {
            Logger.debug(TAG, "there is no valid contextual routine device");
        }
    }
}
