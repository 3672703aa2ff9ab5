/*
 * Runs work sent to a remote binder service, chosen by a type string: a decision-flow event, a
 * throttled data upload, three cache-draining report jobs, a system-init step or a training-data
 * job. One static delayed task shuts the process down, and every call restarts its 60-second
 * countdown, so the process ends after a minute without calls. When the request data flags the
 * task as coming from the main process, TempTaskProvideOperator is held on entry and released by
 * releaseOperator once the chosen branch finishes or rejects the task. Report helpers are reached
 * by reflection, and reflection failures are logged instead of thrown.
 */
package com.huawei.tempservice.service;

import android.app.Application;
import android.os.Process;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DecisionflowCallback;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.decisionflow.keyvalue.ParameterUpdateHelper;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.integration.operator.system.SystemService;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowResult;
import com.huawei.intelligence.hibrain.decisionflow.util.ThreadUtil;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.data.DelayedExTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * For remote service
 */
public class TempTaskServiceImpl extends ITempTaskService.Stub {
    private static final String logTag = "TempTaskServiceImpl";

    /**
     * Reporter class loaded by the decision-flow, estimator and awareness-fence report methods;
     * each batch constructs one instance with the application.
     */
    private static final String reporterClassName = "com.huawei.atom.hianalytics.HiAnalyticsReporter";

    /**
     * Idle timeout used both by the constructor and by each executeTask call.
     */
    private static final int taskTimeoutSeconds = 60;

    /**
     * Static, so every instance of this service shares one countdown. The kill is posted to the
     * app handler, and the process drops its foreground flag before Process.killProcess ends it.
     */
    private static DelayedExTask terminateTask = new DelayedExTask(
        () -> HwRecSysApp.getInstance().getHandler().post(() -> {
            Logger.info(logTag, "It's time to terminate the child process!");
            TempTaskUtil.setProcessForeground(false);
            Process.killProcess(Process.myPid());
        }));

    TempTaskServiceImpl() {
        // Arming the timer at construction ends the process after 60 s even if no task ever
        // arrives.
        terminateTask.delayedExTask(Decisionflow.getInstance(), TimeUnit.SECONDS.toMillis(taskTimeoutSeconds));
    }

    @Override
    public void executeTask(String type, Map data, IDecisionCallback callback) throws RemoteException {
        // Cancel then re-arm so the countdown restarts from this call.
        terminateTask.cancelTask();
        terminateTask.delayedExTask(Decisionflow.getInstance(), TimeUnit.SECONDS.toMillis(taskTimeoutSeconds));
        // Work on a copy of the caller's map; a null map makes the HashMap constructor throw
        // NullPointerException.
        Map realData = new HashMap(data);
        Object tempTaskIsFromMainProcessObject = realData.get("tempTaskIsFromMainProcess");
        // Only a real Boolean counts, so a string value such as "true" is read as false.
        boolean isTempTaskFromMain =
            tempTaskIsFromMainProcessObject instanceof Boolean ? (boolean) tempTaskIsFromMainProcessObject : false;
        Logger.info(logTag,
            "execute task in temp task service type: %s, from main: %b", type, isTempTaskFromMain);
        if (isTempTaskFromMain) {
            // Held before dispatch; each branch below that completes here, and the default case,
            // must pair this with releaseOperator.
            TempTaskProvideOperator.getInstance().hold();
        }
        // A null type makes this switch throw NullPointerException; unknown strings are logged
        // and their hold on the operator released.
        switch (type) {
            case "decisionflowTask":
                dispatchDecisionflow(isTempTaskFromMain, realData, callback);
                break;
            case "disDataReportTask":
                reportDisDataThrottled(isTempTaskFromMain, realData);
                break;
            case "decisionflowHaReportTask":
                runDecisionflowCacheReport(isTempTaskFromMain);
                break;
            case "estimatorHaReportTask":
                runEstimatorCacheReport(isTempTaskFromMain);
                break;
            case "decisionflowSystemReadyTask":
                runSystemReadyTask(isTempTaskFromMain, callback);
                break;
            case "awarenessFenceHaReportTask":
                runAwarenessFenceReport(isTempTaskFromMain);
                break;
            case "generateHiTrainingData":
                runTrainingDataTask(isTempTaskFromMain);
                break;
            default:
                Logger.info(logTag, "unknown type task");
                releaseOperator(isTempTaskFromMain);
                break;
        }
    }

