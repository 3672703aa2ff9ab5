/*
 * Fetches material info for recalled service routines and keeps local storage filled from
 * context-awareness snapshots. queryMaterialInfos only reads the cache, while syncMaterialInfo
 * deduplicates content routines, sends snapshot queries in batches through SnapshotQueryOperator,
 * schedules a retry five minutes later and, when futures come back, waits for them on a thread
 * pool and replaces the stored materials. The retry task and reporting info are instance state
 * shared across these steps, and a finished recording cancels the retry if it has not run yet.
 * Outcomes are counted into the SyncDataReportingInfo given to the constructor.
 */
package com.huawei.servicesrecommend.awareness;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.common.util.ThreadPool;
import com.huawei.hiai.awareness.client.AwarenessSnapshot;
import com.huawei.intelligence.component.Container;
import com.huawei.schedule.data.DelayedExTask;
import com.huawei.servicesrecommend.RecommendServices;
import com.huawei.servicesrecommend.data.ContentRoutineBean;
import com.huawei.servicesrecommend.data.MaterialInfoBean;
import com.huawei.servicesrecommend.database.MaterialInfoCache;
import com.huawei.servicesrecommend.database.MaterialInfoDao;
import com.huawei.servicesrecommend.hareporter.SyncDataReportingInfo;
import com.huawei.servicesrecommend.recall.intentrecall.ServiceRoutineInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MaterialInfoRetriever {
    private static final String TAG = "MaterialInfoRetriever";
    private static final String DATA_ID_KEY = "Data-ID";
    private static final String INTENT_NAME_KEY = "intentName";
    private static final String PACKAGE_NAME_KEY = "packageName";
    private static final String LABEL_NAME_KEY = "labelName";
    private static final String MATERIAL_NAME_KEY = "materialName";
    /**
     * Snapshot type and Data-ID argument value sent with every snapshot built here.
     */
    private static final int AWARENESS_SNAPSHOT_TYPE = 100000000;
    private static final int DATA_ID_VALUE = 100000533;

    private final MaterialInfoCache materialInfoCache;
    private final SnapshotQueryOperator snapshotQueryOperator;
    /**
     * Set only by the second constructor; syncMaterialInfo and the recording path report through
     * it, so syncing needs the instance built with it.
     */
    private SyncDataReportingInfo reportingInfo;
    /**
     * Replaced on every syncMaterialInfo call; collectMaterialInfo checks and cancels whichever
     * task is current.
     */
    private DelayedExTask retryTask;

    public MaterialInfoRetriever() {
        Logger.info(TAG, "Initialized.");
        materialInfoCache = Container.getInstance().getComponentByClass(MaterialInfoCache.class);
        snapshotQueryOperator = new SnapshotQueryOperator();
    }

    public MaterialInfoRetriever(SyncDataReportingInfo reportingInfo) {
        this();
        this.reportingInfo = reportingInfo;
    }

    /**
     * Retrieve the material information from CA and local storage.
     *
     * @param routines The service routine list which get from intent recall module
     * @return The material information list.
     */
    public List<MaterialInfoBean> queryMaterialInfos(List<ServiceRoutineInfo> routines) {
        if (routines == null) {
            Logger.warn(TAG, "Query material info failed: input service routine is null.");
            return Collections.emptyList();
        }
        Logger.info(TAG, "Start to query material info, routine list size: %d", routines.size());
        // Null routines are skipped and routines with no cached match are dropped, so e.g. 5
        // routines with 2 cache hits give 2 materials, in input order.
        return routines.stream()
                .filter(Objects::nonNull)
                .map(this::queryMaterialInfo)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     *  Synchronize the content of the material and save it into local storage.
     *
     * @param contentRoutines The init routine of intent or content.
     */
    public void syncMaterialInfo(List<ContentRoutineBean> contentRoutines) {
        Logger.info(TAG, "Start to sync material info from CA");
        HashSet<List<String>> distinctSet = new HashSet<>();
        // Removes later routines whose learning key, intent, domain id and package name equal an
        // earlier one, keeping the first; the list is changed in place, so it must be mutable.
        // Routines without a package name stay in the list but get no snapshot.
        contentRoutines.removeIf(contentRoutine -> isDuplicate(distinctSet, contentRoutine));
        List<AwarenessSnapshot> snapshots = contentRoutines.stream()
                .filter(MaterialInfoRetriever::hasPackageName)
                .map(this::buildSnapshot)
                .collect(Collectors.toList());

        List<CompletableFuture<MaterialInfoBean>> futures = snapshotQueryOperator.queryInBatches(snapshots);
        // Scheduled before the outcome is known, even with no futures; a retry on an empty
        // snapshot list returns no futures and does nothing.
        scheduleRetry(snapshots);
        if (hasFutures(futures)) {
            recordAsync(futures);
        } else {
            // With no futures to count, the total is the deduplicated routine count, including
            // routines skipped for having no package name.
            reportingInfo.setMaterialTotalAmount(contentRoutines.size());
            reportingInfo.setMaterialSuccessAmount(0);
            reportingInfo.setSuccess(false);
            reportingInfo.report();
        }
    }

    private AwarenessSnapshot buildSnapshot(ContentRoutineBean contentRoutine) {
        return AwarenessSnapshot.create(AWARENESS_SNAPSHOT_TYPE)
                .putArg(DATA_ID_KEY, DATA_ID_VALUE)
                .putArg(INTENT_NAME_KEY, contentRoutine.getAppIntent())
                .putArg(PACKAGE_NAME_KEY, contentRoutine.getPackageName())
                .putArg(LABEL_NAME_KEY, contentRoutine.getLabelName())
                .putArg(MATERIAL_NAME_KEY, contentRoutine.getLearningKey());
    }

    private static boolean hasPackageName(ContentRoutineBean contentRoutine) {
        return !TextUtils.isEmpty(contentRoutine.getPackageName());
    }

    private void scheduleRetry(List<AwarenessSnapshot> snapshots) {
        retryTask = new DelayedExTask(() -> runRetry(snapshots));
        // Runs once after five minutes unless collectMaterialInfo cancels it first.
        retryTask.delayedExTask(RecommendServices.getInstance(),
                TimeUnit.MINUTES.toMillis(5L));
    }

    private void runRetry(List<AwarenessSnapshot> snapshots) {
        retrySync(snapshots);
    }

    private void retrySync(List<AwarenessSnapshot> snapshots) {
        Logger.info(TAG, "Has not retrieved material info, retry...");
        List<CompletableFuture<MaterialInfoBean>> futures =
                snapshotQueryOperator.queryInBatches(snapshots);
        // Unlike the first attempt, the retry sends no report when the query yields no futures.
        if (hasFutures(futures)) {
            recordAsync(futures);
        }
    }

    private boolean hasFutures(List<CompletableFuture<MaterialInfoBean>> futures) {
        return !futures.isEmpty();
    }

    private void recordAsync(List<CompletableFuture<MaterialInfoBean>> futures) {
        ThreadPool.LIMITED_TASK_EXECUTOR.execute(() -> recordMaterialInfo(futures));
    }

    /**
     * Waits at most two seconds for all futures; a timeout or an exceptionally completed future
     * sends a failure report with zero successes, skips collection so stored materials stay as
     * they were, and leaves the retry scheduled.
     */
    private void recordMaterialInfo(List<CompletableFuture<MaterialInfoBean>> futures) {
        try {
            CompletableFuture<Void> allFutures =
                    CompletableFuture.allOf(futures.toArray(new CompletableFuture[0]));
            allFutures.get(2L, TimeUnit.SECONDS);
            List<MaterialInfoBean> materials =
                    allFutures.thenApply(collectAfterAll(futures)).get();

            // Success counts only non-null results, e.g. 50 futures of which 12 completed with
            // null report 38 of 50.
            reportingInfo.setMaterialTotalAmount(futures.size());
            reportingInfo.setMaterialSuccessAmount(materials.size());
            reportingInfo.setSuccess(true);
            reportingInfo.report();
        } catch (TimeoutException | ExecutionException | InterruptedException e) {
            Logger.warn(TAG, "Exception during recording: %s, retry after 5 minutes",
                    e.getClass().getName());
            reportingInfo.setMaterialTotalAmount(futures.size());
            reportingInfo.setMaterialSuccessAmount(0);
            reportingInfo.setSuccess(false);
            reportingInfo.report();
        }
    }

    private Function<? super Void, List<MaterialInfoBean>> collectAfterAll(
            List<CompletableFuture<MaterialInfoBean>> futures) {
        return (nothing) -> collectMaterialInfo(futures, nothing);
    }

    private List<MaterialInfoBean> collectMaterialInfo(List<CompletableFuture<MaterialInfoBean>> futures, Void nothing) {
        // Clears all stored material info before inserting, so only this round's non-null results
        // remain; a round where every result is null leaves nothing stored.
        MaterialInfoDao.deleteAllMaterialInfo();
        Logger.info(TAG, "Start to record material info to local");
        List<MaterialInfoBean> materialInfoList = futures.stream()
                .filter(CompletableFuture::isDone)
                .map(this::awaitMaterialInfo)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        materialInfoList.forEach(materialInfoCache::insertMaterialInfo);

        // When this round was started by the retry task itself, hasExecuted is true and nothing is
        // cancelled.
        if (!retryTask.hasExecuted()) {
            Logger.info(TAG, "Record finished, cancel retry task!");
            retryTask.cancelTask();
        }
        return materialInfoList;
    }

    /**
     * Turns a failed or interrupted get into null so collectMaterialInfo can drop it.
     */
    private MaterialInfoBean awaitMaterialInfo(CompletableFuture<MaterialInfoBean> future) {
        try {
            return future.get();
        } catch (ExecutionException | InterruptedException e) {
            Logger.warn(TAG, "Failed to get material info!");
            return null;
        }
    }

    private static boolean isDuplicate(HashSet<List<String>> distinctSet,
                                       ContentRoutineBean contentRoutine) {
        // Set.add returns false for an already seen key list; List equality treats null fields as
        // equal, so two routines missing the same field still count as duplicates.
        return !distinctSet.add(Arrays.asList(contentRoutine.getLearningKey(),
                contentRoutine.getAppIntent(), contentRoutine.getDomainId(),
                contentRoutine.getPackageName()));
    }

    /**
     * Cache lookup by intent, package name, label and learning key; an empty Optional means no
     * stored material.
     */
    private Optional<MaterialInfoBean> queryMaterialInfo(ServiceRoutineInfo routine) {
        return materialInfoCache.findMaterialInfo(routine.getAppIntent(),
                routine.getPackageName(), routine.getLabelName(), routine.getLearningKey());
    }
}
