/*
 * Fetches six habit labels, three for apps and three for FA, through LoaderHelper and stores each
 * in a table keyed by service type. syncData loops over labelNames, skips and reports any label
 * whose content is empty, and hands the rest to dispatchLabel. dispatchLabel routes each label by
 * exact name to the week-day, time-slot or usage-count saver. Each saver parses the content as a
 * JSON array, filters entries and turns them into beans, then refreshes the table for its service
 * type and reports the bean count. A success already recorded for the current day cuts the whole
 * sync short.
 */
package com.huawei.recommendsystem.up;

import android.text.TextUtils;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.hiai.awareness.client.ProfileLabel;
import com.huawei.recommendsystem.database.AppUsageCountDao;
import com.huawei.recommendsystem.database.AppUsageHabitualTimeDao;
import com.huawei.recommendsystem.database.AppUsageHabitualWeekDayDao;
import com.huawei.recommendsystem.database.GlobalSearchConfigDao;
import com.huawei.recommendsystem.database.bean.AppUsageCountBean;
import com.huawei.recommendsystem.database.bean.AppUsageHabitualTimeBean;
import com.huawei.recommendsystem.database.bean.AppUsageHabitualWeekDayBean;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.hareportor.HaReportManager;
import com.huawei.recommendsystem.up.rsp.AppUsageCountInfo;
import com.huawei.recommendsystem.up.rsp.AppUsageHabitualTimeInfo;
import com.huawei.recommendsystem.up.rsp.AppUsageHabitualWeekDayInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 应用使用相关数据集(包括星期级/时间段级/应用使用次数)
 */
public class AppUsageHabitualLoader {
    private static final String logTag = "AppUsageHabitualLoader";
    /**
     * Query order for syncData. Each name must match a case in dispatchLabel exactly; otherwise
     * its content is fetched but only logged as a warning.
     */
    private static final String[] labelNames = {
        "AppUsageHabitualWeekDayByCountViaHiSearch",
        "AppUsageHabitualTimeByCountViaHiSearch",
        "AppUsageCountViaHiSearch",
        "FaUsageHabitualWeekDayByCountViaHiSearch",
        "FaUsageHabitualTimeByCountViaHiSearch",
        "FaUsageCountViaHiSearch"};
    /**
     * Config key holding the millisecond time of the last round in which every label returned
     * non-empty content.
     */
    private static final String loadSuccessTimeKey = "appUsageHabitualLoadSuccessTime";

    private AppUsageHabitualLoader() {
    }

    /**
     * Adds nothing when the learning key is empty, when either list is null or empty, or when the
     * two lists differ in length. Otherwise it adds one bean per index, pairing day i with score
     * i. Example: two days and two scores give two beans, both carrying the same learning key.
     */
    private static void addWeekDayBeans(List<AppUsageHabitualWeekDayBean> beans, AppUsageHabitualWeekDayInfo info,
        ServiceType serviceType) {
        if (TextUtils.isEmpty(info.getLearningKey())) {
            return;
        }
        List<String> habitualDay14days = info.getHabitualDay14days();
        List<Double> score14days = info.getScore14days();
        if (habitualDay14days == null || habitualDay14days.isEmpty() || score14days == null || score14days.isEmpty()) {
            return;
        }
        if (habitualDay14days.size() != score14days.size()) {
            return;
        }

        for (int i = 0; i < habitualDay14days.size(); i++) {
            String habitualDay14Days = habitualDay14days.get(i);
            double score14Days = score14days.get(i);
            beans.add(AppUsageHabitualWeekDayBean.builder()
                .learningKey(info.getLearningKey())
                .habitualDay14Days(habitualDay14Days)
                .score14Days(score14Days)
                .serviceType(String.valueOf(serviceType))
                .build());
        }
    }

    /**
     * Level strings become ints through AppUsageLevel.getLevel, so an empty or unrecognised level
     * becomes 0.
     */
    private static AppUsageCountBean toUsageCountBean(AppUsageCountInfo entry, ServiceType serviceType) {
        return AppUsageCountBean.builder()
            .learningKey(entry.getLearningKey())
            .level3Days(AppUsageLevel.getLevel(entry.getLevel3days()))
            .level7Days(AppUsageLevel.getLevel(entry.getLevel7days()))
            .serviceType(String.valueOf(serviceType))
            .build();
    }

