/*
 * Uploads cached report data older than a cutoff through DecisionHub and puts failed entries back
 * into the cache. reportDataOlderThan queries and then deletes the entries before the cutoff, and
 * doReportData groups them into batches limited by count and total length. Entries whose business
 * is not whitelisted, or whose switch property is not 1, are left out. callReportToCloud sends the
 * entries with a "contents" key through logEvents and the rest through logEventsBatch, and a batch
 * counts as failed only on the logEventsBatch result. Failed entries whose timestamp is within 3
 * days of now are inserted again.
 */
package com.huawei.dis.upload;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemPropertiesUtil;
import com.huawei.dis.communication.net.DecisionHub;
import com.huawei.intelligence.component.Container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class DisReportToCloud {
    private static final String TAG = "DisReportToCloud";

    private static final int SETTING_OPENED_STATUS = 1;

    /**
     * Upper bound on the summed JSON string lengths of one batch.
     */
    private static final int MAX_REPORT_SIZE = 50000;

    private static final int MAX_REPORT_NUM = 28;

    private static final int MAX_DAYS = 3;

    /**
     * An empty batch returns false, but its caller then adds nothing, so nothing is lost.
     */
    private static boolean callReportToCloud(List<DisReportDataCache.ReportData> reportDatas) {
        if (reportDatas.size() > 0) {
            DecisionHub.logEvents(reportDatas.stream()
                .filter(x -> hasContentsKey(JsonUtils.getJsonObject(x.getJsonData()).orElse(new JsonObject())))
                .map(DisReportDataCache.ReportData::getJsonData)
                .collect(Collectors.toList()));
            return DecisionHub.logEventsBatch(reportDatas.stream()
                .filter(x -> !hasContentsKey(JsonUtils.getJsonObject(x.getJsonData()).orElse(new JsonObject())))
                .map(DisReportDataCache.ReportData::getJsonData)
                .collect(Collectors.toList()));
        }

        return false;
    }

    // Reports in batches limited by count and total size; returns the data whose batch failed
    private static List<DisReportDataCache.ReportData> doReportData(Collection<DisReportDataCache.ReportData> reportDatas) {
        int totalSize = 0;
        List<DisReportDataCache.ReportData> reportDatasOneInfo = new ArrayList<>(MAX_REPORT_NUM);
        List<DisReportDataCache.ReportData> unreportDatas = new ArrayList<>(MAX_REPORT_NUM);
        for (DisReportDataCache.ReportData reportData : reportDatas) {
            // Checked before adding, so one batch can overshoot: 49,000 characters plus a
            // 3,000-character entry are sent together as 52,000.
            if (totalSize >= MAX_REPORT_SIZE || reportDatasOneInfo.size() >= MAX_REPORT_NUM) {
                if (!callReportToCloud(reportDatasOneInfo)) {
                    unreportDatas.addAll(reportDatasOneInfo);
                }

                reportDatasOneInfo = new ArrayList<>(MAX_REPORT_NUM);
                totalSize = 0;
            }

            // Entries rejected here are neither sent nor returned as unreported, so they are not
            // re-cached after the delete.
            if (isSettingOpened(reportData.getBusinessType())) {
                totalSize += reportData.getJsonData().length();
                reportDatasOneInfo.add(reportData);
            }
        }
        // Flushes the last partial batch.
        if (!callReportToCloud(reportDatasOneInfo)) {
            unreportDatas.addAll(reportDatasOneInfo);
        }

        return unreportDatas;
    }

    private static DisReportDataCache getDisReportDataCache() {
        return Container
            .getInstance()
            .getComponent(DisReportDataCache.class);
    }

    private static boolean hasContentsKey(JsonObject jsonObjectFormatData) {
        return jsonObjectFormatData.keySet()
            .stream()
            .anyMatch("contents"::equals);
    }

    private static boolean isSettingOpened(int bizCode) {
        if (!DisBizWhiteName.getInstance().isRegistered(bizCode)) {
            Logger.warn(TAG, "checkSettingStatus checkBizIndex error.");
            return false;
        }

        final String bizName = DisBizWhiteName.getInstance().getExtra(bizCode);
        if (bizName == null) {
            Logger.warn(TAG, "checkSettingStatus bizName is empty error.");
            return false;
        }

        // Each business reads the property named by its whitelist extra; when that property is
        // unset, the "1" default means the setting counts as open.
        String status = SystemPropertiesUtil.getProp(bizName, Integer.toString(SETTING_OPENED_STATUS));
        if (TextUtils.isEmpty(status)) {
            Logger.warn(TAG, "checkSettingStatus getProp is empty");
            return false;
        }

        // 1 is passed to CommonUtil.getInteger as its fallback argument, and only a value of
        // exactly 1 opens the setting.
        int statusInt = CommonUtil.getInteger(status, SETTING_OPENED_STATUS);
        Logger.debug(TAG, "checkSettingStatus getPropInt = %d", statusInt);
        return statusInt == SETTING_OPENED_STATUS;
    }

    /**
     * Synchronized so that one call's query, delete and re-insert do not interleave with
     * another's; the query runs before the delete so the entries are read before they are removed.
     */
    public static synchronized void reportDataOlderThan(long beforeTimestamp) {
        Collection<DisReportDataCache.ReportData> reportDatas = getDisReportDataCache().queryBefore(beforeTimestamp);
        getDisReportDataCache().deleteBefore(beforeTimestamp);

        long currentTimestamp = System.currentTimeMillis();
        // Window of plus or minus 3 days (259,200,000 ms) around now.
        final long maxTimestamp = currentTimestamp + TimeUnit.DAYS.toMillis(MAX_DAYS);
        final long minTimestamp = currentTimestamp - TimeUnit.DAYS.toMillis(MAX_DAYS);

        // Failed data is cached again only if its timestamp is within MAX_DAYS of now
        doReportData(reportDatas)
            .forEach(reportData -> {
                final long timestamp = reportData.getTimestamp();
                if (timestamp > minTimestamp && timestamp < maxTimestamp) {
                    getDisReportDataCache().insertReportData(reportData.getTimestamp(), reportData.getBusinessType(), reportData.getJsonData());
                }
            });
    }
}
