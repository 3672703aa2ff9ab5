package com.huawei.decision.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.decisionflow.manager.DecisionflowPackageParser;
import com.huawei.atom.decisionflow.manager.DecisionflowResourceConfig;
import com.huawei.atom.decisionflow.util.PathUtil;
import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.decision.database.CommonDBManager;
import com.huawei.decision.database.CommonDBUtils;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The decision operators as flows reach them: an event sent through the Decision binder is
 * distributed to a flow whose actions notify under frequency control and keep facts; the start's
 * prepare event moves a legacy decision.db over.
 */
@RunWith(RobolectricTestRunner.class)
public class DecisionOperatorsTest {
    private static final String NAME = "decisionoperators";

    private static final String IMPORTS = "<importClass className=\"com.huawei.common.awareness.Command\" asName=\"Command\"/>"
        + "<importClass className=\"com.huawei.decision.integration.operator.frequencycontrol.FrequencyControlUtil\""
        + " asName=\"Freq\"/>"
        + "<importClass className=\"com.huawei.decision.integration.operator.datacenter.DataStore\" asName=\"DataStore\"/>"
        + "<importClass className=\"com.huawei.decision.integration.operator.Executor\" asName=\"Executor\"/>"
        + "<importClass className=\"com.huawei.decision.engine.framework.data.Event\" asName=\"Event\"/>";

    private static final String FORWARD = "Executor.executeEvent(new Event('DecisionForwarded', 'f1', ['origin' : 'forward']));"
        + " callback.hasPosted(['sent' : true])";

    private static final String FORWARDED = "f = DataStore.queryOrCreate('forwarded', null); f.set('origin', origin);"
        + " DataStore.store(f)";

    private static final String NOTIFY = "Freq.setFrequencyDayAndCount(3, 1); f = DataStore.queryOrCreate('LmtCommonData', null);"
        + " Freq.initFrequencyControl(f); DataStore.store(f);"
        + " first = Command.doHWTips('com.example.app', 'fence1', '2', 'tips');"
        + " second = Command.doHWTips('com.example.app', 'fence1', '2', 'tips');"
        + " callback.hasPosted(['first' : first, 'second' : second])";

    private static final String FACTS = "f = DataStore.queryOrCreate('trip', 'home'); f.set('city', 'Xi an'); DataStore.store(f);"
        + " city = DataStore.queryOrCreate('trip', 'home').getString('city');"
        + " DataStore.remove('trip', 'home'); left = DataStore.query('trip', 'home').size();"
        + " s = DataStore.queryOrCreateEncrypt('sms'); s.set('code', 'c1'); DataStore.storeEncrypt(s);"
        + " p = DataStore.queryOrCreate('poi', null); p.set('lat', 'l1'); DataStore.store(p); DataStore.refreshToEncryptDb(p);"
        + " plainPoi = DataStore.query('poi', null).size(); poi = DataStore.queryAllOrCreate('poi', null).getString('lat');"
        + " code = DataStore.queryOrCreateEncrypt('sms').getString('code'); DataStore.removeEncrypt('sms');"
        + " gone = DataStore.queryOrCreateEncrypt('sms').getString('code');"
        + " callback.hasPosted(['city' : city, 'left' : left, 'code' : code, 'poi' : poi, 'plainPoi' : plainPoi,"
        + " 'gone' : String.valueOf(gone)])";

    private static final String CONFIG = "{\"businessId\": \"decisionOperators\", \"resourceId\": \"" + NAME + "\","
        + " \"version\": 1, \"namespace\": \"com.huawei.decision\","
        + " \"register\": \"com.huawei.decisionflow.register.common.CommonRuleRegister\", \"xmls\": [\"operators\"],"
        + " \"entries\": {\"uniqueTemplates\": [\"notifyQuery\", \"factsQuery\", \"forwardQuery\", \"forwardedQuery\"]},"
        + " \"products\": [{\"device\": \"phone\"}, {\"device\": \"unknown\"}]}";

    private IDecision decision;

    private static String flow(String templateId, String event, String expression) {
        return "<decisionflow templateId=\"" + templateId + "\" businessId=\"decisionOperators\" version=\"1\""
            + " rootNodeName=\"start\"><node id=\"start\"><transition event=\"" + event + "\" target=\"run\"/></node>"
            + "<node id=\"run\"><onEntry>" + IMPORTS + "<execute expression=\"" + expression + "\"/></onEntry></node>"
            + "</decisionflow>";
    }

