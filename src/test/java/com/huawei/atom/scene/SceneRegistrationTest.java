package com.huawei.atom.scene;

import static com.huawei.atom.scene.FusedCaller.CALLER;
import static com.huawei.atom.scene.FusedCaller.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.huawei.bean.FusedMessage;
import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.decision.util.FusedSdkMessageUtil;
import com.huawei.decision.util.FusedSdkResultCode;
import com.huawei.intelligence.hibrain.decisionflow.util.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Scene registration through the fused SDK entry: the message runs the manager flow, which stores the
 * scenes and answers a result message.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneRegistrationTest {
    @Test
    public void scenesAreRegisteredAndUnregistered() throws Exception {
        FusedCaller caller = new FusedCaller();
        String answer = caller.send(message("RegisterScenes", "{\"businessId\":\"travel\",\"scenes\":[{\"traceId\":"
            + "\"s1\",\"sceneId\":\"1717642159000\",\"registerType\":\"subscribe\"}],\"notifyParams\":{\"packageName\":"
            + "\"" + CALLER + "\",\"serviceName\":\"com.example.travel.Notified\"}}"));
        // the result message is turned back into the fused form, with a result code per scene
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        JsonObject scene = FusedCaller.payload(answer).getAsJsonArray("resultData").get(0).getAsJsonObject();
        assertEquals("1717642159000", scene.get("sceneId").getAsString());
        assertEquals(0, scene.get("resultCode").getAsInt());
        assertEquals(1, SceneRegisterDao.queryRegisterScene(CALLER, "1717642159000").size());

        answer = caller.send(message("UnregisterScenes", "{\"businessId\":\"travel\",\"unregisterScope\":\"part\","
            + "\"unregisterScenes\":[\"1717642159000\"]}"));
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        assertTrue(SceneRegisterDao.queryRegisterScene(CALLER, "1717642159000").isEmpty());
    }

    @Test
    public void messageFailingItsChecksIsAnsweredParameterError() throws Exception {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        IDecision decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs(CALLER, true);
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
        assertTrue(FusedCaller.await(answer).contains("{\"resultCode\":-101}"));
        assertTrue(SceneRegisterDao.queryRegisterScene(CALLER, "").isEmpty());
    }
}
