package com.huawei.atom.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.atom.awareness.receiver.AwarenessListeningReceiver;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.ohos.recsys.service.IDecisionReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * A triggered scene fence reaches the services that subscribed to its scene through NotifyService.
 */
@RunWith(RobolectricTestRunner.class)
public class TriggerNotificationTest {
    private static final String CALLER = "com.example.travel";

    private static final String RECEIVER = "com.example.travel.Notified";

    private static String await(CompletableFuture<String> answer) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!answer.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return answer.getNow("none");
    }

    private static CompletableFuture<String> serveReceiver() {
        CompletableFuture<String> notified = new CompletableFuture<>();
        IDecisionReceiver.Stub receiver = new IDecisionReceiver.Stub() {
            @Override
            public void notifyDecision(String key, String message) {
                notified.complete(key + " " + message);
            }
        };
        Intent bind = new Intent().setComponent(new ComponentName(CALLER, RECEIVER));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
            bind.getComponent(), receiver);
        return notified;
    }

    @Test
    public void triggeredSceneIsNotifiedToItsSubscriber() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SceneRegisterDao.insertOrUpdate(SceneRegisterBean.builder().sceneId("1717642159000").businessId(CALLER)
            .regType("subscribe").notifyParams("{\"packageName\":\"" + CALLER + "\",\"serviceName\":\"" + RECEIVER
                + "\"}").build());
        CompletableFuture<String> notified = serveReceiver();

        new AwarenessListeningReceiver().onReceive(context, new Intent()
            .putExtra("eventCategory", "sceneFence").putExtra("fenceKey", "poi_fence_AIRPORT"));

        String answer = await(notified);
        assertTrue(answer, answer.startsWith("huawei.decision.scene.triggerScene "));
        JsonObject message = JsonParser.parseString(answer.substring(answer.indexOf(' ') + 1)).getAsJsonObject();
        JsonObject payload = message.getAsJsonArray("context").get(0).getAsJsonObject().getAsJsonObject("payload");
        assertEquals("1717642159000", payload.getAsJsonObject("sceneNotify").get("sceneId").getAsString());
    }
}
