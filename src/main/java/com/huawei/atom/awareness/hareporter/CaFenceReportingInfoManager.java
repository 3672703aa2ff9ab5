/*
 * Sends fence events through one static sequential queue. reportFenceInfoWhenFenceTrigger enqueues
 * an event and schedules a pool task that drains the queue with processDataOf, which saves each
 * event in the database cache and then decides whether to start the report task. A report is tried
 * only when at least four hours have passed since the stored last-report time and the row count
 * fits the REPORT_NUM cycle. If the task cannot be started, rows outside a one-day window are
 * removed.
 */
package com.huawei.atom.awareness.hareporter;

import com.huawei.atom.decisionflow.keyvalue.ParameterUpdateHelper;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.intelligence.hibrain.decisionflow.util.SequentialQueue;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.tempservice.service.TempTaskServiceClient;

import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

/**
 * 围栏信息上报管理类。
 *
 */
public class CaFenceReportingInfoManager {
    private static final String TAG = "CaFenceReportingInfoManager";
    private static final String LAST_CA_FENCE_REPORT_TIME_KEY = "lastCaFenceReportTime";
    private static final SequentialQueue<CaFenceReportingInfo> DATA_QUEUE = new SequentialQueue<>();
    private static final int REPORT_NUM = 30;

    public static void deleteInfoLessThan(long time) {
        getCaFenceReportingInfoDbCache().deleteInfoLessThan(time);
    }

    private static void doConsume() {
        // Each offer schedules its own drain task on the shared pool; events are saved one at a
        // time through the queue.
        ThreadUtil.getThreadPool().execute(() -> DATA_QUEUE.tryProcess(CaFenceReportingInfoManager::processDataOf));
    }

    private static void doReportData() {
        // 每4个小时上报一次
        long caFenceReportResetMillis = TimeUnit.HOURS.toMillis(4L);
        long timestampKnow = ParameterUpdateHelper.getLongValue(LAST_CA_FENCE_REPORT_TIME_KEY);
        // The last-report time comes from the stored parameter and is compared with the current
        // time against a four-hour limit.
        boolean needUpdate = ParameterUpdateHelper.isChangeExceeding(timestampKnow, System.currentTimeMillis(), caFenceReportResetMillis);
        if (!needUpdate) {
            Logger.info(TAG, "no need to update know.");
            return;
        }
        int num = getCaFenceReportingInfoDbCache().getInfoNum();
        // The count includes the row just saved. With REPORT_NUM 30, a count of 29 gives 30 % 30 =
        // 0 and triggers a report, while 30 does not; 59, 89 and so on trigger as well.
        if ((num + 1) % REPORT_NUM == 0) {
            boolean isSuccess = TempTaskServiceClient.getInstance().executeTask("awarenessFenceHaReportTask", new HashMap<>(1));
            if (!isSuccess) {
                // 清除一天以前数据
                getCaFenceReportingInfoDbCache().deleteInfoEarlierThan(TimeUtil.getCurrentDayStartTimestamp());
                Logger.warn(TAG, "try reporting failed in subprocess, clear data one day ago");
            }
            // The time is saved whether or not the task succeeded, but only inside the count
            // branch. When the count does not fit the cycle, the next event checks again.
            ParameterUpdateHelper.saveValue(LAST_CA_FENCE_REPORT_TIME_KEY, String.valueOf(System.currentTimeMillis()));
        }
    }

    private static CaFenceReportingInfoDbCache getCaFenceReportingInfoDbCache() {
        return ComponentAware.getComponent(CaFenceReportingInfoDbCache.class);
    }

    private static Optional<CompletionStage<?>> processDataOf(CaFenceReportingInfo reportingInfo) {
        // A null entry is skipped without touching the database.
        if (reportingInfo == null) {
            return Optional.empty();
        }
        getCaFenceReportingInfoDbCache().saveInfo(reportingInfo);
        doReportData();
        return Optional.empty();
    }

    /**
     * 上报围栏信息.
     *
     * @param info 注册围栏的相关信息
     */
    public static void reportFenceInfoWhenFenceTrigger(CaFenceReportingInfo info) {
        // The event is queued first, so the drain task scheduled next finds it waiting.
        DATA_QUEUE.offer(info);
        doConsume();
    }
}
