/*
 * Checks Scheduler routing. A request whose category no mounted component accepts is not
 * dispatched, and dispatchRequest returns false. A request under the intent-decision category is
 * accepted, and its result map reaches the callback. The session value "s3" put in the request
 * comes back in the result, which ties the answer to this request.
 */
package com.huawei.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.common.service.IDecisionCallback;
import com.huawei.schedule.data.RequestEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The Scheduler that the app starts: a request goes only to the mounted components that accept it.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulerTest {
    @Test
    public void requestGoesToTheAcceptingComponentAndItsResultToTheCallback() throws Exception {
        // The callback may complete on another thread, so the future carries the result, and get
        // waits at most ten seconds.
        CompletableFuture<Map> answer = new CompletableFuture<>();
        IDecisionCallback callback = new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
                answer.complete(result);
            }
        };
        assertFalse(Scheduler.getInstance().dispatchRequest(RequestEvent.build(request("com.example.nobody"), callback)));

        assertTrue(Scheduler.getInstance().dispatchRequest(
            RequestEvent.build(request("com.huawei.intent.hivoice.intentDecision"), callback)));
        assertEquals("s3", answer.get(10, TimeUnit.SECONDS).get("session"));
    }

    /**
     * Builds the extras map the request event is made from: category decides which component
     * accepts it, and session is the value expected back in the result.
     */
    private static Map<String, Object> request(String category) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("category", category);
        extras.put("id", "com.example.caller");
        extras.put("session", "s3");
        return extras;
    }
}
