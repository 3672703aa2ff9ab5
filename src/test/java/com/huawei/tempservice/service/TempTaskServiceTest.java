/*
 * Robolectric tests that create TempTaskService, bind to it and call executeTask once for each
 * task type. Each test then checks the effect: the map handed to the callback, report caches left
 * empty, or a log line. run turns the callback into a CompletableFuture. await polls a condition
 * while running the main looper's queued work. logged searches ShadowLog. Tasks may finish on
 * other threads or through the main looper, so most checks poll for up to 30 seconds instead of
 * asserting at once.
 */
package com.huawei.tempservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.huawei.atom.awareness.hareporter.CaFenceReportingInfoDbCache;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.dis.upload.DisReportDataCache;
import com.huawei.estimator.datareporter.EstimatorReportingInfoDbCache;
import com.huawei.estimator.datareporter.EstimatorReportingInfoManager;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.intelligence.utils.ComponentAware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The bound temp task service runs each task type it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class TempTaskServiceTest {
    /**
     * JUnit builds a new test instance for every test method, so each test gets its own freshly
     * created service and the binder wrapped around what onBind returned.
     */
    private final ITempTaskService binder = ITempTaskService.Stub.asInterface(
            Robolectric.buildService(TempTaskService.class).create().get().onBind(new Intent()));

    /**
     * Checks the condition before each pass and fails with the text `what` once 30 seconds have
     * gone by. A condition that is already true returns at once without idling anything.
     */
    private static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.nanoTime() < deadline);
            // Robolectric's main looper does not run posted work by itself while the test holds
            // the main thread, so it is idled here on every pass; the 20 ms sleep gives background
            // threads time between checks.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean logged(String tag, String message) {
        // The message must match exactly; an entry that only contains the text, or that is logged
        // under another tag, does not count.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> message.equals(item.msg));
    }

    /**
     * Returns at once with a future that completes with the map the service passes to onResult. If
     * onResult is never called, the future stays open and any await on it fails after 30 seconds.
     */
    private CompletableFuture<Map> run(String type, Map data) throws Exception {
        CompletableFuture<Map> answer = new CompletableFuture<>();
        binder.executeTask(type, data, new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
                answer.complete(result);
            }
        });
        return answer;
    }

    @Test
    public void systemReadyTaskAnswersTheCaller() throws Exception {
        CompletableFuture<Map> answer = run("decisionflowSystemReadyTask", new HashMap<>());
        // The answer may arrive through the main looper, so the test polls isDone instead of
        // blocking on get.
        await(answer::isDone, "system ready answered");
        // The system ready task is expected to answer with an empty map.
        assertTrue(answer.get().isEmpty());
    }

    @Test
    public void decisionflowTaskRunsItsFlowToTheCaller() throws Exception {
        // The decisionflow task in this test queries the commonrule resource, so the test waits
        // until ResourceInfoManager reports it with a version above 0.
        await(() -> ComponentAware.getComponent(ResourceInfoManager.class).findResourceInfoByResourceId("commonrule")
                .filter(info -> info.getVersion() > 0).isPresent(), "commonrule is installed");
        Map<String, Object> data = new HashMap<>();
        data.put("category", "CommonRuleQuery");
        CompletableFuture<Map> answer = run("decisionflowTask", data);
        await(answer::isDone, "the flow answered");
        // assertEquals(Object, Object) compares the boxed literal, so the stored count must be an
        // Integer 1; a Long 1 would not be equal.
        assertEquals(1, answer.get().get("count"));
    }

    @Test
    public void reportTasksDrainTheirCaches() throws Exception {
        Database database = ComponentAware.getComponent(Database.class);
        // looking the caches' owners up creates their tables, as their writers do
        ComponentAware.getComponent(CaFenceReportingInfoDbCache.class);
        ComponentAware.getComponent(EstimatorReportingInfoManager.class);
        long now = System.currentTimeMillis();
        // The estimator row stores its time as a string of now and is marked valid with 1.
        database.execSql("insert into estimatorReportingInfo (time, Id, valid) values (?, 'e1', 1)",
                new Object[] {String.valueOf(now)});
        // The fence row stores its timestamp as the number itself, unlike the estimator row.
        database.execSql("insert into awarenessFenceReportingInfo (timestamp, identifier) values (?, 'f1')",
                new Object[] {now});
        DisReportDataCache disCache = ComponentAware.getComponent(DisReportDataCache.class);
        // The row is stamped 1000 ms before now, so it falls before the timestamp the dis task
        // gets below and is visible to queryBefore(now).
        disCache.insertReportData(now - 1000, 1, "{}");

        // The three report tasks are started without waiting for their answers; the awaits below
        // check their effect on the caches instead.
        run("estimatorHaReportTask", new HashMap<>());
        run("awarenessFenceHaReportTask", new HashMap<>());
        Map<String, Object> dis = new HashMap<>();
        // The same now is sent as a string, so the row stamped now - 1000 counts as older than the
        // task's timestamp.
        dis.put("timestamp", String.valueOf(now));
        run("disDataReportTask", dis);

        // A new cache object is made on each poll, so every check reads the table again.
        await(() -> new EstimatorReportingInfoDbCache().queryAll().isEmpty(), "the estimator cache is drained");
        await(() -> new CaFenceReportingInfoDbCache().queryAll().isEmpty(), "the fence cache is drained");
        // data older than the task's timestamp leaves the cache; this one has no open setting
        await(() -> disCache.queryBefore(now).isEmpty(), "the dis data is reported");
    }

    @Test
    public void trainingDataTaskRunsAndUnknownTypesAreLogged() throws Exception {
        run("generateHiTrainingData", new HashMap<>());
        // The training data task is judged only by its end log line; its answer is never looked
        // at.
        await(() -> logged("TrainingDataReportManager", "training data report end"), "training data generated");

        run("noSuchTask", new HashMap<>());
        // This is asserted without polling, so the test requires the service to log unknown types
        // before executeTask returns.
        assertTrue(logged("TempTaskServiceImpl", "unknown type task"));
    }
}