    private static boolean hasUsageName(AppUsageCountInfo entry) {
        return !TextUtils.isEmpty(entry.getLearningKey());
    }

    private static AppUsageCountBean mapUsageCount(ServiceType serviceType, AppUsageCountInfo entry) {
        return toUsageCountBean(entry, serviceType);
    }

    /**
     * Keeps a bean only if both levels were recognised. Example: level3days "p2" and level7days
     * "p6" map to 2 and 0, so the entry is dropped.
     */
    private static boolean isUsageCountValid(AppUsageCountBean entry) {
        return entry.getLevel3Days() != 0 && entry.getLevel7Days() != 0;
    }

    private static boolean hasTimeName(AppUsageHabitualTimeInfo entry) {
        return !TextUtils.isEmpty(entry.getLearningKey());
    }

    /**
     * Adds one bean per index of the time list, reading the score at the same index.
     * saveTimeHabits calls it only for entries that passed isValid.
     */
    private static void addTimeBeans(ServiceType serviceType, List<AppUsageHabitualTimeBean> beans,
        AppUsageHabitualTimeInfo entry) {
        List<String> habitualTime14days = entry.getHabitualTime14days();
        List<Double> score14days = entry.getScore14days();
        for (int i = 0; i < habitualTime14days.size(); i++) {
            String habitualTime14Days = habitualTime14days.get(i);
            double score14Days = score14days.get(i);
            beans.add(AppUsageHabitualTimeBean.builder()
                .learningKey(entry.getLearningKey())
                .habitualTime14Days(habitualTime14Days)
                .score14Days(score14Days)
                .serviceType(String.valueOf(serviceType))
                .build());
        }
    }

    private static void addWeekDayBeansOf(List<AppUsageHabitualWeekDayBean> beans, ServiceType serviceType,
        AppUsageHabitualWeekDayInfo entry) {
        addWeekDayBeans(beans, entry, serviceType);
    }

    /**
     * The learning-key check runs on the raw entries before conversion, and the level check runs
     * afterwards on the converted beans.
     */
    private static void saveUsageCounts(String labelContent, String labelName, ServiceType serviceType) {
        List<AppUsageCountBean> usageCountBeans = JsonUtils.fromJsonArray(labelContent, AppUsageCountInfo.class)
                .stream()
                .filter(Objects::nonNull)
                .filter(AppUsageHabitualLoader::hasUsageName)
                .map(entry -> mapUsageCount(serviceType, entry))
                .filter(AppUsageHabitualLoader::isUsageCountValid)
                .collect(Collectors.toList());
        // The refresh takes the service type, so app and FA counts are stored under separate
        // service types; it runs even when the filtered list is empty.
        AppUsageCountDao.refresh(serviceType, usageCountBeans);
        HaReportManager.reportOfflineSyncSuccess(usageCountBeans.size(), labelName);
    }

    /**
     * Nothing returns to syncData from here, so once a label has non-empty content it counts as
     * loaded. An unknown name falls to the default branch and is only logged.
     */
    private static void dispatchLabel(String labelContent, String labelName) {
        switch (labelName) {
            case "AppUsageHabitualWeekDayByCountViaHiSearch":
                saveWeekDayHabits(labelContent, labelName, ServiceType.OHOS_APP);
                break;
            case "AppUsageHabitualTimeByCountViaHiSearch":
                saveTimeHabits(labelContent, labelName, ServiceType.OHOS_APP);
                break;
            case "AppUsageCountViaHiSearch":
                saveUsageCounts(labelContent, labelName, ServiceType.OHOS_APP);
                break;
            case "FaUsageHabitualWeekDayByCountViaHiSearch":
                saveWeekDayHabits(labelContent, labelName, ServiceType.OHOS_FA);
                break;
            case "FaUsageHabitualTimeByCountViaHiSearch":
                saveTimeHabits(labelContent, labelName, ServiceType.OHOS_FA);
                break;
            case "FaUsageCountViaHiSearch":
                saveUsageCounts(labelContent, labelName, ServiceType.OHOS_FA);
                break;
            default:
                Logger.warn(logTag, "Parse AppUsageHabitualRsp failed, labelName = %s.", labelName);
                break;
        }
    }

