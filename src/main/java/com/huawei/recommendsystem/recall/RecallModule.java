/*
 * Runs one recall round. It clears the shared RecallCollection, refreshes decay state, and starts
 * five recall tasks that all write into that collection. It then awaits each task, reports the
 * names they return as timeout sources and records the round for decay control. The same
 * collection and DecayControl are reused across calls, so recall returns the live collection that
 * the next call clears.
 */
package com.huawei.recommendsystem.recall;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.recommendsystem.database.GlobalSearchConfigDao;
import com.huawei.recommendsystem.entity.ServiceType;
import com.huawei.recommendsystem.hareportor.RecallReportRecord;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.recommendsystem.recall.task.AppStatRecordRecallTask;
import com.huawei.recommendsystem.recall.task.CombinedRoutineRecallTask;
import com.huawei.recommendsystem.recall.task.DefaultRecallTask;
import com.huawei.recommendsystem.recall.task.MostlyUsedRecallTask;
import com.huawei.recommendsystem.recall.task.RecentlyUsedFromCaRecallTask;
import com.huawei.recommendsystem.recall.task.UsageRecallTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 召回模块
 *
 */
public class RecallModule {
    private static final String TAG = "RecallModule";
    /**
     * Fallback recall timeout when the config value is missing or not positive.
     */
    private static final long DEFAULT_TIMEOUT = 300L;

    private final RecallCollection collection = new RecallCollection();

    private final DecayControl decayControl = new DecayControl();

    /**
     * Awaits each task in list order; only non-empty names from awaitResult are kept, and recall
     * reports them as timeout sources.
     */
    private List<String> collectServiceNames(List<DefaultRecallTask> tasks) {
        List<String> result = new ArrayList<>();
        for (DefaultRecallTask task : tasks) {
            String serviceName = task.awaitResult();
            if (!TextUtils.isEmpty(serviceName)) {
                result.add(serviceName);
            }
        }
        return result;
    }

    private List<DefaultRecallTask> createTasks() {
        List<DefaultRecallTask> tasks = new ArrayList<>();
        long recallTimeout = GlobalSearchConfigDao.getLong("recallTimeout", DEFAULT_TIMEOUT);
        // A configured 0 or negative value also falls back to 300, so each task gets a positive
        // timeout.
        recallTimeout = recallTimeout > 0 ? recallTimeout : DEFAULT_TIMEOUT;

        // All five tasks share the module's collection and decay control; list order is the order
        // they are started and awaited.
        tasks.add(new CombinedRoutineRecallTask(recallTimeout, collection).withDecayControl(decayControl));
        tasks.add(new RecentlyUsedFromCaRecallTask(recallTimeout, collection).withDecayControl(decayControl));
        tasks.add(new AppStatRecordRecallTask(recallTimeout, collection).withDecayControl(decayControl));
        tasks.add(new MostlyUsedRecallTask(recallTimeout, collection).withDecayControl(decayControl));
        tasks.add(new UsageRecallTask(recallTimeout, collection).withDecayControl(decayControl));
        return tasks;
    }

    private void runTasks(List<DefaultRecallTask> tasks) {
        for (DefaultRecallTask task : tasks) {
            // Every task is started before any is awaited, so they can run at the same time.
            task.start();
        }
    }

    /**
     * 模型召回
     *
     * @param recallReportRecord 上报类
     * @return RecallCollection 不会为空，size取决于数据库时候有数据。
     */
    public RecallCollection recall(RecallReportRecord recallReportRecord) {
        long start = System.currentTimeMillis();
        // Cleared first because the same instance was handed out by the previous call and still
        // holds its results.
        collection.clear();
        // Decay state must be loaded before the tasks are created, because each task reads it
        // through withDecayControl.
        decayControl.load();
        List<DefaultRecallTask> tasks = createTasks();
        // Tasks run on the recommend thread pool, all writing into the shared collection; their
        // results are awaited when the service names are collected.
        runTasks(tasks);

        List<String> names = collectServiceNames(tasks);
        // Timeout sources are set only when at least one exists; otherwise the record is left
        // untouched.
        if (CollectionUtils.isNotEmpty(names)) {
            recallReportRecord.setTimeoutSources(names);
        }

        Logger.info(TAG, "recallServices count: %d, recallCard count: %d, time cost is : %d",
            collection.countByServiceType(ServiceType.OHOS_APP), collection.countByServiceType(ServiceType.OHOS_FA),
            System.currentTimeMillis() - start);

        // Recorded only after every task has been awaited; the timestamp counts toward the next
        // load, not this round.
        decayControl.recordRecall();
        return collection;
    }
}