    /**
     * The report jobs run on the shared thread pool so the binder call returns at once; their
     * release happens later on the pool thread.
     */
    private void runDecisionflowCacheReport(boolean isFromMainProcess) {
        ThreadUtil.getThreadPool().execute(() -> {
            reportDecisionflowCache(isFromMainProcess);
        });
    }

    private void runEstimatorCacheReport(boolean isFromMainProcess) {
        ThreadUtil.getThreadPool().execute(() -> {
            reportEstimatorCache(isFromMainProcess);
        });
    }

    private void runTrainingDataTask(boolean isFromMainProcess) {
        ThreadUtil.getThreadPool().execute(() -> {
            generateTrainingData(isFromMainProcess);
        });
    }

    private void runAwarenessFenceReport(boolean isFromMainProcess) {
        ThreadUtil.getThreadPool().execute(() -> {
            reportAwarenessFenceCache(isFromMainProcess);
        });
    }

    private void runSystemReadyTask(boolean isFromMainProcess, IDecisionCallback callback) {
        Map data = new HashMap<>(1);
        // The callback receives the empty map created above once initialization and all its
        // results settle.
        Decisionflow.getInstance()
            .doInitSystemByTempTaskService()
            .whenComplete((results, error) -> onSystemInitResults(callback, data, isFromMainProcess, results, error));
    }

    /**
     * Synchronized so two concurrent calls cannot both pass the check before the new timestamp is
     * saved.
     */
    private synchronized void reportDisDataThrottled(boolean isFromMainProcess, Map data) {
        long lastReportTime = ParameterUpdateHelper.getLongValue("lastDisReportTime");
        long thresholdTime = TimeUnit.HOURS.toMillis(2L);
        long currentTime = System.currentTimeMillis();
        // With a two-hour threshold, a report saved at 10:00 blocks a call at 11:30, which only
        // releases the operator and returns.
        if (!ParameterUpdateHelper.isChangeExceeding(lastReportTime, currentTime, thresholdTime)) {
            Logger.debug(logTag, "no need to update know.");
            releaseOperator(isFromMainProcess);
            return;
        }
        currentTime = System.currentTimeMillis();
        // Saved before the upload starts, so a failing upload still blocks retries for two hours.
        ParameterUpdateHelper.saveValue("lastDisReportTime", String.valueOf(currentTime));
        long reportDataTime =
                CommonUtil.getLong(String.valueOf(data.get("timestamp")), currentTime);
        ThreadUtil.getThreadPool().execute(() -> {
            reportDisDataToCloud(reportDataTime, isFromMainProcess);
        });
    }

    /**
     * Check whether the task is valid
     *
     * @param data {Map} params
     * @return {boolean} true if the map is null or carries a non-empty category or id
     */
    private boolean isTaskValid(Map data) {
        // For example {"id":"a"} passes, {"category":""} with no id fails, and a null map passes.
        if (data == null || isNonEmptyString(data.get("category"))
                || isNonEmptyString(data.get("id"))) {
            return true;
        }
        return false;
    }

    private boolean isNonEmptyString(Object obj) {
        return obj instanceof String && !((String) obj).isEmpty();
    }

    /**
     * A rejected task releases the operator here; an accepted one is handed on without a release
     * in this method.
     */
    private void dispatchDecisionflow(boolean isFromMainProcess, Map data, IDecisionCallback callback) {
        if (!isTaskValid(data)) {
            releaseOperator(isFromMainProcess);
            return;
        }
        if (isFromMainProcess) {
            // Main-process tasks go straight to tempTaskExecute; the others go through Executor
            // with a DecisionflowDistributor.
            Decisionflow.getInstance().tempTaskExecute(DfEventBuilder.createFromEventData(data, callback));
        } else {
            Executor.distribute(new DecisionflowDistributor(
                    DfEventBuilder.createFromEventData(data, callback)));
        }
    }

