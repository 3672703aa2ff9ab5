/*
 * Static helpers that decision flows can import. Two of them forward a trigger type to
 * DecisionHubDeleteDataHelper to mark or retry unfinished deletions. tryGenerateTrainingData
 * checks a reporting switch and a stored timestamp. getStartTime and tryGenerateTrainingData share
 * the stored key LAST_TRAINING_DATA_GENERATING_TIME, which is read through ParameterUpdateHelper
 * and written back after a non-first trigger passes the checks.
 */
package com.huawei.agent.generatedata;

import android.text.TextUtils;

import com.huawei.atom.decisionflow.keyvalue.IntentAnalyzingMapHelper;
import com.huawei.atom.decisionflow.keyvalue.ParameterUpdateHelper;
import com.huawei.common.util.Logger;
import com.huawei.dis.communication.net.DecisionHubDeleteDataHelper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.util.concurrent.TimeUnit;

@DecisionflowImportable
public class HiTrainingDataTaskUtils {
    private static final String TAG = "HiTrainingDataTaskUtils";

    /**
     * 上一次生成训练数据的时间
     */
    private static final String LAST_TRAINING_DATA_GENERATING_TIME = "lastHiTrainingDataGeneratingTime";

    /**
     * 日志服务开关
     */
    private static final String LOGGER_SERVICE_STATUS = "loggerServiceStatus";

    private HiTrainingDataTaskUtils() {
    }

    /**
     * Clamps the window start to at most one day back: if the stored time is three days old, now
     * minus 24 hours wins; if it is two hours old, the stored time wins.
     */
    public static long getStartTime() {
        // 取上次生成时间与一天前两者中较晚的一个
        return Math.max(
                ParameterUpdateHelper.getLongValue(LAST_TRAINING_DATA_GENERATING_TIME),
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
    }

    /**
     * 标记有未能完成的删除任务
     *
     * @param curTriggerType 当前触发类型
     */
    @DecisionflowImportable
    public static void markUnfinishedDeletion(String curTriggerType) {
        // Empty or null trigger types are only logged, so no deletion state is recorded and the
        // cache is not cleared for them.
        if (TextUtils.isEmpty(curTriggerType)) {
            Logger.warn(TAG, "trigger type is empty.");
            return;
        }
        DecisionHubDeleteDataHelper.declareDeletionUnfinished(curTriggerType);
        DecisionHubDeleteDataHelper.clearDisCache();
    }

    /**
     * 重试未完成的删除任务
     *
     * @param curTriggerType 当前触发类型
     */
    @DecisionflowImportable
    public static void retryUnfinishedDelete(String curTriggerType) {
        if (TextUtils.isEmpty(curTriggerType)) {
            Logger.warn(TAG, "trigger type is empty.");
            return;
        }
        DecisionHubDeleteDataHelper.retryDelete(curTriggerType);
    }

    /**
     * 判断是否生成训练数据
     *
     * @param isFirstTrigger 是否首次触发
     */
    @DecisionflowImportable
    public static void tryGenerateTrainingData(boolean isFirstTrigger) {
        // 判断日志开关是不是关的，如果是，则不用生成训练数据，直接返回
        if (!IntentAnalyzingMapHelper.isEnabled(LOGGER_SERVICE_STATUS)) {
            Logger.info(TAG, "reporting switch is closed, "
                    + "do not generate training data");
            return;
        }
        long startTime = getStartTime();
        long endTime = System.currentTimeMillis();
        long targetInterval = TimeUnit.HOURS.toMillis(22);
        // First triggers skip the interval check. Otherwise startTime, endTime and the 22-hour
        // target go to isChangeExceeding, and a false result ends the call here. Because
        // getStartTime is never more than a day back, the span passed is at most about 24 hours;
        // for example, it is 23 hours for a time stored 23 hours ago.
        if (!isFirstTrigger && !ParameterUpdateHelper.isChangeExceeding(startTime, endTime, targetInterval)) {
            Logger.info(TAG, "No need to generate data, lastTime is %d", startTime);
            return;
        }
        // The timestamp is saved only on non-first triggers, so a first trigger leaves the stored
        // time, and with it the next window start, unchanged.
        if (!isFirstTrigger) {
            ParameterUpdateHelper.saveValue(LAST_TRAINING_DATA_GENERATING_TIME, endTime + "");
        }
    }
}
