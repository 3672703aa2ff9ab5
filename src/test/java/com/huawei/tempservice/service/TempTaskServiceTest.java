package com.huawei.tempservice.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.huawei.common.service.IDecisionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The bound temp task service runs the system ready task and answers its caller once the decision
 * flows of the task are done.
 */
@RunWith(RobolectricTestRunner.class)
public class TempTaskServiceTest {
    @Test
    public void systemReadyTaskAnswersTheCaller() throws Exception {
        TempTaskService service = Robolectric.buildService(TempTaskService.class).create().get();
        ITempTaskService binder = ITempTaskService.Stub.asInterface(service.onBind(new Intent()));
        CompletableFuture<Map> answer = new CompletableFuture<>();

        binder.executeTask("decisionflowSystemReadyTask", new HashMap<>(), new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
                answer.complete(result);
            }
        });

        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!answer.isDone() && System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(answer.isDone());
        assertTrue(answer.get().isEmpty());
    }
}