    private void onSystemInitResults(IDecisionCallback callback,
            Map data, boolean isFromMainProcess, List<CompletableFuture<DecisionflowResult>> results, Throwable error) {
        CompletableFuture<Boolean> aggregateFuture;
        // An init error or an empty result list completes at once, so the callback and release are
        // not held up.
        if (error != null || results == null || results.isEmpty()) {
            aggregateFuture = new CompletableFuture<>();
            aggregateFuture.complete(Boolean.TRUE);
        } else {
            // Chains every result: for three futures, result 0 is mapped and then combined with
            // result 1 and then result 2, so the chain settles only after all three; a failed
            // result completes it exceptionally.
            aggregateFuture = results.get(0).thenApply(dfResult -> Boolean.FALSE);
            for (int i = 1; i < results.size(); i++) {
                aggregateFuture = aggregateFuture.thenCombine((results.get(i)),
                        (previousFlag, nextDfResult) -> null);
            }
        }
        // whenComplete runs on success and failure alike, so the callback and release happen
        // either way.
        aggregateFuture.whenComplete((result, exception) ->
                finishSystemReady(callback, data, isFromMainProcess, result, exception));
    }

    private void finishSystemReady(IDecisionCallback callback,
            Map data, boolean isFromMainProcess, Boolean result, Throwable exception) {
        // The aggregated value and any exception are ignored; the callback always gets the same
        // empty map.
        new DecisionflowCallback(callback).hasPosted(data);
        releaseOperator(isFromMainProcess);
        Logger.info(logTag, "finish decisionflow system ready task");
    }

    /**
     * Calls a static reportDataOlderThan(long) found by name; the release after the try also runs
     * when the class or method is absent.
     */
    private void reportDisDataToCloud(long reportDataTime, boolean isFromMainProcess) {
        try {
            Class disReporterToCloud = Class.forName("com.huawei.dis.upload.DisReportToCloud");
            Method method = disReporterToCloud.getDeclaredMethod("reportDataOlderThan", long.class);
            method.invoke(null, reportDataTime);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Logger.error(logTag, "failed to execute report task to cloud.");
        }
        releaseOperator(isFromMainProcess);
    }

    private void reportDecisionflowCache(boolean isFromMainProcess) {
        String className = "com.huawei.atom.decisionflow.datareporter.DfReportingInfoDbCache";
        // Drains the decision-flow report cache, then releases the operator.
        drainCache(className, this::reportDecisionflowRecords);
        releaseOperator(isFromMainProcess);
    }

