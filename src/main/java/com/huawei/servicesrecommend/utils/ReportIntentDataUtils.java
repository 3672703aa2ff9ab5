/*
 * Groups cached intent request records by calendar date for reporting, and trims the cache after
 * reading it. buildReportingInfos buckets the records under a date string derived from each
 * timestamp and turns every bucket into a RequestReportingInfo. reportAndCleanIntentRequests reads
 * every cached row, builds those groups, then calls keepRowsAfter with the largest record id among
 * the rows it read.
 */
package com.huawei.servicesrecommend.utils;

import com.huawei.agent.freqcontrol.TimeUtil;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.utils.ComponentAware;
import com.huawei.servicesrecommend.database.IntentRequestDataCache;
import com.huawei.servicesrecommend.hareporter.RequestReportingInfo;
import com.huawei.servicesrecommend.hareporter.RequestSavingInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Intent 上报数据生成及数据缓存工具类
 */
public class ReportIntentDataUtils {
    private static final String TAG = "ReportIntentDataUtils";

    /**
     * 将意图请求数据按日期分组，便于上报
     *
     * @param rawDataCollection 原始意图请求数据集合
     * @return 分组后的上报数据
     */
    public static List<RequestReportingInfo> buildReportingInfos(
            Collection<RequestSavingInfo> rawDataCollection) {
        // A null collection gives an empty list instead of an exception.
        if (rawDataCollection == null) {
            Logger.warn(TAG, "rawDataCollection is null");
            return new ArrayList<>(0);
        }

        Logger.info(TAG, "raw data size: %d", rawDataCollection.size());
        Map<String, List<RequestSavingInfo>> timeGroup = new HashMap<>();

        for (RequestSavingInfo data : rawDataCollection) {
            // Records with a zero timestamp share the group keyed by an empty string.
            String time = "";
            long curTimeStamp = data.getTimestamp();
            if (curTimeStamp != 0) {
                time = TimeUtil.getTimeText(TimeUtil.DateFormat.DATE_FORMAT_DATE, curTimeStamp);
            }
            // The first record of a date gets a new list, which put then stores; the result lists
            // follow HashMap iteration order, not date order.
            List<RequestSavingInfo> requestData = timeGroup.getOrDefault(time, new ArrayList<>());
            if (requestData != null) {
                requestData.add(data);
                timeGroup.put(time, requestData);
            }
        }

        // Yields one reporting info per distinct date key.
        return aggregateReportingInfos(timeGroup);
    }

    /**
     * 获取并清除上报缓存
     *
     * @return 上报数据
     */
    public static List<RequestReportingInfo> reportAndCleanIntentRequests() {
        List<RequestReportingInfo> requestInfos = new ArrayList<>(0);
        Collection<RequestSavingInfo> requestCollection = ComponentAware.getComponent(
                IntentRequestDataCache.class).queryAll();
        // The cache is trimmed only when it returned rows; an empty or null result leaves it
        // untouched and returns an empty list.
        if (requestCollection != null && !requestCollection.isEmpty()) {
            Logger.info(TAG, "requestInfo report to HA.");
            requestInfos = buildReportingInfos(requestCollection);
            // The argument is the largest record id among the rows just read.
            ComponentAware.getComponent(IntentRequestDataCache.class).keepRowsAfter(
                    findMaxTimestamp(requestCollection));
        } else {
            Logger.info(TAG, "report HA cache of intent request is empty");
        }
        return requestInfos;
    }

    private static List<RequestReportingInfo> aggregateReportingInfos(
            Map<String, List<RequestSavingInfo>> timeGroup){

        List<RequestReportingInfo> result = new ArrayList<>();
        timeGroup.forEach((time, requestSaveInfos) ->
            addReportingInfo(result, time, requestSaveInfos)
        );
        Logger.info(TAG, "aggregate data list size: %d", result.size());
        return result;
    }

    /**
     * Compares and returns getRecordId values, falling back to 0 for an empty collection.
     */
    private static long findMaxTimestamp(Collection<RequestSavingInfo> requestCollection) {
        return requestCollection.stream()
                .max(Comparator.comparingLong(RequestSavingInfo::getRecordId))
                .map(RequestSavingInfo::getRecordId)
                .orElse(0L);
    }

    /**
     * Raw list types let the lambda in aggregateReportingInfos pass its arguments without casts.
     */
    private static void addReportingInfo(List result, String time, List requestSaveInfos) {
        result.add(new RequestReportingInfo(time, requestSaveInfos));
    }
}
