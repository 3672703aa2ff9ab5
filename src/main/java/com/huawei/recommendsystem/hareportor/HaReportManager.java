/*
 * Static entry points that send tracking events through the shared HaReportHelper instance. Each
 * method pairs a JSON string with one HaEvent code. The two offline sync helpers first build an
 * OfflineDataReportBean stamped with the current time and the matching OfflineSyncResultCode. They
 * then turn it into JSON and pass it to reportOfflineSync.
 */
package com.huawei.recommendsystem.hareportor;

import com.huawei.atom.decisionflow.datareporter.HaEvent;
import com.huawei.atom.decisionflow.datareporter.HaReportHelper;
import com.huawei.common.util.JsonUtils;

/**
 * 召回埋点上报
 *
 */
public class HaReportManager {

    /**
     * No instances are made; every member is static.
     */
    private HaReportManager() {

    }

    /**
     * 上报召回事件
     *
     * @param reportJson 上报的json数据
     */
    public static void reportRecallEvent(String reportJson) {
        HaReportHelper.getInstance().reportHaInfo(HaEvent.GLOBAL_SEARCH_RECALL_EVENT.getCode(), reportJson);
    }

    /**
     * 上报模型排序请求耗时事件
     *
     * @param reportJson 上报的json数据
     */
    public static void reportModelRankDelay(String reportJson) {
        HaReportHelper.getInstance().reportHaInfo(HaEvent.GLOBAL_SEARCH_MODEL_RANK_RECALL_DELAY.getCode(), reportJson);
    }

    /**
     * 上报离线同步失败
     *
     * @param source 数据同步来源
     */
    public static void reportOfflineSyncFailure(String source) {
        // Count is never set here, so a failure report carries the builder default of 0.
        OfflineDataReportBean reportBean = OfflineDataReportBean.builder()
                .setErrorCode(OfflineSyncResultCode.FAIL.getCode())
                .setTimestamp(System.currentTimeMillis())
                .setSource(source)
                .build();
        reportOfflineSync(JsonUtils.beanToJson(reportBean));
    }

    /**
     * 上报离线同步成功
     *
     * @param count 同步数量
     * @param source 数据同步来源
     */
    public static void reportOfflineSyncSuccess(int count, String source) {
        // Same as the failure report, but with the success code and the number of synced items.
        OfflineDataReportBean reportBean = OfflineDataReportBean.builder()
                .setErrorCode(OfflineSyncResultCode.SUCCESS.getCode())
                .setTimestamp(System.currentTimeMillis())
                .setCount(count)
                .setSource(source)
                .build();
        reportOfflineSync(JsonUtils.beanToJson(reportBean));
    }

    /**
     * 上报离线同步事件
     *
     * @param reportJson 上报的json数据
     */
    public static void reportOfflineSync(String reportJson) {
        // Shared by both offline sync helpers, and callable directly with a prepared JSON string.
        HaReportHelper.getInstance().reportHaInfo(HaEvent.GLOBAL_SEARCH_OFFLINE_SYNC_EVENT.getCode(), reportJson);
    }

    /**
     * 上报召回开始事件
     *
     * @param reportJson 上报的json数据
     */
    public static void reportRecallStart(String reportJson) {
        HaReportHelper.getInstance().reportHaInfo(HaEvent.GLOBAL_SEARCH_RECALL_START_EVENT.getCode(), reportJson);
    }
}
