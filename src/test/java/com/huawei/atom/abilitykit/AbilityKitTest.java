/*
 * Runs the ability kit path end to end on a Chinese build. After the scheduler's start, the test
 * stages group rules in the IDS test service and reruns the manager's eager init until group g1's
 * two rules load. It then binds as the kit and sends JSON messages through the Decision binder:
 * registerRules, a fired train-station fence, queryEnteringScenes, malformed messages and
 * unregisterRules. Order matters: rules load before registering, registering comes before the
 * fence fires, and the fence fires before the query.
 */
package com.huawei.atom.abilitykit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.atom.abilitykit.idschannel.DispatchEngineResourceUtils;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.atom.database.SearchIntentDatabaseHelper;
import com.huawei.atom.scene.FusedCaller;
import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.polymeric.idschannel.IdsChannelTest;
import com.huawei.schedule.Scheduler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The ability-kit manager loads the group rules that IDS delivers, and an ability kit, through the Decision
 * binder, registers a group of those rules and asks which of them the device is in now.
 */
@RunWith(RobolectricTestRunner.class)
public class AbilityKitTest {
    /**
     * Package the kit sends as: it fills sender, the fact id and callerPackageName, and replies
     * must name it as receiver.
     */
    private static final String KIT = "com.example.kit";

    /**
     * Used both as a rule id in the group rules and as the scene id that is looked up and checked
     * for being triggered.
     */
    private static final String TRAIN_STATION = "1717642585000";

    /**
     * Authority of the content URI written into the record's resPath.
     */
    private static final String IDS = "com.huawei.deprovider.hiai";

    /**
     * Key under which the delivered record and the registered version are stored in the test
     * service.
     */
    private static final String RULES_RESOURCE = DispatchEngineResourceUtils.getResourceId();

    @BeforeClass
    public static void onAChinesePhone() {
        // context awareness runs on Chinese builds
        ShadowSystemProperties.override("ro.build.characteristics", "default");
        ShadowSystemProperties.override("ro.product.locale.region", "CN");
    }

