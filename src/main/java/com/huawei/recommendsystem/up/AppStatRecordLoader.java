/*
 * Pulls app usage statistics for a 1-day and a 7-day window from a short-memory label loader,
 * turns each JSON reply into record beans and replaces the stored rows for that window. syncData
 * drives the flow. It skips the work if a sync already succeeded today, then queries each window
 * in turn and hands the reply to parseAndSaveRecords. It reports every window that fails and
 * stores the success time only when both windows succeed. One labelArgs map is reused for every
 * query, so only its interval entry changes between windows.
 */
package com.huawei.recommendsystem.up;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.loader.ShortMemoryLoader;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.common.util.TimeUtil;
import com.huawei.recommendsystem.config.bean.AppStatRecordIntervalDays;
import com.huawei.recommendsystem.database.AppStatRecordDao;
import com.huawei.recommendsystem.database.GlobalSearchConfigDao;
import com.huawei.recommendsystem.database.bean.AppStatRecordBean;
import com.huawei.recommendsystem.hareportor.HaReportManager;
import com.huawei.recommendsystem.up.rsp.AppStatRecord;
import com.huawei.recommendsystem.up.rsp.AppStatRecordRsp;
import com.huawei.recommendsystem.up.rsp.AppStatRecordValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * 应用使用统计数据集（包括1天和7天）
 */
public class AppStatRecordLoader {
    /**
     * Windows queried by syncData, in this order; each value is both the query argument and the
     * intervalDays key under which rows are replaced.
     */
    private static final int[] intervalDaysValues = {1,7};
    private static final String logTag = "AppStatRecordLoader";
    private static final String recordLabelName = "AppStatRecord";
    private static final String getRecordLabel = "get_record";
    private static final String loadSuccessTimeKey = "appStatRecordLoadSuccessTime";
    private static final String recordKey = "record";
    private static final String intervalDaysKey = "intervalDays";

    private AppStatRecordLoader() {

    }

    /**
     * Drops entries without details or package name, because toRecordBean reads the details fields
     * directly.
     */
    private static boolean hasValidRecord(AppStatRecordValue entry) {
        return entry.getDetails() != null && !TextUtils.isEmpty(entry.getPackageName());
    }

    /**
     * The window value is stored on each bean, so rows of the 1-day and 7-day windows stay apart.
     */
    private static AppStatRecordBean toRecordBean(int intervalDays, AppStatRecordValue entry) {
        return AppStatRecordBean.builder()
            .packageName(entry.getPackageName())
            .intervalDays(intervalDays)
            .count(entry.getDetails().getCount())
            .duration(entry.getDetails().getDuration())
            .usedDays(entry.getDetails().getUsedDays())
            .build();
    }

    /**
     * Returns false, leaving stored rows untouched, when the content is empty, is not a JSON
     * object, lacks a non-null "result", or that result does not map to a response with a record.
     * The "result" field holds a JSON string that is parsed a second time into AppStatRecordRsp.
     */
    private static boolean parseAndSaveRecords(String labelContent, int intervalDays) {
        if (TextUtils.isEmpty(labelContent)) {
            Logger.warn(logTag, "Get AppStatRecordRsp empty, intervalDays = %d", intervalDays);
            return false;
        }

        Optional<JsonObject> rspJsonOpt = JsonUtils.getJsonObject(labelContent);
        if (!rspJsonOpt.isPresent()) {
            Logger.warn(logTag, "Parse AppStatRecordRsp failed");
            return false;
        }
        JsonObject rspJson = rspJsonOpt.get();

        if (!rspJson.has("result") || rspJson.get("result").isJsonNull()) {
            Logger.warn(logTag, "Parse AppStatRecordRsp failed");
            return false;
        }
        String result = rspJson.get("result").getAsString();
        Optional<AppStatRecordRsp> rspOpt = JsonUtils.jsonToBean(result, AppStatRecordRsp.class);
        if (!rspOpt.isPresent()) {
            Logger.warn(logTag, "Parse AppStatRecordRsp failed");
            return false;
        }

        AppStatRecord record = rspOpt.get().getAppStatRecord();
        if (record == null) {
            Logger.warn(logTag, "Get AppStatRecord failed, intervalDays = %d", intervalDays);
            return false;
        }
        // If every entry is filtered out, an empty list still goes to the refresh and a success
        // with count 0 is reported.
        List<AppStatRecordBean> recordBeans = record.getAppStatRecordValues().stream()
                .filter(Objects::nonNull)
                .filter(AppStatRecordLoader::hasValidRecord)
                .map(record1 -> toRecordBean(intervalDays, record1))
                .collect(Collectors.toList());

        AppStatRecordDao.refreshByIntervalDays(intervalDays, recordBeans);
        HaReportManager.reportOfflineSyncSuccess(recordBeans.size(),
            AppStatRecordIntervalDays.getLabelName(intervalDays));
        return true;
    }

    /**
     * 同步应用使用统计数据
     *
     * @return true - 同步成功，false - 同步失败
     */
    public static boolean syncData() {
        Logger.info(logTag, "syncData");
        long loadSuccessTime = System.currentTimeMillis();
        // With nothing stored, the default 0 is compared with now, so a first run syncs. A stored
        // time on the same day makes the call return true without querying.
        if (TimeUtil.isSameDay(GlobalSearchConfigDao.getLong(loadSuccessTimeKey, 0L), loadSuccessTime)) {
            Logger.warn(logTag, "Loader success in the same day, no need sync again.");
            return true;
        }

        ShortMemoryLoader shortMemoryLoader = new ShortMemoryLoader();
        Map<String, Object> labelArgs = new HashMap<>();
        labelArgs.put(recordKey, recordLabelName);
        // Starts true and is ANDed with each window's result, and a failing window does not stop
        // the loop. Example: the 1-day window fails and the 7-day window succeeds, giving false.
        // The 7-day rows are refreshed, but no success time is stored, so the next call retries
        // both windows.
        boolean loadResult = true;
        for (int intervalDays : intervalDaysValues) {
            labelArgs.put(intervalDaysKey, intervalDays);
            boolean result = parseAndSaveRecords(shortMemoryLoader.getWithMapArgs(getRecordLabel, labelArgs),
                intervalDays);
            if (!result) {
                HaReportManager.reportOfflineSyncFailure(AppStatRecordIntervalDays.getLabelName(intervalDays));
            }
            loadResult = loadResult && result;
        }

        if (loadResult) {
            GlobalSearchConfigDao.putObject(loadSuccessTimeKey, loadSuccessTime);
        }

        return loadResult;
    }
}
