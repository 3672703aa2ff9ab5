/*
 * Sends DsMessages through FusedCaller.decide and reads back both the text answer and the rows
 * that EventRegisterDao holds for the caller. The steps run in order: subscribe two events,
 * unsubscribe one, override with one, and query. Each step's answer and stored rows depend on the
 * steps before it.
 */
package com.huawei.atom.events;

import static com.huawei.atom.scene.FusedCaller.CALLER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.atom.database.EventRegisterDao;
import com.huawei.atom.scene.FusedCaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Event subscription through the Decision binder: the manager flow stores and removes the caller's
 * event registrations and answers a result message.
 */
@RunWith(RobolectricTestRunner.class)
public class EventSubscriptionTest {
    /**
     * The api name serves both in the category "huawei.decision.event.<api>" and as the session
     * message name, with "Event" as the header namespace. For example, send("queryEvents",
     * "QueryEvents", "{}") posts under category huawei.decision.event.queryEvents.
     */
    private static String send(String api, String name, String payload) throws Exception {
        return FusedCaller.decide("huawei.decision.event." + api, FusedCaller.dsMessage(api, "Event", name, payload));
    }

    @Test
    public void eventsAreSubscribedQueriedAndUnsubscribed() throws Exception {
        String answer = send("subscribeEvents", "SubscribeEvents", "{\"events\":[{\"event\":\"arriveHome\",\"extra\":{}},"
            + "{\"event\":\"leaveHome\",\"extra\":{}}],\"notifyParams\":{\"packageName\":\"" + CALLER + "\","
            + "\"serviceName\":\"com.example.travel.Notified\"}}");
        // The checks match raw JSON text, so they depend on the exact key order and spacing of the
        // answer.
        assertTrue(answer, answer.contains("\"name\":\"SubscribeEventsRsp\""));
        assertTrue(answer, answer.contains("{\"event\":\"leaveHome\",\"errorCode\":0}"));
        // Both subscribed events are stored as rows for the caller.
        assertEquals(2, EventRegisterDao.queryRegisterEvent(CALLER, "").size());

        answer = send("unsubscribeEvents", "UnsubscribeEvents", "{\"events\":[{\"event\":\"arriveHome\",\"extra\":{}}]}");
        assertTrue(answer, answer.contains("{\"event\":\"arriveHome\",\"errorCode\":0}"));
        // Removing arriveHome leaves only leaveHome.
        assertEquals(1, EventRegisterDao.queryRegisterEvent(CALLER, "").size());

        // an override replaces the caller's events
        answer = send("subscribeEvents", "SubscribeEvents", "{\"override\":true,\"events\":[{\"event\":\"arriveHome\","
            + "\"extra\":{}}],\"notifyParams\":{\"packageName\":\"" + CALLER + "\",\"serviceName\":"
            + "\"com.example.travel.Notified\"}}");
        assertTrue(answer, answer.contains("{\"event\":\"arriveHome\",\"errorCode\":0}"));
        answer = send("queryEvents", "QueryEvents", "{}");
        assertTrue(answer, answer.contains("\"name\":\"QueryEventsResult\""));
        // Only arriveHome is listed, so the override removed leaveHome rather than adding to it.
        assertTrue(answer, answer.contains("\"events\":[{\"event\":\"arriveHome\",\"extra\":{}}]"));
    }
}
