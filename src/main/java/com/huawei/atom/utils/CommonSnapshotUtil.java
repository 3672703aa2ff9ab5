/*
 * Answers whether today is a work day, using a single cached entry in the decision-flow key-value
 * store. isWorkDay reads the stored WorkDayInfo JSON and returns its flag only when its update
 * time falls on the current day. Otherwise getAndSaveWorkDayFromCa queries the CA snapshot
 * service, stores the new flag with the current time, and returns it. Both methods share the
 * IS_WORK_DAY_INFO key, so after the first fetch of a day, later calls read the store until the
 * date changes.
 */
package com.huawei.atom.utils;

import android.text.TextUtils;

import com.huawei.atom.data.WorkDayInfo;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.atom.loader.CaLoader;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

@DecisionflowImportable
public class CommonSnapshotUtil {
    private static final String TAG = "CommonSnapshotUtil";
    private static final String IS_WORK_DAY_INFO = "isWorkDayInfo";
    private static final long DEFAULT_TIME_OUT = 5000;

    private CommonSnapshotUtil() {
    }

    /**
     * Queries the snapshot service with mode 0 and a DEFAULT_TIME_OUT timeout, reads the isWorkday
     * field from the result, and writes the flag back with the current time so that later same-day
     * calls skip the remote query.
     */
    private static boolean getAndSaveWorkDayFromCa() {
        Map<String, Object> params = new HashMap<>();
        int mode = 0;
        params.put("mode", mode);
        String action = "isWorkday";
        String isWorkdayValue = (String) UpDataUtil.getValue(CaLoader.getSnapshotResult(100000626, params, DEFAULT_TIME_OUT), action);
        Logger.info(TAG, "isWorkdayValue = %s", isWorkdayValue);
        // Only the exact string "1" counts as a work day; null or any other value is returned and
        // cached as false.
        boolean isWorkDay = "1".equals(isWorkdayValue);
        DecisionflowKeyValueHelper.insertOrUpdate(IS_WORK_DAY_INFO, JsonUtils.beanToJson(
                WorkDayInfo.builder().updateTime(System.currentTimeMillis()).isWorkDay(
                        isWorkDay
                ).build()));
        return isWorkDay;
    }

    /**
     * 该方法用于查询从服务中获取当前日期是否工作日
     *
     * @return boolean, 当前日期是否工作日
     */
    @DecisionflowImportable
    public static boolean isWorkDay() {
        String isWorkDayInfo = DecisionflowKeyValueHelper.query(IS_WORK_DAY_INFO);

        // 数据库为空时
        if (TextUtils.isEmpty(isWorkDayInfo)) {
            return getAndSaveWorkDayFromCa();
        }

        // 数据不为空时，判断时间是否为当天
        Optional<WorkDayInfo> workDayInfo = JsonUtils.jsonToBean(isWorkDayInfo, WorkDayInfo.class);
        // A stored entry that does not map to a WorkDayInfo leaves the Optional empty and, like an
        // entry from an earlier day, falls through to a fresh fetch.
        if (workDayInfo.orElse(null) != null && TimeUtil.isSameDay(workDayInfo.get().getUpdateTime(), System.currentTimeMillis())) {
            return workDayInfo.get().isWorkDay();
        }

        // 更新数据库中的workDayInfo
        return getAndSaveWorkDayFromCa();
    }
}
