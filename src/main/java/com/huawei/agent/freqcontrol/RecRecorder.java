/*
 * Persists bubble pop times in a single DataStore fact, keyed by package key, with the pop time
 * stored as text in DATE_FORMAT_NORMAL. Every operation fetches the fact with queryOrCreate,
 * changes it and writes it back with DataStore.store, so each call is a separate
 * read-modify-write. BubbleRecController writes with add, reads with query and prunes with the two
 * delete methods.
 */
package com.huawei.agent.freqcontrol;

import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.decision.integration.operator.datacenter.DataStore;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

/**
 * 推荐气泡弹出记录的存储、查询与清理
 *
 */
public class RecRecorder {
    private static final String TAG = "RecRecorder";

    private static final String BUBBLE_POP_RECORD_FACT_NAME = "HIPLAY_BUBBLE_POP_RECORD";

    private RecRecorder() {
    }

    /**
     * 记录指定的气泡弹出记录
     *
     * @param pkgKey 包名类别标识
     */
    public static void add(@NonNull String pkgKey) {
        BaseFact popRecordFact = DataStore.queryOrCreate(BUBBLE_POP_RECORD_FACT_NAME, null);
        // The time is stored as text with second precision, so a timestamp parsed back from it has
        // no milliseconds.
        String timeText = TimeUtil.getTimeText(TimeUtil.DateFormat.DATE_FORMAT_NORMAL);
        Logger.debug(TAG, "add record { %s - %s }.", pkgKey, timeText);
        popRecordFact.set(pkgKey, timeText);
        DataStore.store(popRecordFact);
    }

    /**
     * 删除指定的气泡弹出记录
     *
     * @param pkgKey 包名类别标识
     */
    public static void delete(String pkgKey) {
        BaseFact popRecordFact = DataStore.queryOrCreate(BUBBLE_POP_RECORD_FACT_NAME, null);
        popRecordFact.remove(pkgKey);
        DataStore.store(popRecordFact);
    }

    /**
     * 获取指定的气泡弹出时间
     *
     * @param pkgKey 包名类别标识
     * @return 气泡弹出记录文本表达
     */
    public static String query(@NonNull String pkgKey) {
        String timeText = DataStore.queryOrCreate(BUBBLE_POP_RECORD_FACT_NAME, null).getString(pkgKey);
        // A missing key becomes an empty string rather than null, and callers treat that as no
        // record.
        return timeText == null ? "" : timeText;
    }

    /**
     * 删除旧的气泡弹出记录
     */
    public static void delete() {
        BaseFact popRecordFact = DataStore.queryOrCreate(BUBBLE_POP_RECORD_FACT_NAME, null);
        Map<String, Object> recordsMap = popRecordFact.getValues();
        // With no values there is nothing to prune, so the fact is not stored again.
        if (recordsMap == null || recordsMap.isEmpty()) {
            Logger.debug(TAG, "NO any pop record.");
            return;
        }

        recordsMap.entrySet().removeIf(entry -> {
            Object rData = entry.getValue();
            // Entries whose value is not a String are always kept.
            if (!(rData instanceof String)) {
                return false;
            }

            // 移除一天前弹出的记录
            String popTime = (String) rData;
            long time = TimeUtil.getTimestamp(TimeUtil.DateFormat.DATE_FORMAT_NORMAL, popTime);
            // A time that fails to parse, or one later than now, makes compareTime return
            // INVALID_TIMESTAMP, so that entry is kept. Only records at least one whole day old
            // are removed: 25 h old gives 1 and goes, 23 h old gives 0 and stays.
            boolean shouldRemove = TimeUtil.compareTime(time, System.currentTimeMillis(), TimeUnit.DAYS)
                    >= 1L;
            if (shouldRemove) {
                Logger.info(TAG, "remove record { %s - %s } more than 1 Day.", entry.getKey(), popTime);
            }
            return shouldRemove;
        });
        // The fact is stored after pruning even when no entry was removed.
        DataStore.store(popRecordFact);
    }
}
