/*
 * Queries frequently used bundles for the current time slots under a one-day and a seven-day usage
 * key with a limit of 30, returning an empty list when the DAO gives nothing.
 */
package com.huawei.recommendsystem.recall.collector;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.database.FaMostlyUsedDao;
import com.huawei.recommendsystem.database.bean.FaMostlyUsedBean;
import com.huawei.recommendsystem.utils.RecommendUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * FA召回结果转换类
 *
 */
public class FaMostlyUsedCollector {
    private static final String TAG = "FaMostlyUsedCollector";
    private static final int QUERY_LIMIT = 30;
    private static final List<String> FA_USAGE_KEYS =
        Arrays.asList("FaUsageEach30Min1Day", "FaUsageEach30Min7Days");

    /**
     * 查询数据库并返回数据
     *
     * @return List
     */
    public List<FaMostlyUsedBean> fetchMostlyUsed() {
        // These are the current time slots from getTimeSlots, passed to the DAO as its slot
        // filter.
        List<String> devices = RecommendUtils.getTimeSlots();
        Optional<List<FaMostlyUsedBean>> recallOptional =
            FaMostlyUsedDao.queryFrequentBundles(FA_USAGE_KEYS, devices, QUERY_LIMIT);
        if (!recallOptional.isPresent()) {
            Logger.warn(TAG, "query result is empty");
            return new ArrayList<>(0);
        }
        return recallOptional.get();
    }
}
