/*
 * Drives the decision operators through the paths the app uses. install writes a resource config
 * and an XML file of eight one-step flows to the resource paths and parses them the way a
 * downloaded package is parsed. It then binds the Decision service, so that send can post events
 * through its binder as a fixed caller. Each flow built by flow waits in start for its event and
 * runs one expression in run, with the IMPORTS aliases available. Other cases go straight to steps
 * of the start: the prepare event that moves the legacy database over, and the resource
 * registration whose updates idsFile fakes through the Ids stub.
 */
package com.huawei.decision.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;


import com.huawei.atom.database.SceneConfigsDao;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.decisionflow.manager.DecisionflowPackageParser;
import com.huawei.atom.decisionflow.manager.DecisionflowResourceConfig;
import com.huawei.atom.decisionflow.util.PathUtil;
import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.decision.bean.PoiSubRuleBean;
import com.huawei.decision.database.CommonDBManager;
import com.huawei.decision.database.CommonDBUtils;
import com.huawei.decision.database.FlightEasyCheckConfigDao;
import com.huawei.decision.database.PoiSubRulesInfoCache;
import com.huawei.decision.database.PoiSubscribeParamAs;
import com.huawei.decision.engine.framework.data.CallbackNotify;
import com.huawei.decision.integration.operator.datacenter.DataStore;
import com.huawei.decision.resource.IdsBusinessManagement;
import com.huawei.decision.resource.local.DataEntityAs;
import com.huawei.decision.resource.local.DecisionEngineResourceAs;
import com.huawei.hiai.pdk.dataservice.IdsMainData;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfo;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.intelligence.hibrain.devicedb.Database;
import com.huawei.intelligence.hibrain.devicedb.ModuleVersionManager;
import com.huawei.polymeric.idschannel.IdsChannelTest.Ids;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The decision operators as the program reaches them: an event sent through the Decision binder is
 * distributed to a flow whose actions notify under frequency control, send events, keep facts,
 * register CA fences and keep car cards; the start's prepare event moves a legacy decision.db over;
 * the start reads its config and registers the business resources, whose IDS updates fill tables and
 * key-values and send their update events to flows.
 */
@RunWith(RobolectricTestRunner.class)
public class DecisionOperatorsTest {
    /**
     * The resource id and file name stem of the installed package; CONFIG uses it as its
     * resourceId too.
     */
    private static final String NAME = "decisionoperators";

    /**
     * Import lines placed in every flow's onEntry, so that expressions can name the operators by
     * short aliases such as Freq, DataStore and Executor.
     */
    private static final String IMPORTS = "<importClass className=\"com.huawei.common.awareness.Command\" asName=\"Command\"/>"
        + "<importClass className=\"com.huawei.decision.integration.operator.frequencycontrol.FrequencyControlUtil\""
        + " asName=\"Freq\"/>"
        + "<importClass className=\"com.huawei.decision.integration.operator.datacenter.DataStore\" asName=\"DataStore\"/>"
        + "<importClass className=\"com.huawei.decision.integration.operator.Executor\" asName=\"Executor\"/>"
        + "<importClass className=\"com.huawei.decision.engine.framework.data.Event\" asName=\"Event\"/>"
        + "<importClass className=\"com.huawei.common.awareness.Time\" asName=\"Time\"/>"
        + "<importClass className=\"com.huawei.decision.business.car.CarDataAnalysis\" asName=\"CarDataAnalysis\"/>";

    /**
     * Sends a DecisionForwarded event with origin forward from inside a flow, then posts sent at
     * once without waiting for the flow that event reaches.
     */
    private static final String FORWARD = "Executor.executeEvent(new Event('DecisionForwarded', 'f1', ['origin' : 'forward']));"
        + " callback.hasPosted(['sent' : true])";

    /**
     * Runs on the forwarded event and copies its origin field into a stored fact of category
     * forwarded, which the test polls for.
     */
    private static final String FORWARDED = "f = DataStore.queryOrCreate('forwarded', null); f.set('origin', origin);"
        + " DataStore.store(f)";