    private static void write(String path, String content) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(path)) {
            writer.write(content);
        }
    }

    /**
     * Installs the flows as a downloaded resource package is installed.
     */
    @Before
    public void install() throws IOException {
        write(PathUtil.getFullConfigFilePath(NAME, NAME + ".config"), CONFIG);
        write(PathUtil.getFullResourceFilePath(NAME, "operators.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<multiDecisionflow xmlns=\"com.huawei.decision\">" + flow("notifyQuery", "DecisionNotify", NOTIFY)
            + flow("factsQuery", "DecisionFacts", FACTS) + flow("forwardQuery", "DecisionForward", FORWARD)
            + flow("forwardedQuery", "DecisionForwarded", FORWARDED) + "</multiDecisionflow>");
        DecisionflowResourceConfig config = DecisionflowResourceConfig.getDecisionflowConfigFromContent(CONFIG).get();
        assertTrue(new DecisionflowPackageParser(new ResourceInfo(NAME), config,
            PathUtil.getFullResourceDirPath(NAME)).refreshResource());
        assertTrue(Container.getInstance().getComponentByClass(ResourceInfoManager.class)
            .findResourceInfoByResourceId(NAME).isPresent());
        Decision service = Robolectric.buildService(Decision.class).create().get();
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs("com.example.caller", true);
    }

    private Map send(String category) throws Exception {
        Map<String, Object> fact = new HashMap<>();
        fact.put("category", category);
        fact.put("id", "com.example.caller");
        CompletableFuture<Map> answer = new CompletableFuture<>();
        decision.executeEvent(fact, new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
                answer.complete(result);
            }
        });
        return answer.get(30, TimeUnit.SECONDS);
    }

    private static List<Intent> tipsBinds() {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
            .filter(intent -> "com.huawei.tips".equals(intent.getPackage())).collect(Collectors.toList());
    }

    @Test
    public void aTipsNotifyPastItsDailyCountIsRefused() throws Exception {
        Map result = send("DecisionNotify");
        assertEquals(true, result.get("first"));
        assertEquals(false, result.get("second"));
        // the notify binds the tips service from the notify queue's thread, once
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (tipsBinds().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        Intent bound = tipsBinds().get(0);
        assertEquals("com.huawei.tips.RecommendTips", bound.getStringExtra("extra.__action"));
        assertEquals("fence1", bound.getStringExtra("recommendFeatureid"));
    }

    @Test
    public void aFlowsEventReachesTheFlowThatWaitsForIt() throws Exception {
        assertEquals(true, send("DecisionForward").get("sent"));
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (DataStore.query("forwarded", null).isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertEquals("forward", DataStore.queryOrCreate("forwarded", null).getString("origin"));
    }

    @Test
    public void flowsKeepPlainAndEncryptedFacts() throws Exception {
        Map result = send("DecisionFacts");
        assertEquals("Xi an", result.get("city"));
        assertEquals(0, result.get("left"));
        assertEquals("c1", result.get("code"));
        assertEquals("l1", result.get("poi"));
        assertEquals(0, result.get("plainPoi"));
        assertEquals("null", result.get("gone"));
    }

    @Test
    public void theStartMovesALegacyDecisionDbOverOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues row = new ContentValues();
        row.put("category", "legacy");
        row.put("id", "l1");
        row.put("data", "{\"category\":\"legacy\",\"id\":\"l1\",\"k\":\"v\"}");
        row.put("updateTime", 1L);
        row.put("expireTime", Long.MAX_VALUE);
        row.put("needClone", 0);
        assertTrue(CommonDBManager.getInstance().insert("FactData", row) >= 0);
        assertTrue(CommonDBUtils.isDecisionDbPresent());

        Decisionflow.getInstance().execute(DfEventBuilder.prepareEvent());
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (context.getDatabasePath("decision.db").exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertFalse(CommonDBUtils.isDecisionDbPresent());
        assertEquals("v", DataStore.queryOrCreate("legacy", "l1").getString("k"));
        assertEquals(1, CommonDBUtils.getMigrateRetryCount());
    }
}
