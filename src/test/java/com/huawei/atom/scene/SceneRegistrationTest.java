/*
 * Drives scene registration through FusedCaller and checks two things: the per-scene codes in each
 * answer, and the rows that SceneRegisterDao holds afterwards. The first test sends fused
 * RegisterScenes and UnregisterScenes messages, and a successful answer starts with the numeric
 * success value followed by a space. The second test sends decision-style messages through
 * register and reads the raw result message. Inside the first test each step depends on the rows
 * left by the one before: the override removes the first stored scene, and the unregister removes
 * the scene the override stored.
 */
package com.huawei.atom.scene;

import static com.huawei.atom.scene.FusedCaller.CALLER;
import static com.huawei.atom.scene.FusedCaller.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.atom.awareness.ca.trace.TraceReportCode;
import com.huawei.atom.database.SceneRegisterDao;
import com.huawei.decision.util.FusedSdkResultCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Scene registration through the fused SDK entry: the message runs the manager flow, which stores the
 * scenes that the system tables know and answers a result message with each scene's code.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneRegistrationTest {
    @Test
    public void scenesAreRegisteredAndUnregistered() throws Exception {
        // The second test builds a FusedCaller and discards it before using only static helpers,
        // so construction has to happen before any message is sent.
        FusedCaller caller = new FusedCaller();
        // Both registrations append this fragment, so the stored scenes notify the caller's own
        // package; the second test shows that a registration without notifyParams gets
        // INVALID_NOTIFY_PARAM instead of being stored.
        String notifyParams = "\"notifyParams\":{\"packageName\":\"" + CALLER + "\",\"serviceName\":"
            + "\"com.example.travel.Notified\"}";
        // One request carries two scenes, only the first with a traceId, and the answer reports
        // them in request order as resultData entries 0 and 1.
        String answer = caller.send(message("RegisterScenes", "{\"businessId\":\"travel\",\"scenes\":[{\"traceId\":"
            + "\"s1\",\"sceneId\":\"1717642159000\",\"registerType\":\"subscribe\"},{\"sceneId\":\"1700000000000\","
            + "\"registerType\":\"subscribe\"}]," + notifyParams + "}"));
        // the result message is turned back into the fused form, with a result code per scene
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        JsonArray scenes = FusedCaller.payload(answer).getAsJsonArray("resultData");
        JsonObject scene = scenes.get(0).getAsJsonObject();
        assertEquals("1717642159000", scene.get("sceneId").getAsString());
        // A known scene gets errorCode 0 with SCENE_REGISTER_SUCCESS as its resultCode, while the
        // unknown one below carries SCENE_NOT_EXIST in both fields.
        assertEquals(0, scene.get("errorCode").getAsInt());
        assertEquals(TraceReportCode.SCENE_REGISTER_SUCCESS.getCode(), scene.get("resultCode").getAsInt());
        assertEquals(1, SceneRegisterDao.queryRegisterScene(CALLER, "1717642159000").size());
        // a scene whose fences the system tables do not know is refused
        scene = scenes.get(1).getAsJsonObject();
        assertEquals("1700000000000", scene.get("sceneId").getAsString());
        assertEquals(TraceReportCode.SCENE_NOT_EXIST.getCode(), scene.get("errorCode").getAsInt());
        assertEquals(TraceReportCode.SCENE_NOT_EXIST.getCode(), scene.get("resultCode").getAsInt());
        // The refusal is per scene: the answer as a whole still starts with the success value, but
        // no row exists for the refused id.
        assertTrue(SceneRegisterDao.queryRegisterScene(CALLER, "1700000000000").isEmpty());

        // an override replaces the caller's scenes
        answer = caller.send(message("RegisterScenes", "{\"businessId\":\"travel\",\"override\":true,\"scenes\":"
            + "[{\"sceneId\":\"1717642585000\",\"registerType\":\"subscribe\"}]," + notifyParams + "}"));
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        // The override request names only 1717642585000, yet 1717642159000 from the first request
        // is gone, so override drops every earlier scene of this caller.
        assertTrue(SceneRegisterDao.queryRegisterScene(CALLER, "1717642159000").isEmpty());
        assertEquals(1, SceneRegisterDao.queryRegisterScene(CALLER, "1717642585000").size());

        // The "part" scope with an explicit id list removes only the listed scenes.
        answer = caller.send(message("UnregisterScenes", "{\"businessId\":\"travel\",\"unregisterScope\":\"part\","
            + "\"unregisterScenes\":[\"1717642585000\"]}"));
        assertTrue(answer, answer.startsWith(FusedSdkResultCode.SUCCESS.getValue() + " "));
        assertTrue(SceneRegisterDao.queryRegisterScene(CALLER, "1717642585000").isEmpty());
    }

    /**
     * Wraps the payload in a decision message with namespace Scene and header RegisterScenes,
     * sends it under the registerScenes decision key, and parses the whole answer as JSON.
     */
    private static JsonObject register(String payload) throws Exception {
        return JsonParser.parseString(FusedCaller.decide("huawei.decision.scene.registerScenes",
            FusedCaller.dsMessage("registerScenes", "Scene", "RegisterScenes", payload))).getAsJsonObject();
    }

    @Test
    public void decisionMessageIsAnsweredWithItsResultOrParameterError() throws Exception {
        // the temp task service runs scene registrations; the caller is a system app
        new FusedCaller();
        JsonObject answer = register("{\"scenes\":[{\"sceneId\":\"1717642159000\",\"registerType\":"
            + "\"subscribe\"}],\"notifyParams\":{\"packageName\":\"" + CALLER + "\",\"serviceName\":\"Notified\"}}");
        // the result message: header name + "Rsp", sender and receiver swapped, a result code per scene
        JsonObject session = answer.getAsJsonObject("session");
        // dsMessage was given "registerScenes" as its message name, so the answer's messageName is
        // that name plus "Result": registerScenesResult.
        assertEquals("registerScenesResult", session.get("messageName").getAsString());
        assertEquals(CALLER, session.get("receiver").getAsString());
        JsonObject context = answer.getAsJsonArray("context").get(0).getAsJsonObject();
        assertEquals("RegisterScenesRsp", context.getAsJsonObject("header").get("name").getAsString());
        assertEquals(TraceReportCode.SCENE_REGISTER_SUCCESS.getCode(), context.getAsJsonObject("payload")
            .getAsJsonArray("resultData").get(0).getAsJsonObject().get("resultCode").getAsInt());
        assertEquals(1, SceneRegisterDao.queryRegisterScene(CALLER, "1717642159000").size());

        // a scene without register type fails the checks
        answer = register("{\"scenes\":[{\"sceneId\":\"1717642585000\"}]}");
        // Even a request that fails the checks is addressed back to the caller.
        assertEquals(CALLER, answer.getAsJsonObject("session").get("receiver").getAsString());
        context = answer.getAsJsonArray("context").get(0).getAsJsonObject();
        assertEquals("RegisterScenesRsp", context.getAsJsonObject("header").get("name").getAsString());
        // A failed check makes the whole payload a single resultCode, -101 here, with no per-scene
        // resultData.
        assertEquals("{\"resultCode\":-101}", context.getAsJsonObject("payload").toString());
        assertTrue(SceneRegisterDao.queryRegisterScene(CALLER, "1717642585000").isEmpty());

        // a scene without notify params is answered INVALID_NOTIFY_PARAM and not stored
        context = register("{\"scenes\":[{\"sceneId\":\"1717642585000\",\"registerType\":\"subscribe\"}]}")
            .getAsJsonArray("context").get(0).getAsJsonObject();
        assertEquals(TraceReportCode.INVALID_NOTIFY_PARAM.getCode(), context.getAsJsonObject("payload")
            .getAsJsonArray("resultData").get(0).getAsJsonObject().get("resultCode").getAsInt());
        // This is the same id as the failed request above, so an empty result shows that neither
        // request stored it.
        assertTrue(SceneRegisterDao.queryRegisterScene(CALLER, "1717642585000").isEmpty());
    }
}