    private static void saveTimeHabits(String labelContent, String labelName, ServiceType serviceType) {
        Collection<AppUsageHabitualTimeInfo> habitualTimeInfos =
            JsonUtils.fromJsonArray(labelContent, AppUsageHabitualTimeInfo.class);
        final List<AppUsageHabitualTimeBean> timeBeans = new ArrayList<>();
        // Drops nulls, empty learning keys and entries failing isValid; each surviving entry adds
        // one bean per time slot to timeBeans.
        habitualTimeInfos.stream()
            .filter(Objects::nonNull)
            .filter(AppUsageHabitualLoader::hasTimeName)
            .filter(AppUsageHabitualTimeInfo::isValid)
            .forEach(entry -> addTimeBeans(serviceType, timeBeans, entry));
        AppUsageHabitualTimeDao.refresh(serviceType, timeBeans);
        HaReportManager.reportOfflineSyncSuccess(timeBeans.size(), labelName);
    }

    private static void saveWeekDayHabits(String labelContent, String labelName, ServiceType serviceType) {
        Collection<AppUsageHabitualWeekDayInfo> habitualWeekDayInfos =
            JsonUtils.fromJsonArray(labelContent, AppUsageHabitualWeekDayInfo.class);
        final List<AppUsageHabitualWeekDayBean> weekDayBeans = new ArrayList<>();
        // Only nulls are filtered here; the key, emptiness and length checks happen inside
        // addWeekDayBeans.
        habitualWeekDayInfos.stream()
            .filter(Objects::nonNull)
            .forEach(entry -> addWeekDayBeansOf(weekDayBeans, serviceType, entry));
        AppUsageHabitualWeekDayDao.refresh(serviceType, weekDayBeans);
        HaReportManager.reportOfflineSyncSuccess(weekDayBeans.size(), labelName);
    }

    /**
     * 同步应用和FA使用相关习惯数据
     *
     * @return true - 同步成功，false - 同步失败
     */
    public static boolean syncData() {
        Logger.info(logTag, "syncData");
        long loadSuccessTime = System.currentTimeMillis();
        // A stored time on the same day as now returns true without any query; the default 0
        // applies when nothing is stored yet.
        if (TimeUtil.isSameDay(GlobalSearchConfigDao.getLong(loadSuccessTimeKey, 0L), loadSuccessTime)) {
            Logger.warn(logTag, "Loader success in the same day, no need sync again.");
            return true;
        }

        // An empty label sets this to false but the loop continues, so the later labels are still
        // refreshed. The success time is withheld, and the next call retries all six labels.
        boolean loadResult = true;
        for (String labelName : labelNames) {
            // Each query builds a fresh ProfileLabel with the shared id and puts the label name
            // under the shared argument key.
            ProfileLabel label = ProfileLabel.create(LoaderHelper.profileLabelId)
                .putArg(LoaderHelper.labelArgKey, labelName);
            String labelContent = LoaderHelper.getLabelContent(label);
            if (TextUtils.isEmpty(labelContent)) {
                Logger.warn(logTag, "Get AppUsageHabitual empty, labelName = %s.", labelName);
                HaReportManager.reportOfflineSyncFailure(labelName);
                loadResult = false;
                continue;
            }

            dispatchLabel(labelContent, labelName);
        }

        if (loadResult) {
            GlobalSearchConfigDao.putObject(loadSuccessTimeKey, loadSuccessTime);
        }

        return loadResult;
    }

    /**
     * Maps the level names "p1" to "p5" onto 1 to 5; callers treat 0 as no level.
     */
    private enum AppUsageLevel {
        P1("p1", 1),
        P2("p2", 2),
        P3("p3", 3),
        P4("p4", 4),
        P5("p5", 5);

        final String levelName;
        final int level;

        AppUsageLevel(String levelName, int level) {
            this.levelName = levelName;
            this.level = level;
        }

        /**
         * A linear scan with case-sensitive equals: "p3" returns 3, while "P3", empty or null
         * returns 0.
         */
        public static int getLevel(String levelName) {
            if (TextUtils.isEmpty(levelName)) {
                return 0;
            }
            for (AppUsageLevel appUsageLevel : AppUsageLevel.values()) {
                if (appUsageLevel.levelName.equals(levelName)) {
                    return appUsageLevel.level;
                }
            }
            return 0;
        }
    }
}
