package com.huawei.atom.abilitykit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.atom.data.SceneRegisterBean;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.atom.database.SceneTimeCache;
import com.huawei.atom.database.SearchIntentDatabaseHelper;
import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.intelligence.component.Container;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * An ability kit asks, through the Decision binder, which of the scenes it registered the device is in now.
 */
@RunWith(RobolectricTestRunner.class)
public class AbilityKitTest {
    private static final String KIT = "com.example.kit";

    private static final String TRAIN_STATION = "1717642585000";

    @Test
    public void theRulesFlowAnswersTheRegisteredScenesTheDeviceIsIn() throws Exception {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        IDecision decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs(KIT, true);
        // the shipped system tables know the train-station scene once the start has loaded them
        for (int i = 0; i < 300 && !SearchIntentDatabaseHelper.getSceneBySceneId(TRAIN_STATION).isPresent(); i++) {
            Thread.sleep(100);
        }
        SceneRegisterDao.insertOrUpdate(SceneRegisterBean.builder().businessId(KIT).sceneId(TRAIN_STATION).build());
        SceneRegisterDao.insertOrUpdate(SceneRegisterBean.builder().businessId(KIT).sceneId("1717642159000").build());
        // the scene flows record the scenes entered
        Container.getInstance().getComponentByClass(SceneTimeCache.class)
            .insertOrUpdate(TRAIN_STATION, System.currentTimeMillis(), "");

        String message = "{\"session\":{\"messageName\":\"queryEnteringScenes\",\"sender\":\"" + KIT + "\","
            + "\"receiver\":\"recsys\",\"sessionId\":\"s1\",\"version\":\"1.0\"},\"context\":[{\"header\":"
            + "{\"namespace\":\"AbilityKit\",\"name\":\"queryEnteringScenes\"},\"payload\":{\"callerPackageName\":\""
            + KIT + "\"}}]}";
        Map<String, Object> fact = new HashMap<>();
        fact.put("category", "queryEnteringScenes");
        fact.put("id", KIT);
        fact.put("message", message);
        CompletableFuture<Map> answer = new CompletableFuture<>();
        decision.executeEvent(fact, new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
                if (result.containsKey("result")) {
                    answer.complete(result);
                }
            }
        });
        JsonObject reply = JsonParser.parseString((String) answer.get(30, TimeUnit.SECONDS).get("result"))
            .getAsJsonObject();
        JsonObject session = reply.getAsJsonObject("session");
        assertEquals("queryEnteringScenesRsp", session.get("messageName").getAsString());
        assertEquals(KIT, session.get("receiver").getAsString());
        JsonObject context = reply.getAsJsonArray("context").get(0).getAsJsonObject();
        assertEquals("queryEnteringScenesRsp", context.getAsJsonObject("header").get("name").getAsString());
        // of the two registered scenes only the train station has been entered
        JsonArray rules = context.getAsJsonObject("payload").getAsJsonArray("rules");
        assertEquals(1, rules.size());
        assertEquals(TRAIN_STATION, rules.get(0).getAsJsonObject().get("ruleId").getAsString());
        assertTrue(rules.get(0).getAsJsonObject().has("ruleName"));
    }
}
