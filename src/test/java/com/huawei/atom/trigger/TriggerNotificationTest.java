package com.huawei.atom.trigger;

import static com.huawei.atom.scene.FusedCaller.CALLER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.atom.awareness.receiver.AwarenessListeningReceiver;
import com.huawei.atom.data.EventRegister;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.database.EventRegisterDao;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.scene.FusedCaller;
import com.huawei.decision.util.FusedSdkResultCode;
import com.huawei.ohos.recsys.service.IDecisionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;

/**
 * A triggered scene, rule or subscribed event reaches the services that subscribed to it through
 * NotifyService.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerNotificationTest {
    private static String notifyParams(String receiver) {
        return "{\"packageName\":\"" + CALLER + "\",\"serviceName\":\"" + receiver + "\",\"isOhService\":true}";
    }

    /**
     * Serves the subscriber's ability and gives what it is notified, as "key message".
     */
    private static CompletableFuture<String> serve(String receiverName) {
        CompletableFuture<String> notified = new CompletableFuture<>();
        IDecisionReceiver.Stub receiver = new IDecisionReceiver.Stub() {
            @Override
            public void notifyDecision(String key, String message) {
                notified.complete(key + " " + message);
            }
        };
        Intent bind = new Intent().setComponent(new ComponentName(CALLER, receiverName));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
            bind.getComponent(), receiver);
        return notified;
    }

    private static void fence(String category, String fenceKey) {
        new AwarenessListeningReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent()
            .putExtra("eventCategory", category).putExtra("fenceKey", fenceKey));
    }

    private static JsonObject message(String notified, String key) {
        assertTrue(notified, notified.startsWith(key + " "));
        return JsonParser.parseString(notified.substring(key.length() + 1)).getAsJsonObject();
    }

    @Test
    public void triggeredSceneIsNotifiedToItsSubscriber() throws Exception {
        SceneRegisterDao.insertOrUpdate(SceneRegisterBean.builder().sceneId("1717642159000").businessId(CALLER)
            .regType("subscribe").notifyParams(notifyParams("SceneReceiver")).build());
        CompletableFuture<String> notified = serve("SceneReceiver");
        fence("sceneFence", "poi_fence_AIRPORT");
        JsonObject payload = message(FusedCaller.await(notified), "huawei.decision.scene.triggerScene")
            .getAsJsonArray("context").get(0).getAsJsonObject().getAsJsonObject("payload");
        assertEquals("1717642159000", payload.getAsJsonObject("sceneNotify").get("sceneId").getAsString());
    }

    @Test
    public void registeredRuleIsNotifiedWhenItTriggers() throws Exception {
        String answer = new FusedCaller().send(FusedCaller.message("RegisterRules", "{\"rules\":[{\"ruleId\":"
            + "\"1683881120000\",\"subRuleIds\":[\"1\"],\"registerType\":\"subscribe\"}],\"notifyParams\":"
            + notifyParams("RuleReceiver") + "}"));
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        CompletableFuture<String> notified = serve("RuleReceiver");
        fence("ruleFence", "1683881120000#1");
        JsonObject ruleNotify = message(FusedCaller.await(notified), "triggerRule").getAsJsonObject("content")
            .getAsJsonArray("contentDatas").get(0).getAsJsonObject().getAsJsonObject("payload")
            .getAsJsonObject("ruleNotify");
        assertEquals("1683881120000", ruleNotify.get("ruleId").getAsString());
        assertEquals("1", ruleNotify.get("subRuleId").getAsString());
    }

    @Test
    public void subscribedEventIsNotified() throws Exception {
        EventRegisterDao.insertOrUpdate(EventRegister.builder().eventName("AppUninstall").businessId(CALLER)
            .notifyParams(notifyParams("EventReceiver")).eventExtras("{}").session("").contentVersion("1.0").build());
        CompletableFuture<String> notified = serve("EventReceiver");
        fence("AppUninstall", "app_uninstall");
        JsonObject event = message(FusedCaller.await(notified), "triggerEvent").getAsJsonObject("event");
        assertEquals("AppUninstall", event.getAsJsonArray("eventDatas").get(0).getAsJsonObject()
            .getAsJsonObject("header").get("name").getAsString());
    }
}