    /**
     * Every record is passed as a Map to reportDecisionflow; the first reflection failure stops
     * the rest of the batch.
     */
    private void reportDecisionflowRecords(Collection recordList) {
        try {
            Class<?> clz = Class.forName(reporterClassName);
            Object reporter = clz.getConstructor(Application.class).newInstance(HwRecSysApp.getInstance());
            for (Object record : recordList) {
                clz.getDeclaredMethod("reportDecisionflow", Map.class).invoke(reporter, record);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException
                 | InvocationTargetException e) {
            Logger.error(logTag, "ha does not exist or failed to execute report task to ha: %s", e.getMessage());
        }
    }

    private void reportEstimatorCache(boolean isFromMainProcess) {
        String className = "com.huawei.estimator.datareporter.EstimatorReportingInfoDbCache";
        // Drains the estimator report cache, then releases the operator.
        drainCache(className, this::reportEstimatorRecords);
        releaseOperator(isFromMainProcess);
    }

    private void generateTrainingData(boolean isFromMainProcess) {
        try {
            // Static generateDataAndReport is found by name; failures are logged and the operator
            // is released after.
            Class<?> clz = Class.forName("com.huawei.agent.generatedata.TrainingDataReportManager");
            clz.getDeclaredMethod("generateDataAndReport").invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            Logger.error(logTag, "failed to execute generate HiTrainingData task.");
        }

        releaseOperator(isFromMainProcess);
    }

    private void reportEstimatorRecords(Collection recordList) {
        try {
            Class<?> clz = Class.forName(reporterClassName);
            Object reporter = clz.getConstructor(Application.class).newInstance(HwRecSysApp.getInstance());
            // Records are cast to string maps so the "scores" entry can be checked.
            for (Map<String, String> record : (Collection<Map<String, String>>) recordList) {
                // A non-empty scores value selects reportEstimatorTraining; an absent or empty one
                // selects reportEstimatorPredicting.
                if (record.containsKey("scores")
                        && !TextUtils.isEmpty(record.get("scores"))) {
                    clz.getDeclaredMethod("reportEstimatorTraining", Map.class).invoke(reporter, record);
                } else {
                    clz.getDeclaredMethod("reportEstimatorPredicting", Map.class).invoke(reporter, record);
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException
                | InvocationTargetException e) {
            Logger.error(logTag, "ha does not exist or failed to execute report task to ha: %s", e.getMessage());
        }
    }

    private void reportAwarenessFenceCache(boolean isFromMainProcess) {
        String className = "com.huawei.atom.awareness.hareporter.CaFenceReportingInfoDbCache";
        // Drains the awareness-fence report cache, then releases the operator.
        drainCache(className, this::reportAwarenessFenceRecords);
        releaseOperator(isFromMainProcess);
    }

    private void reportAwarenessFenceRecords(Collection recordList) {
        try {
            Class<?> clz = Class.forName(reporterClassName);
            Object reporter = clz.getConstructor(Application.class).newInstance(HwRecSysApp.getInstance());
            for (Object record : recordList) {
                // Each record goes to reportAwarenessFence; a failure aborts the remaining
                // records.
                clz.getDeclaredMethod("reportAwarenessFence", Map.class).invoke(reporter, record);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException
                 | InvocationTargetException  e) {
            Logger.error(logTag, "ha does not exist or failed to execute report task to ha: %s", e.getMessage());
        }
    }

    /**
     * Loads the cache class by name, reads every row with queryAll, forwards the rows only when
     * reporting is allowed, and then removes those same rows with deleteAll.
     */
    private void drainCache(String className, Consumer<Collection<Map<String, String>>> forwardTask) {
        try {
            Class<?> cacheClass = Class.forName(className);
            Object cacheInstance = cacheClass.getConstructor().newInstance();
            Object result = cacheClass.getDeclaredMethod("queryAll").invoke(cacheInstance);
            // An unexpected queryAll result returns before deleteAll, so the rows stay cached.
            if (!(result instanceof Collection)) {
                Logger.error(logTag, "%s::queryAll return unexpected result", className);
                return;
            }
            Collection<Map<String, String>> reportDataList = (Collection<Map<String, String>>) result;
            // Reporting needs both the China version flag and the experience setting; without them
            // the rows are deleted unsent.
            boolean isReportEnabled = SystemUtil.CHINA_VERSION && SystemService.isExperienceEnable();
            if (isReportEnabled) {
                forwardTask.accept(reportDataList);
            }
            // deleteAll receives the queried collection, and it runs even when the forward step
            // logged a failure, since the report methods catch their own reflection errors.
            cacheClass.getDeclaredMethod("deleteAll", Collection.class).invoke(cacheInstance, reportDataList);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | InstantiationException e) {
            // For InvocationTargetException the cause holds the real error message, so it is
            // logged instead.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Logger.error(logTag, "something error with reporting cache: %s", cause.getMessage());
        }
    }

    /**
     * Tasks not from the main process never took a hold, so nothing is released for them.
     */
    private void releaseOperator(boolean isFromMainProcess) {
        if (isFromMainProcess) {
            TempTaskProvideOperator.getInstance().release();
        }
    }
}