    /**
     * Calls setFrequencyDayAndCount(3, 1) and initialises frequency control on the shared
     * LmtCommonData fact, then sends two identical tips notifies. Under that setting the test
     * expects the first to pass and the second to be refused.
     */
    private static final String NOTIFY = "Freq.setFrequencyDayAndCount(3, 1); f = DataStore.queryOrCreate('LmtCommonData', null);"
        + " Freq.initFrequencyControl(f); DataStore.store(f);"
        + " first = Command.doHWTips('com.example.app', 'fence1', '2', 'tips');"
        + " second = Command.doHWTips('com.example.app', 'fence1', '2', 'tips');"
        + " callback.hasPosted(['first' : first, 'second' : second])";

    /**
     * Covers three kinds of fact in one run. A plain trip fact is stored, read and removed. A
     * plain poi fact is moved by refreshToEncryptDb, after which a plain query finds none but
     * queryAllOrCreate still reads it. An encrypted sms fact is stored, read, removed and read
     * again, and String.valueOf carries the missing value back as text.
     */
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

    /**
     * Stores an empty fact of category updated, keyed by the category of the event that ran it, so
     * the test can see which update event reached a flow.
     */
    private static final String UPDATED = "DataStore.store(DataStore.queryOrCreate('updated', category))";

    /**
     * Registers the same countdown fence twice; the test expects both calls to report true.
     */
    private static final String FENCES = "callback.hasPosted(['registered' : Time.registerCountDownFence('lmt', 5),"
        + " 'again' : Time.registerCountDownFence('lmt', 5)])";

    /**
     * Feeds a car-connected event to the car analysis with two flights in reverse order, one today
     * reminder and one road condition, then dismisses flight 1 by setting its rule status to
     * Disappear. The quote escapes are needed because the expression sits inside an XML attribute.
     */
    private static final String CARDS = "car = CarDataAnalysis.getInstance();"
        + " c = new Event('com.huawei.intelligent.intent.action.CarConnected', '', ['Flight' :"
        + " '[{&quot;id&quot;:2,&quot;scheduleDepartureTime&quot;:200},{&quot;id&quot;:1,&quot;scheduleDepartureTime&quot;:100}]',"
        + " 'TodayReminder' : '[{&quot;id&quot;:5,&quot;time&quot;:4102444800000}]', 'RoadCondition' : '[{&quot;id&quot;:30001}]']);"
        + " car.analysisAndStore(c); car.initResult(c); first = car.getRecentFlightCard().getId();"
        + " r = car.getResultById(1, 'Flight'); r.setRuleStatus('Disappear'); car.modifyResult(r, 'Flight');"
        + " callback.hasPosted(['first' : first, 'next' : car.getRecentFlightCard().getId(),"
        + " 'today' : car.getRecentTodayCard().getId(), 'road' : car.getRoadConditionData(30001).getId()])";

    /**
     * Config of the package: its one xml is operators, and its unique templates match the eight
     * templateIds that install builds with flow.
     */
    private static final String CONFIG = "{\"businessId\": \"decisionOperators\", \"resourceId\": \"" + NAME + "\","
        + " \"version\": 1, \"namespace\": \"com.huawei.decision\","
        + " \"register\": \"com.huawei.decisionflow.register.common.CommonRuleRegister\", \"xmls\": [\"operators\"],"
        + " \"entries\": {\"uniqueTemplates\": [\"notifyQuery\", \"factsQuery\", \"forwardQuery\", \"forwardedQuery\","
        + " \"sceneWatch\", \"internalScenes_1683881120000\", \"fenceQuery\", \"carQuery\"]},"
        + " \"products\": [{\"device\": \"phone\"}, {\"device\": \"unknown\"}]}";

    /**
     * Authority of the data provider whose content URIs idsFile builds and notifies.
     */
    private static final String IDS = "com.huawei.deprovider.hiai";

    /**
     * Binder proxy of the Decision service, created in install; send posts through it.
     */
    private IDecision decision;

    /**
     * Builds one decisionflow whose root node start moves to run on event, where run executes
     * expression on entry with the IMPORTS in scope. The expression is placed in an XML attribute,
     * so any double quotes in it must already be escaped.
     */
    private static String flow(String templateId, String event, String expression) {
        return "<decisionflow templateId=\"" + templateId + "\" businessId=\"decisionOperators\" version=\"1\""
            + " rootNodeName=\"start\"><node id=\"start\"><transition event=\"" + event + "\" target=\"run\"/></node>"
            + "<node id=\"run\"><onEntry>" + IMPORTS + "<execute expression=\"" + expression + "\"/></onEntry></node>"
            + "</decisionflow>";
    }

