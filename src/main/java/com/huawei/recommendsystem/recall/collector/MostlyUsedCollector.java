/*
 * Collects frequently used apps for the current time slots under two usage labels, skipping any
 * label DecayControl blocks and appending the rest in label order. Each label is queried
 * separately with a limit of 30.
 */
package com.huawei.recommendsystem.recall.collector;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.database.AppMostlyUsedDao;
import com.huawei.recommendsystem.database.bean.AppMostlyUsedBean;
import com.huawei.recommendsystem.recall.DecayControl;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

/**
 * APP常用召回结果转换类
 *
 */
public class MostlyUsedCollector {
    private static final String TAG = "MostlyUsedCollector";

    private static final int QUERY_LIMIT = 30;

    /**
     * Each key serves both as the DAO label and as the decay-control label checked in
     * collectRecords.
     */
    private static final String[] APP_USAGE_KEYS = {"AppUsageEach30Min1Day", "AppUsageEach30Min7Days"};

    private MostlyUsedCollector() {
    }

    /**
     * 获取 MostlyUsedCollector 单例
     *
     * @return 单例
     */
    public static MostlyUsedCollector getInstance() {
        // Created lazily through the holder class, which class initialization makes thread-safe.
        return Holder.INSTANCE;
    }

    private List<AppMostlyUsedBean> queryMostlyUsed(String field, List<String> ids) {
        Optional<List<AppMostlyUsedBean>> optionalAppMostlyUsedBeans =
            AppMostlyUsedDao.queryByLabel(field, ids, QUERY_LIMIT);
        // An absent result becomes an empty list and is logged as an error.
        if (!optionalAppMostlyUsedBeans.isPresent()) {
            Logger.error(TAG, "query mostly used apps is null");
            return new ArrayList<>(0);
        }
        return optionalAppMostlyUsedBeans.get();
    }

    /**
     * 查询数据库并转换
     *
     * @return List
     */
    public List<AppMostlyUsedBean> collectRecords(DecayControl decayControl) {
        // Computed once so both labels are queried against the same time slots.
        List<String> ids = RecommendUtils.getTimeSlots();
        List<AppMostlyUsedBean> result = new ArrayList<>();

        for (String usageKey : APP_USAGE_KEYS) {
            if (!decayControl.isAllowed(usageKey)) {
                Logger.warn(TAG, "%s recall is under decay control.", usageKey);
                continue;
            }
            List<AppMostlyUsedBean> mostlyUsedBeans = queryMostlyUsed(usageKey, ids);
            if (CollectionUtils.isNotEmpty(mostlyUsedBeans)) {
                // No de-duplication: an app found under both labels is listed twice.
                result.addAll(mostlyUsedBeans);
            }
        }
        return result;
    }

    private static class Holder {
        static final MostlyUsedCollector INSTANCE = new MostlyUsedCollector();
    }
}
