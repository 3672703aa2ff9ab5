package com.huawei.atom.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.huawei.atom.database.EventRegisterDao;
import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.common.service.IDecisionCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Event subscription through the Decision binder: the manager flow stores and removes the caller's
 * event registrations and answers a result message.
 */
@RunWith(RobolectricTestRunner.class)
public class EventSubscriptionTest {
    private static final String CALLER = "com.example.travel";

    private IDecision decision;

    @Before
    public void bind() {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs(CALLER, true);
    }

    private String send(String api, String name, String payload) throws Exception {
        Map<String, Object> fact = new HashMap<>();
        fact.put("category", "huawei.decision.event." + api);
        fact.put("id", CALLER);
        fact.put("message", "{\"session\":{\"messageName\":\"" + api + "\",\"sender\":\"" + CALLER + "\",\"receiver\":"
            + "\"NativeIntentAnalysis\",\"sessionId\":\"s1\",\"version\":\"1.0\"},\"context\":[{\"header\":"
            + "{\"namespace\":\"Event\",\"name\":\"" + name + "\"},\"payload\":" + payload + "}]}");
        CompletableFuture<String> answer = new CompletableFuture<>();
        decision.executeEvent(fact, new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
                if (result.containsKey("result")) {
                    answer.complete(String.valueOf(result.get("result")));
                }
            }
        });
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!answer.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return answer.getNow("none");
    }

    @Test
    public void eventsAreSubscribedQueriedAndUnsubscribed() throws Exception {
        String answer = send("subscribeEvents", "SubscribeEvents", "{\"events\":[{\"event\":\"arriveHome\",\"extra\":{}},"
            + "{\"event\":\"leaveHome\",\"extra\":{}}],\"notifyParams\":{\"packageName\":\"" + CALLER + "\","
            + "\"serviceName\":\"com.example.travel.Notified\"}}");
        assertTrue(answer, answer.contains("\"name\":\"SubscribeEventsRsp\""));
        assertTrue(answer, answer.contains("{\"event\":\"leaveHome\",\"errorCode\":0}"));
        assertEquals(2, EventRegisterDao.queryRegisterEvent(CALLER, "").size());

        answer = send("unsubscribeEvents", "UnsubscribeEvents", "{\"events\":[{\"event\":\"arriveHome\",\"extra\":{}}]}");
        assertEquals(1, EventRegisterDao.queryRegisterEvent(CALLER, "").size());

        answer = send("queryEvents", "QueryEvents", "{}");
        assertTrue(answer, answer.contains("\"name\":\"QueryEventsResult\""));
        assertTrue(answer, answer.contains("\"events\":[{\"event\":\"leaveHome\",\"extra\":{}}]"));
    }
}
