package com.huawei.atom.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.ability.basesdk.IBaseSdkService;
import com.huawei.ability.basesdk.IServiceCallback;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.common.service.Callers;
import com.huawei.bean.FusedMessage;
import com.huawei.common.service.Decision;
import com.huawei.common.service.DecisionEngineService;
import com.huawei.common.service.IDecision;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.decision.util.FusedSdkMessageUtil;
import com.huawei.decision.util.FusedSdkResultCode;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;
import com.huawei.tempservice.service.TempTaskService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Scene registration through the fused SDK entry: the message runs the manager flow, which stores the
 * scenes and answers a result message.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneRegistrationTest {
    private static final String CALLER = "com.example.travel";

    private IBaseSdkService service;

    static String message(String name, String payload) {
        return "{\"session\":{\"serviceName\":\"scene\",\"messageName\":\"" + name + "\",\"senderName\":"
            + "\"" + CALLER + "\",\"traceId\":\"t1\",\"messageVersion\":\"1.0\"},\"content\":{\"contentData\":"
            + "[{\"header\":{\"namespace\":\"Scene\",\"name\":\"" + name + "\"},\"payload\":" + payload + "}]}}";
    }

    static void bindTempTaskService() {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), TempTaskService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
            bind.getComponent(), Robolectric.buildService(TempTaskService.class).create().get().onBind(bind));
    }

    @Before
    public void bind() {
        bindTempTaskService();
        DecisionEngineService engine = Robolectric.buildService(DecisionEngineService.class).create().get();
        service = IBaseSdkService.Stub.asInterface(Callers.remote(engine.onBind(new Intent())));
        Callers.callAs(CALLER, true);
    }

    private String send(String message) throws Exception {
        CompletableFuture<String> answer = new CompletableFuture<>();
        service.messageProcess(message, new IServiceCallback.Stub() {
            @Override
            public void onResult(int code, String result) {
                answer.complete(code + " " + result);
            }
        });
        return await(answer);
    }

    static String await(CompletableFuture<String> answer) throws InterruptedException {
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!answer.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return answer.getNow("none");
    }

    @Test
    public void scenesAreRegisteredAndUnregistered() throws Exception {
        String answer = send(message("RegisterScenes", "{\"businessId\":\"travel\",\"scenes\":[{\"traceId\":\"s1\","
            + "\"sceneId\":\"1717642159000\",\"registerType\":\"enter\"}],\"notifyParams\":{\"packageName\":"
            + "\"com.example.travel\",\"serviceName\":\"com.example.travel.Notified\"}}"));
        // the result message is turned back into the fused form, with a result code per scene
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        JsonObject payload = JsonParser.parseString(answer.substring(answer.indexOf(' ') + 1)).getAsJsonObject()
            .getAsJsonObject("content").getAsJsonArray("contentData").get(0).getAsJsonObject()
            .getAsJsonObject("payload");
        JsonObject scene = payload.getAsJsonArray("resultData").get(0).getAsJsonObject();
        assertEquals("1717642159000", scene.get("sceneId").getAsString());
        assertEquals(0, scene.get("resultCode").getAsInt());
        assertEquals(1, SceneRegisterDao.queryRegisterScene(CALLER, "1717642159000").size());

        answer = send(message("UnregisterScenes", "{\"businessId\":\"travel\",\"unregisterScope\":\"part\","
            + "\"unregisterScenes\":[\"1717642159000\"]}"));
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        assertTrue(SceneRegisterDao.queryRegisterScene(CALLER, "1717642159000").isEmpty());
    }

    @Test
    public void messageFailingItsChecksIsAnsweredParameterError() throws Exception {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        IDecision decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Map<String, Object> fact = new HashMap<>(FusedSdkMessageUtil.transDispatchParams(JsonUtils.jsonToBean(
            message("RegisterScenes", "{\"scenes\":[{\"sceneId\":\"1717642159000\"}]}"), FusedMessage.class).get()));
        CompletableFuture<String> answer = new CompletableFuture<>();
        decision.executeEvent(fact, new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
                if (result.containsKey("result")) {
                    answer.complete(String.valueOf(result.get("result")));
                }
            }
        });
        // the scene has no register type
        assertTrue(await(answer).contains("{\"resultCode\":-101}"));
        assertTrue(SceneRegisterDao.queryRegisterScene(CALLER, "").isEmpty());
    }
}