    /** Installs the IDS data service of IdsChannelTest, with the group rules file as the resource's one record. */
    private static void idsDelivers(String groupRules) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Installs the IdsChannelTest service, then writes the rules text to ds_group_rules.cfg in
        // its directory; the last segment of resPath names that same file.
        IdsChannelTest.Ids.install();
        Files.write(new File(IdsChannelTest.Ids.dir, "ds_group_rules.cfg").toPath(),
            groupRules.getBytes(StandardCharsets.UTF_8));
        IdsMainData.IdsDataValues record = new IdsMainData.IdsDataValues();
        record.setValue("{\"originId\": 1, \"resPath\": \"content://" + IDS
            + "/t_entities_res_datas/a/b/ds_group_rules.cfg\"}");
        // Record and registered entry both carry data version 1. The record list is wrapped in an
        // ArrayList because List.of alone is immutable.
        record.setDataVersion(1);
        IdsChannelTest.Ids.records.put(RULES_RESOURCE, new ArrayList<>(List.of(record)));
        IdsMainData.IdsDataValues registered = new IdsMainData.IdsDataValues();
        registered.setDataVersion(1);
        IdsChannelTest.Ids.registered.put(RULES_RESOURCE, registered);
    }

    @Test
    public void groupRulesLoadAndTheRulesFlowAnswersTheRegisteredRulesTheDeviceIsIn() throws Exception {
        // the scheduler's start, with the manager's eager init, is over once a task on its thread runs
        awaitManagerStart();
        // at a start that finds a newer resource in IDS, the manager loads its group rules into tbl_group_rules
        idsDelivers("[{\"groupName\": \"travel\", \"groupId\": \"g1\", \"rules\": [{\"ruleId\": \"" + TRAIN_STATION
            + "\"}, {\"ruleId\": \"1717642159000\"}]}]");
        ((AbilityKitManager) AbilityKitManager.getInstance()).onInitEager();
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        // Polls every 100 ms; the assertion inside the loop fails the test once 30 seconds pass
        // without rows for g1.
        while (DispatchEngineResourceUtils.parseResourceFromDatabase("g1").isEmpty()) {
            assertTrue("the group rules are loaded", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        // Rules come back in file order, train station first.
        assertEquals(List.of(TRAIN_STATION, "1717642159000"), DispatchEngineResourceUtils.parseResourceFromDatabase("g1"));

        IDecision decision = bindAsKit();
        // the shipped system tables know the train-station scene once the start has loaded them
        for (int i = 0; i < 300 && !SearchIntentDatabaseHelper.getSceneBySceneId(TRAIN_STATION).isPresent(); i++) {
            Thread.sleep(100);
        }
        // the kit registers the group: its rules, read from tbl_group_rules, are stored as the kit's scenes
        JsonObject registeredPayload = payload(ask(decision, "registerRules", "1.0",
            ", \"ruleGroups\":[{\"groupId\":\"g1\"}]"));
        // resultCode 0 and two rule ids mean both rules of g1 were registered.
        assertEquals(0, registeredPayload.get("resultCode").getAsInt());
        assertEquals(2, registeredPayload.getAsJsonArray("ruleIds").size());
        // the kit's registerRules leaves the rules business's flow at its start, where its instance waits
        deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        // Looks in the DecisionflowInstance log for a ruleManager instance, any digits after the
        // name, at version 1, waiting for its next event.
        while (ShadowLog.getLogsForTag("DecisionflowInstance").stream().noneMatch(log -> log.msg.matches(
            "Decisionflow instance DecisionflowInstance\\(ruleManager\\d+, 1\\) is waiting for next event\\."))) {
            assertTrue("the rules flow stays at its start", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
        // the scene flows record the scenes entered: the kit's registration registered the train station's fences,
        // and the awareness service fires the one for entering it
        FusedCaller.fire("poi_fence_trainSceneEnter");
        for (int i = 0; i < 300 && !SceneTimeDaoHelper.isSceneTriggered(TRAIN_STATION); i++) {
            Thread.sleep(100);
        }

        // Expected reply: a queryEnteringScenesRsp session addressed to the kit, whose first
        // context entry has a header of the same name.
        JsonObject reply = ask(decision, "queryEnteringScenes", "1.0", "");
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

        // a message whose session fails its checks is answered with the parameter error
        assertEquals(-101, payload(ask(decision, "queryEnteringScenes", "", "")).get("resultCode").getAsInt());

        // a payload that fails its checks is answered with the parameter error and changes no rows
        assertEquals(-101, payload(ask(decision, "registerRules", "1.0", ", \"ruleGroups\":[{\"groupId\":\"\"}]"))
            .get("resultCode").getAsInt());
        // An unregister with no scope and an empty group list is rejected too.
        assertEquals(-101, payload(ask(decision, "unregisterRules", "1.0", ", \"unregisterGroup\":[]"))
            .get("resultCode").getAsInt());
        // The train station is still answered, showing the rejected messages changed nothing.
        assertEquals(1, payload(ask(decision, "queryEnteringScenes", "1.0", "")).getAsJsonArray("rules").size());

        // unregistering removes the kit's rules, so none is answered any more
        ask(decision, "unregisterRules", "1.0", ", \"unregisterScope\":\"all\", \"unregisterGroup\":[]");
        // With scope all, the empty group list was accepted and removed every rule the kit had
        // registered.
        assertEquals(0, payload(ask(decision, "queryEnteringScenes", "1.0", "")).getAsJsonArray("rules").size());
    }

    @Test
    public void anUnregisterWithoutAGroupListIsAnsweredWithTheParameterError() throws Exception {
        awaitManagerStart();
        IDecision decision = bindAsKit();
        // Scope all with no unregisterGroup key at all is rejected, unlike the scope-all request
        // with an empty list in the other test.
        assertEquals(-101, payload(ask(decision, "unregisterRules", "1.0", ", \"unregisterScope\":\"all\""))
            .get("resultCode").getAsInt());
    }

    /**
     * Fails unless the task posted under the manager's id runs within 30 seconds.
     */
    private static void awaitManagerStart() throws InterruptedException {
        CountDownLatch started = new CountDownLatch(1);
        Scheduler.getInstance().postHandlerTask(AbilityKitManager.getInstance().getId(), started::countDown);
        assertTrue(started.await(30, TimeUnit.SECONDS));
    }

    /**
     * Builds a new Decision service and wraps its binder as a remote caller, then names KIT as the
     * calling package for the messages that follow.
     */
    private static IDecision bindAsKit() {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        IDecision decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs(KIT, true);
        return decision;
    }

    /**
     * Payload of the first context entry of a reply; a reply without a context array makes this
     * throw.
     */
    private static JsonObject payload(JsonObject reply) {
        return reply.getAsJsonArray("context").get(0).getAsJsonObject().getAsJsonObject("payload");
    }

    /**
     * Builds the message by concatenation, so payload must be empty or start with a comma to
     * extend the object after callerPackageName. For example, ", \"ruleGroups\":[...]" gives
     * {"callerPackageName":"com.example.kit", "ruleGroups":[...]}. Name and version go in
     * unescaped. The fact's category is the message name and its id is the kit. The answer's
     * result string is parsed as JSON after waiting up to 30 seconds.
     */
    private static JsonObject ask(IDecision decision, String name, String version, String payload) throws Exception {
        String message = "{\"session\":{\"messageName\":\"" + name + "\",\"sender\":\"" + KIT + "\","
            + "\"receiver\":\"recsys\",\"sessionId\":\"s1\",\"version\":\"" + version + "\"},\"context\":[{\"header\":"
            + "{\"namespace\":\"AbilityKit\",\"name\":\"" + name + "\"},\"payload\":{\"callerPackageName\":\""
            + KIT + "\"" + payload + "}}]}";
        Map<String, Object> fact = new HashMap<>();
        fact.put("category", name);
        fact.put("id", KIT);
        fact.put("message", message);
        CompletableFuture<Map> answer = Callers.executeEvent(decision, fact, "result");
        return JsonParser.parseString((String) answer.get(30, TimeUnit.SECONDS).get("result")).getAsJsonObject();
    }
}
