/*
 * Checks that a triggered scene, rule or event reaches the service that subscribed to it. Each
 * test first registers: scenes and rules through fused messages, events by writing straight into
 * EventRegisterDao. It then creates a Subscriber for the same service name, causes the trigger
 * with FusedCaller.fire or AwarenessListeningReceiver.onReceive, and reads the notification
 * through Subscriber.next. Every notification arrives as "key message", and message checks the key
 * and parses the rest. The Subscriber must exist before the trigger fires, because next waits only
 * on the future that notifyDecision completes.
 */
package com.huawei.atom.trigger;

import static com.huawei.atom.scene.FusedCaller.CALLER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.awareness.receiver.AwarenessListeningReceiver;
import com.huawei.atom.data.EventRegister;
import com.huawei.atom.database.EventRegisterDao;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.atom.scene.FusedCaller;
import com.huawei.decision.util.FusedSdkResultCode;
import com.huawei.ohos.recsys.service.IDecisionReceiver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * A triggered scene, rule or subscribed event reaches the services that subscribed to it through
 * NotifyService. Scenes and rules are triggered by the fences that their registration registered.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerNotificationTest {
    /**
     * This runs once before any test, so every registration and trigger in the class sees these
     * overridden properties.
     */
    @BeforeClass
    public static void onAChinesePhone() {
        // context awareness runs on Chinese builds
        ShadowSystemProperties.override("ro.build.characteristics", "default");
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
    }

    /**
     * The serviceName here must equal the receiver name given to the Subscriber, because that is
     * the component the Subscriber answers binds for.
     */
    private static String notifyParams(String receiver) {
        return "{\"packageName\":\"" + CALLER + "\",\"serviceName\":\"" + receiver + "\",\"isOhService\":true}";
    }

    /**
     * Serves the subscriber's ability and gives what it is notified, one message at a time, as "key message".
     */
    private static final class Subscriber extends IDecisionReceiver.Stub {
        /**
         * The field is volatile because next replaces the future on the test thread, while
         * notifyDecision completes whichever future it reads when the binder call arrives.
         */
        private volatile CompletableFuture<String> notified = new CompletableFuture<>();

        Subscriber(String receiverName) {
            // Registers this stub as the service bound for the component (CALLER, receiverName),
            // so binding to the subscriber's service in the test application yields this binder.
            Intent bind = new Intent().setComponent(new ComponentName(CALLER, receiverName));
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                bind.getComponent(), this);
        }

        @Override
        public void notifyDecision(String key, String message) {
            // Completing an already completed future has no effect, so a second notification that
            // arrives before next swaps in a fresh future is dropped.
            notified.complete(key + " " + message);
        }

        String next() throws InterruptedException {
            // Waits for the current notification and then installs a new future, so each call
            // returns the notification that follows the previous one.
            String message = FusedCaller.await(notified);
            notified = new CompletableFuture<>();
            return message;
        }
    }

    private static JsonObject message(String notified, String key) {
        assertTrue(notified, notified.startsWith(key + " "));
        // Strips the key and the space after it; for example, with key "triggerEvent" (12
        // characters) parsing starts at index 13.
        return JsonParser.parseString(notified.substring(key.length() + 1)).getAsJsonObject();
    }

    /**
     * Scene notifications carry their data at context[0].payload.sceneNotify, under the
     * triggerScene key.
     */
    private static JsonObject sceneNotify(String notified) {
        return message(notified, "huawei.decision.scene.triggerScene").getAsJsonArray("context").get(0)
            .getAsJsonObject().getAsJsonObject("payload").getAsJsonObject("sceneNotify");
    }

    @Test
    public void enteredAndLeftSceneIsNotifiedToItsSubscriber() throws Exception {
        // The registration names SceneReceiver, the same name that the Subscriber below answers
        // for.
        String answer = new FusedCaller().send(FusedCaller.message("RegisterScenes", "{\"scenes\":[{\"sceneId\":"
            + "\"1717642159000\",\"registerType\":\"subscribe\"}],\"notifyParams\":" + notifyParams("SceneReceiver")
            + "}"));
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        Subscriber subscriber = new Subscriber("SceneReceiver");

        // the registration registered the scene's fences with the awareness service, which fires them
        FusedCaller.fire("poi_fence_flightSceneEnter");
        // The first notification after entering the fence reports the registered scene id with
        // state "in".
        JsonObject scene = sceneNotify(subscriber.next());
        assertEquals("1717642159000", scene.get("sceneId").getAsString());
        assertEquals("in", scene.get("state").getAsString());
        // the entry is recorded: the intents of the current scenes are the flight scene's
        String intents = FusedCaller.decide("huawei.decision.intent.queryIntents",
            FusedCaller.dsMessage("queryIntents", "Intent", "QueryIntents", "{}"));
        assertTrue(intents, intents.contains("ViewFlightTicketInfoLocal"));

        // Leaving the fence produces a second notification for the same scene, now with state
        // "out".
        FusedCaller.fire("poi_fence_flightSceneExit");
        scene = sceneNotify(subscriber.next());
        assertEquals("1717642159000", scene.get("sceneId").getAsString());
        assertEquals("out", scene.get("state").getAsString());
    }

    @Test
    public void registeredRuleIsNotifiedWhenItTriggers() throws Exception {
        // a rule without notify params is answered INVALID_NOTIFY_PARAM
        FusedCaller caller = new FusedCaller();
        // Without notifyParams the answer still carries a resultData entry, and its resultCode is
        // INVALID_NOTIFY_PARAM.
        String answer = caller.send(FusedCaller.message("RegisterRules", "{\"rules\":[{\"ruleId\":\"1717642159000\","
            + "\"subRuleIds\":[\"1\"],\"registerType\":\"subscribe\"}]}"));
        assertEquals(TraceReportCode.INVALID_NOTIFY_PARAM.getCode(), FusedCaller.payload(answer)
            .getAsJsonArray("resultData").get(0).getAsJsonObject().get("resultCode").getAsInt());
        // a rule's id is its scene's
        answer = caller.send(FusedCaller.message("RegisterRules", "{\"rules\":[{\"ruleId\":"
            + "\"1717642159000\",\"subRuleIds\":[\"1\"],\"registerType\":\"subscribe\"}],\"notifyParams\":"
            + notifyParams("RuleReceiver") + "}"));
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        Subscriber subscriber = new Subscriber("RuleReceiver");
        FusedCaller.fire("poi_fence_flightSceneEnter");
        // Rule notifications use the triggerRule key, and their payload sits under
        // content.contentDatas[0] rather than context[0].
        JsonObject payload = message(subscriber.next(), "triggerRule").getAsJsonObject("content")
            .getAsJsonArray("contentDatas").get(0).getAsJsonObject().getAsJsonObject("payload");
        JsonObject ruleNotify = payload.getAsJsonObject("ruleNotify");
        assertEquals("1717642159000", ruleNotify.get("ruleId").getAsString());
        assertEquals("1", ruleNotify.get("subRuleId").getAsString());
        assertEquals("in", ruleNotify.get("state").getAsString());
        // the triggered sub rule is recorded, so the message carries it
        assertEquals("1", payload.getAsJsonArray("rules").get(0).getAsJsonObject().get("subRuleId").getAsString());

        // The exit notification is consumed but not checked; this step exists to make the recorded
        // sub rule go away.
        FusedCaller.fire("poi_fence_flightSceneExit");
        subscriber.next();
        // The record is removed asynchronously, so the loop polls every 50 ms for up to 30 s; the
        // record id is ruleId, "#" and subRuleId, here "1717642159000#1".
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (SceneTimeDaoHelper.getAllSceneIdList().contains("1717642159000#1")
            && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        // This fails if the deadline passed while the record was still present.
        assertFalse(SceneTimeDaoHelper.getAllSceneIdList().contains("1717642159000#1"));
    }

    @Test
    public void subscribedEventIsNotified() throws Exception {
        // The event subscription is written directly with the caller package as businessId and an
        // empty session, skipping any registration message.
        EventRegisterDao.insertOrUpdate(EventRegister.builder().eventName("AppUninstall").businessId(CALLER)
            .notifyParams(notifyParams("EventReceiver")).eventExtras("{}").session("").contentVersion("1.0").build());
        Subscriber subscriber = new Subscriber("EventReceiver");
        // Calls onReceive directly with the event category and fence key as extras, with no
        // broadcast being sent.
        new AwarenessListeningReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent()
            .putExtra("eventCategory", "AppUninstall").putExtra("fenceKey", "app_uninstall"));
        // Event notifications use the triggerEvent key, and the header name of the first event
        // data equals the category that was received.
        JsonObject event = message(subscriber.next(), "triggerEvent").getAsJsonObject("event");
        assertEquals("AppUninstall", event.getAsJsonArray("eventDatas").get(0).getAsJsonObject()
            .getAsJsonObject("header").get("name").getAsString());
    }
}
