/*
 * Gathers app usage from three stores, habitual time slot, habitual weekday and overall counts,
 * and turns it into a JSON list for ranking. buildUsageJson converts each record to ServiceInfo in
 * that order, drops entries without a package name and repeats by package name, and cuts the list
 * to a configured maximum. The time and count queries turn an absent DAO result into an empty
 * list.
 */
package com.huawei.recommendsystem.recall.collector;

import android.text.TextUtils;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.config.bean.ModelRankConfigParam;
import com.huawei.recommendsystem.database.AppUsageCountDao;
import com.huawei.recommendsystem.database.AppUsageHabitualTimeDao;
import com.huawei.recommendsystem.database.AppUsageHabitualWeekDayDao;
import com.huawei.recommendsystem.database.bean.AppUsageCountBean;
import com.huawei.recommendsystem.database.bean.AppUsageHabitualTimeBean;
import com.huawei.recommendsystem.database.bean.AppUsageHabitualWeekDayBean;
import com.huawei.recommendsystem.database.bean.UsageBean;
import com.huawei.recommendsystem.entity.ServiceInfo;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.recall.filter.FilterStrategy;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 新模型召回结果转换类
 *
 */
public class AppUsageCollector {
    private static final String TAG = "AppUsageCollector";
    /**
     * Used when the configured maximum is negative.
     */
    private static final int DEFAULT_LIMIT = 5;

    private static boolean hasName(ServiceInfo serviceInfo) {
        // TextUtils.isEmpty is true for null as well as "", so both are dropped.
        return !TextUtils.isEmpty(serviceInfo.getPackageName());
    }

    /**
     * 查询数据库并封装数据
     *
     * @param serviceType 服务类型
     * @return List
     */
    public static List<AppUsageCountBean> queryUsageCounts(ServiceType serviceType) {
        Optional<List<AppUsageCountBean>> optional = AppUsageCountDao.queryByServiceType(serviceType);
        if (!optional.isPresent()) {
            Logger.error(TAG, "query appUsageCountBean is null");
            return new ArrayList<>(0);
        }
        return optional.get();
    }

    /**
     * 查询数据库并封装数据
     *
     * @param serviceType 服务类型
     * @return List
     */
    public static List<AppUsageHabitualTimeBean> queryHabitualTimes(ServiceType serviceType) {
        Optional<List<AppUsageHabitualTimeBean>> optionalAppUsageHabitualTimeBeans =
            AppUsageHabitualTimeDao.queryHabitualTime(serviceType, RecommendUtils.getTimeSlots());
        if (!optionalAppUsageHabitualTimeBeans.isPresent()) {
            Logger.error(TAG, "query appUsageHabitualTimeBean is null");
            return new ArrayList<>(0);
        }
        return optionalAppUsageHabitualTimeBeans.get();
    }

    /**
     * 查询数据库并封装数据
     *
     * @param serviceType 服务类型
     * @return List
     */
    public static List<AppUsageHabitualWeekDayBean> queryHabitualWeekDays(ServiceType serviceType) {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the DAO result is
        // returned as is.
        return AppUsageHabitualWeekDayDao.queryByDayOfWeek(serviceType, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
    }

    /**
     * 构建用于排序的JSON
     *
     * @return 用于排序的JSON
     */
    public static String buildUsageJson() {
        List<ServiceInfo> usageList = new ArrayList<>();
        // Only OHOS_APP records feed the JSON.
        ServiceType serviceType = ServiceType.OHOS_APP;
        List<AppUsageHabitualTimeBean> timeUsage = queryHabitualTimes(serviceType);
        // CollectionUtils.isEmpty also treats null as empty, so a null from any query is skipped.
        if (!CollectionUtils.isEmpty(timeUsage)) {
            usageList.addAll(timeUsage.stream().map(UsageBean::toServiceInfo).collect(Collectors.toList()));
        }

        List<AppUsageHabitualWeekDayBean> weekUsage = queryHabitualWeekDays(serviceType);
        if (!CollectionUtils.isEmpty(weekUsage)) {
            usageList.addAll(weekUsage.stream().map(UsageBean::toServiceInfo).collect(Collectors.toList()));
        }

        List<AppUsageCountBean> countUsage = queryUsageCounts(serviceType);
        if (!CollectionUtils.isEmpty(countUsage)) {
            usageList.addAll(countUsage.stream().map(UsageBean::toServiceInfo).collect(Collectors.toList()));
        }

        // A negative maximum falls back to 5; zero is kept and yields an empty JSON list.
        long modelRerank = ModelRankConfigParam.getGlobalSearchRoutineMaxNum() < 0
            ? DEFAULT_LIMIT : ModelRankConfigParam.getGlobalSearchRoutineMaxNum();

        // The limit comes last, after name and duplicate filtering, so time-slot entries fill the
        // quota first; e.g. with a maximum of 5 and 4 distinct time-slot apps, only one weekday or
        // count app gets in.
        return JsonUtils.listToJson(usageList.stream()
            .filter(AppUsageCollector::hasName)
            .filter(new FilterStrategy().distinctByKey(ServiceInfo::getPackageName))
            .limit(modelRerank)
            .collect(Collectors.toList()));
    }
}