    /**
     * Creates the parent directories first, then writes content, replacing any earlier file at
     * path.
     */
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
            + flow("forwardedQuery", "DecisionForwarded", FORWARDED) + flow("sceneWatch", "sceneConfigUpdateEvent", UPDATED)
            + flow("internalScenes_1683881120000", "refreshPoiCommonFenceEvent", UPDATED)
            + flow("fenceQuery", "DecisionFence", FENCES) + flow("carQuery", "DecisionCar", CARDS) + "</multiDecisionflow>");
        // Parses the same CONFIG text written above; get fails the setup if it does not parse.
        DecisionflowResourceConfig config = DecisionflowResourceConfig.getDecisionflowConfigFromContent(CONFIG).get();
        // refreshResource must report true, and afterwards the resource manager must know the
        // resource.
        assertTrue(new DecisionflowPackageParser(new ResourceInfo(NAME), config,
            PathUtil.getFullResourceDirPath(NAME)).refreshResource());
        assertTrue(Container.getInstance().getComponentByClass(ResourceInfoManager.class)
            .findResourceInfoByResourceId(NAME).isPresent());
        // Creates the real service and wraps its binder through Callers.remote, then makes later
        // calls come from com.example.caller with callAs.
        Decision service = Robolectric.buildService(Decision.class).create().get();
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs("com.example.caller", true);
    }

    /**
     * Posts an event with category and the caller id through the binder and blocks up to 30
     * seconds for the callback's map. Only the first result counts, since completing a future that
     * is already complete has no effect.
     */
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

    /**
     * Lists the started service intents aimed at the tips package, reading again until the list
     * can be streamed without a concurrent change.
     */
    private static List<Intent> tipsBinds() {
        while (true) {
            try {
                return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                    .filter(intent -> "com.huawei.tips".equals(intent.getPackage())).collect(Collectors.toList());
            } catch (ConcurrentModificationException e) {
                // a service was started on another thread while the list was read: read it again
            }
        }
    }

    @Test
    public void aTipsNotifyPastItsDailyCountIsRefused() throws Exception {
        Map result = send("DecisionNotify");
        // The first notify passes and the second is refused under the frequency set in NOTIFY.
        assertEquals(true, result.get("first"));
        assertEquals(false, result.get("second"));
        // the notify binds the tips service from the notify queue's thread, once
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        // Waits up to 10 seconds; if no bind arrives, get(0) below fails the case.
        while (tipsBinds().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        Intent bound = tipsBinds().get(0);
        assertEquals("com.huawei.tips.RecommendTips", bound.getStringExtra("extra.__action"));
        assertEquals("fence1", bound.getStringExtra("recommendFeatureid"));
    }

    @Test
    public void aFlowsEventReachesTheFlowThatWaitsForIt() throws Exception {
        // sent comes back before the forwarded flow has run, so the stored fact is polled for.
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
        // left 0 shows that remove took the trip fact. plainPoi 0 together with poi l1 shows the
        // poi fact moved to the encrypted store. gone reads as the text null after removeEncrypt.
        assertEquals(0, result.get("left"));
        assertEquals("c1", result.get("code"));
        assertEquals("l1", result.get("poi"));
        assertEquals(0, result.get("plainPoi"));
        assertEquals("null", result.get("gone"));
    }

    @Test
    public void theStartMovesALegacyDecisionDbOverOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A FactData row for the old database, with category legacy, id l1, data JSON holding k
        // set to v, and expireTime at Long.MAX_VALUE.
        ContentValues row = new ContentValues();
        row.put("category", "legacy");
        row.put("id", "l1");
        row.put("data", "{\"category\":\"legacy\",\"id\":\"l1\",\"k\":\"v\"}");
        row.put("updateTime", 1L);
        row.put("expireTime", Long.MAX_VALUE);
        row.put("needClone", 0);
        assertTrue(CommonDBManager.getInstance().insert("FactData", row) >= 0);
        // The insert must leave decision.db present, which is the state the migration starts from.
        assertTrue(CommonDBUtils.isDecisionDbPresent());

        // The prepare event starts the migration; the loop then waits up to 30 seconds for
        // decision.db to disappear.
        Decisionflow.getInstance().execute(DfEventBuilder.prepareEvent());
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (context.getDatabasePath("decision.db").exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertFalse(CommonDBUtils.isDecisionDbPresent());
        assertEquals("v", DataStore.queryOrCreate("legacy", "l1").getString("k"));
        // After one run, the migration retry count stands at 1.
        assertEquals(1, CommonDBUtils.getMigrateRetryCount());
    }

    @Test
    public void theStartReadsItsConfigAndIdsUpdatesFillTheBusinessResources() throws Exception {
        // The shipped config allows java.lang.Math in imports and gives decisionEngine version 1.
        assertTrue(DataEntityAs.getImportAllowList().contains("java.lang.Math"));
        assertEquals(1, DecisionEngineResourceAs.getResourceVersion("decisionEngine"));

        Context context = RuntimeEnvironment.getApplication();
        // The Ids stub is installed before the start registers the business resources with it.
        Ids.install();
        // the start registers the business resources with IDS
        IdsBusinessManagement.getInstance().onInitEager();
        for (String resource : new String[] {"poi_rules_config", "ds_scenes_config", "flight_easy_check_config"}) {
            assertTrue(resource, Ids.registered.containsKey(resource));
        }

        // Announces each of the three resources at version 2 with one file: one home rule for poi
        // rules, one scene s1 for scenes, and the single airport PEK for flights.
        idsFile("poi_rules_config", "poi_rules_config.json", "{\"config_version\": \"2\", \"subRulesInfos\": [{\"poiType\": \"home\","
            + " \"subPoiRuleId\": \"r1\", \"subPoiRuleName\": \"home\", \"maxNumber\": \"3\", \"packageNames\": []}],"
            + " \"subscribeParam\": {\"poiRuleIns\": []}}");
        idsFile("ds_scenes_config", "ds_scenes_config.json",
            "{\"version\": \"2\", \"scenes\": [{\"sceneId\": \"s1\", \"configs\": {\"k\": \"v\"}}]}");
        idsFile("flight_easy_check_config", "flightEasyCheckConfig/flight_easy_check_config.json",
            "{\"version\": \"2\", \"airportCodeList\": [{\"code\": \"PEK\", \"name\": \"Beijing\"}]}");
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        // Waits until all four effects show: poi version 2, both update facts stored by the
        // UPDATED flows, and a non-empty airport list. The main looper is idled each round so that
        // work posted to the main thread can run.
        while ((DecisionEngineResourceAs.getResourceVersion("poi_rules_config") != 2
            || DataStore.query("updated", "refreshPoiCommonFenceEvent").isEmpty()
            || DataStore.query("updated", "sceneConfigUpdateEvent").isEmpty()
            || FlightEasyCheckConfigDao.getAirportCodeList().isEmpty()) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(Container.getInstance().getComponentByClass(PoiSubRulesInfoCache.class).queryByPoiType("home").isPresent());
        assertTrue(PoiSubscribeParamAs.getSubscribeParam().isPresent());
        assertEquals("v", SceneConfigsDao.queryBySceneId("s1").getStringValue("k", null));
        assertEquals("[PEK]", FlightEasyCheckConfigDao.getAirportCodeList().toString());
        assertFalse(DataStore.query("updated", "refreshPoiCommonFenceEvent").isEmpty());
        assertFalse(DataStore.query("updated", "sceneConfigUpdateEvent").isEmpty());
        // the applied versions are kept as the local ones
        assertEquals(2, DecisionEngineResourceAs.getResourceVersion("poi_rules_config"));
        assertEquals(2, DecisionEngineResourceAs.getResourceVersion("ds_scenes_config"));
    }

    @Test
    public void aPoiRulesTableOfVersion1IsUpgradedAndTakesTheRulesUpdate() throws Exception {
        // the table as version 1 of the module left it, before extras and recallAbility were added
        Database db = Container.getInstance().getComponentByClass(Database.class);
        Container.getInstance().getComponentByClass(ModuleVersionManager.class);
        db.execSql("drop table if exists poi_subRules_info");
        db.execSql("create table poi_subRules_info (poiType text, packageNames text, subPoiRuleId text,"
            + " subPoiRuleName text, maxNumber text, primary key(poiType))");
        // Records the table at version 1, so the cache's first use finds an older table to
        // upgrade.
        db.execSql("insert or replace into moduleVersion (moduleName, version) values (?, ?)",
            new Object[] {"poi_subRules_info", 1});
        // the cache as the next start builds it, upgrading its table on first use
        Container.getInstance().register(PoiSubRulesInfoCache.class, new PoiSubRulesInfoCache());
        // Puts the local poi config version back to 1, so that version 2 below counts as an
        // update.
        DecisionEngineResourceAs.setResourceVersion("poi_rules_config", 1);

        // IDS as a fresh install of it finds it
        Ids.records.clear();
        Ids.registered.clear();
        Ids.install();
        IdsBusinessManagement.getInstance().onInitEager();
        // This update adds extras and recallAbility, the two fields the old table has no columns
        // for.
        idsFile("poi_rules_config", "poi_rules_config.json", "{\"config_version\": \"2\", \"subRulesInfos\": [{\"poiType\": \"home\","
            + " \"subPoiRuleId\": \"r1\", \"subPoiRuleName\": \"home\", \"maxNumber\": \"3\", \"packageNames\": [],"
            + " \"extras\": {\"k\": \"v\"}, \"recallAbility\": [{\"subPoiRuleId\": \"a1\", \"subPoiRuleName\": \"park\"}]}],"
            + " \"subscribeParam\": {\"poiRuleIns\": []}}");
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (DecisionEngineResourceAs.getResourceVersion("poi_rules_config") != 2 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        PoiSubRuleBean rule = Container.getInstance().getComponentByClass(PoiSubRulesInfoCache.class)
            .queryByPoiType("home").get();
        // Both new fields read back from the cache, so the upgraded table stored them.
        assertEquals("v", rule.getExtras().get("k").getAsString());
        assertEquals("a1", rule.getRecallAbilities().get(0).getSubPoiRuleId());
    }

    /**
     * Announces version 2 of a resource (the shipped flight config is version 1) whose one file IDS serves at the given place in it.
     */
    private static void idsFile(String resource, String path, String content) throws Exception {
        // The file goes into the stub's directory under its base name only: for
        // flightEasyCheckConfig/flight_easy_check_config.json, that is
        // flight_easy_check_config.json.
        Files.write(new File(Ids.dir, path.substring(path.lastIndexOf('/') + 1)).toPath(), content.getBytes(StandardCharsets.UTF_8));
        IdsMainData.IdsDataValues record = new IdsMainData.IdsDataValues();
        // The record's resPath keeps the full given path under the provider, for example
        // a/b/flightEasyCheckConfig/flight_easy_check_config.json.
        record.setValue("{\"originId\": 1, \"resPath\": \"content://" + IDS + "/t_entities_res_datas/a/b/" + path + "\"}");
        record.setDataVersion(2);
        Ids.records.put(resource, new ArrayList<>(Collections.singletonList(record)));
        // The resource must already be registered. Its registration is raised to version 2 as
        // well, so that it agrees with the record.
        Ids.registered.get(resource).setDataVersion(2);
        // Notifying the resource's URI is what sets off the update handling.
        RuntimeEnvironment.getApplication().getContentResolver()
            .notifyChange(Uri.parse("content://" + IDS + "/t_entities_res_datas/" + resource), null);
    }

    @Test
    public void fencesAreRegisteredThroughTheAwarenessService() throws Exception {
        // fences need CA, which an overseas device has from EMUI 9.1 on
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0.0");
        // Both registrations of the same fence report true.
        Map result = send("DecisionFence");
        assertEquals(true, result.get("registered"));
        assertEquals(true, result.get("again"));
    }

    @Test
    public void carCardsAreStoredAndTheRecentOnesRead() throws Exception {
        Map result = send("DecisionCar");
        // Flight 1 departs at 100, before flight 2 at 200, so it is the recent flight card until
        // it is dismissed.
        assertEquals(1, result.get("first"));
        // the first flight's card was dismissed, so the next one is the recent card
        assertEquals(2, result.get("next"));
        // today and road read the single reminder and road condition entries fed in CARDS.
        assertEquals(5, result.get("today"));
        assertEquals(30001, result.get("road"));
    }

    @Test
    public void aCallbackNotifyKeepsItsCategoryInItsKeyAndValues() {
        // Built with a null first argument and an empty map. Its category is fixed at
        // CallbackNotify and is also stored under the category key, and its key is kept among its
        // values.
        CallbackNotify notify = new CallbackNotify(null, new HashMap<>());
        assertEquals("CallbackNotify", notify.getCategory());
        assertEquals("CallbackNotify", notify.get("category"));
        assertEquals(notify.getKey(), notify.get("key"));
    }
}
