/*
 * Runs the agent's decision flows end to end under Robolectric. Each case first waits, through
 * installed, until a shipped resource has a stored version above zero. It then builds an event map
 * with a category and an id and hands it to Decisionflow through post, which blocks on the shared
 * results queue for the map a callback delivers. Many cases use LmtProbe.install to add a flow for
 * a made-up category whose expression calls a facade and posts what it returned, so the assertions
 * read facade output from the result map. HostPhone stands in for the profile client in the cases
 * that enable it.
 */
package com.huawei.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.huawei.atom.awareness.ca.ContextAwarenessImpl;
import com.huawei.atom.decisionflow.keyvalue.DecisionflowKeyValue;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.service.IDecisionCallback;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.hosp.ShadowProfileClient;
import com.huawei.profile.client.profile.ProfileClient;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.recsys.LmtProbe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * The agent flows shipped in assets/decisionflow, installed at the start and run by the events that
 * their business sends; and the facades that flows call, from test-installed flows.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentFlowsTest {
    /**
     * One hour in milliseconds, used to place the flight's departure and arrival relative to the
     * current time.
     */
    private static final long HOUR = TimeUnit.HOURS.toMillis(1);

    /**
     * Receives every map that a callback created in post delivers. The call scene case also reads
     * a later result straight from here, because that result comes back through the callback its
     * probe handed to setHicallCbk.
     */
    private final BlockingQueue<Map> results = new LinkedBlockingQueue<>();

    /**
     * Polls the resource manager through AgentComponentsTest.await until resourceId has info with
     * a version above zero, so a record at version 0 does not count as installed. It is static so
     * that other tests can wait on a resource the same way.
     */
    static void installed(String resourceId) throws InterruptedException {
        AgentComponentsTest.await(() -> Container.getInstance().getComponentByClass(ResourceInfoManager.class)
                .findResourceInfoByResourceId(resourceId).filter(info -> info.getVersion() > 0).isPresent(),
                resourceId + " is installed");
    }

    /**
     * Runs the event built from data with a callback that queues each result, then waits up to 20
     * seconds for a map and fails, naming the category, if none came. The map returned is simply
     * the next one in the queue, so a result left over from an earlier event in the same case
     * would be taken instead.
     */
    private Map post(Map<String, Object> data) throws InterruptedException {
        Decisionflow.getInstance().execute(DfEventBuilder.createFromEventData(data, new IDecisionCallback.Stub() {
            @Override
            public void onResult(Map result) {
                results.add(result);
            }
        }));
        Map result = results.poll(20, TimeUnit.SECONDS);
        assertTrue(data.get("category") + " got no result", result != null);
        return result;
    }

    /**
     * Writes the secure setting that the tips flow reacts to; the cases use 1 to turn the switch
     * on and 0 to turn it off.
     */
    private static void setTipsSwitch(ContentResolver resolver, int value) {
        Settings.Secure.putInt(resolver, "systips_switch", value);
    }

    /**
     * Turning the switch on must lead the voicetips flow to register both the app enter fence and
     * the app exit fence, and turning it off must drop both. Awareness support is enabled first,
     * so the flow has an awareness service to register with.
     */
    @Test
    public void tipsSwitchRegistersAndDropsTheTipsAppFences() throws Exception {
        installed("voicetips");
        FenceComponentsTest.supportAwareness(ContextAwarenessImpl.getInstance());
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        setTipsSwitch(resolver, 1);
        AgentComponentsTest.await(() -> FenceComponentsTest.registered("voiceTipsAppEnterFence")
                && FenceComponentsTest.registered("voiceTipsAppExitFence"), "the tips app fences are registered");

        // The switch is only turned off after both fences have been seen, so the drop is observed
        // starting from a registered state.
        setTipsSwitch(resolver, 0);
        AgentComponentsTest.await(() -> !FenceComponentsTest.registered("voiceTipsAppEnterFence")
                && !FenceComponentsTest.registered("voiceTipsAppExitFence"), "the tips app fences are dropped");
    }

    @Test
    public void carConnectionShowsTheFlightCardInItsDisplayTime() throws Exception {
        installed("carflightcard");
        // Times come from the real clock, so the display window is set relative to the moment the
        // flow runs.
        long now = System.currentTimeMillis();
        Map<String, Object> data = new HashMap<>();
        data.put("category", "com.huawei.intelligent.intent.action.CarConnected");
        data.put("id", "com.huawei.intelligent");
        // departs in an hour, so the card shows from five hours ago until an hour after arrival
        data.put("Flight", "[{\"id\": 7, \"scheduleDepartureTime\": " + (now + HOUR)
                + ", \"scheduleArriveTime\": " + (now + 3 * HOUR) + "}]");
        // Now falls inside that window, from five hours before departure to an hour after arrival,
        // so the rule status must be Display.
        assertEquals("Display", post(data).get("ruleStatus"));
    }

    @Test
    public void serviceRecallAnswersTheCardsExtraInformation() throws Exception {
        installed("xiaoyiservicerecall");
        Map<String, Object> data = new HashMap<>();
        data.put("category", "XiaoyiSuggestionServiceRecall");
        data.put("id", "com.example.suggestion");
        // One context entry whose payload carries a flight record and an express record. The flow
        // must echo each one in its own extra field, which the assertions find by flight number
        // CA1234 and tracking number SF1.
        data.put("content", "{\"session\": {\"messageName\": \"recall\"}, \"context\": [{\"header\": {},"
                + " \"payload\": {\"flightRecInfo\": {\"flightNo\": \"CA1234\", \"state\": \"planned\", \"cardId\": \"c1\","
                + " \"departureTime\": 1000, \"arrivalTime\": 2000}, \"express\": {\"trackingNo\": \"SF1\","
                + " \"state\": \"sent\"}}}]}");
        Map result = post(data);
        assertTrue(String.valueOf(result.get("flightExtra")).contains("CA1234"));
        assertTrue(String.valueOf(result.get("expressExtra")).contains("SF1"));
    }

    @Test
    public void faRecommendationMergesSceneAndRoutineCandidatesByScore() throws Exception {
        installed("farec");
        // The stored profile's routine lists three candidates with support 9, 3 and 1 over a seven
        // day window. With topK 2 in the event, only a and b should come back, and c, with the
        // lowest support, must be left out.
        AgentComponentsTest.installUserProfile("{\"timeWindow\": 7, \"routine\": ["
                + candidate("com.example.a", 9) + ", " + candidate("com.example.b", 3) + ", "
                + candidate("com.example.c", 1) + "]}");
        Map<String, Object> data = new HashMap<>();
        data.put("category", "HiSuggestionFaRecommendation");
        data.put("id", "com.example.suggestion");
        // the scene candidate scores 0.5, written with an exponent, below the routine's 0.9 for the same FA
        data.put("content", "{\"topK\": 2, \"sceneBasedRecallParameter\": {\"bundleName\": \"com.example.a\","
                + " \"abilityName\": \"Main\", \"moduleName\": \"entry\", \"score\": 5e-1}}");
        Map result = post(data);
        assertEquals(0, result.get("resultCode"));
        String content = String.valueOf(result.get("content"));
        // A appears before b in the content, which shows the merged ordering by score. The routine
        // flag on a candidate shows that the routine side won for it.
        assertTrue(content, content.indexOf("com.example.a") < content.indexOf("com.example.b"));
        assertTrue(content, content.indexOf("com.example.a") >= 0 && !content.contains("com.example.c"));
        assertTrue(content, content.contains("\"isPersonalityBasedRecalled\":true"));
    }

    /**
     * Builds one routine candidate as JSON for bundle, with the given support count, the fixed
     * ability Main, appUsage as its statistic resource and a seven day window.
     */
    private static String candidate(String bundle, int support) {
        return "{\"bundleName\": \"" + bundle + "\", \"abilityName\": \"Main\", \"support\": " + support
                + ", \"statisticResource\": \"appUsage\", \"timeWindow\": 7}";
    }

    @Test
    public void hiplayFeedbackPutsTheMostChosenDeviceFirst() throws Exception {
        installed("voicetips");
        // as the HiPlay flows call the sort tool: the user chose the TV twice and the pad once
        String tool = "com.huawei.agent.util.HiPlaySortTool";
        // The opening of one logUserAction call in the flow's expression syntax, left open so that
        // each use appends a device variable and the closing brackets.
        String choose = tool + ".logUserAction(['action' : 'start-action', 'scene' : 'CATEGORY_MUSIC', 'device' : ";
        // Logs the choices tv, pad, tv in that order. The most-used list must then start with tv,
        // whose used count reads "2", and hold both devices.
        LmtProbe.install("HiPlayChoices", choose + "tv]); " + choose + "pad]); " + choose + "tv]); "
                + "mfu = " + tool + ".getHiPlayMfuDevice('CATEGORY_MUSIC'); "
                + "callback.hasPosted(['first' : mfu[0].deviceId, 'count' : mfu[0].getStringExtraKey('HiPlayUsedCount', ''),"
                + " 'devices' : mfu.size()])");
        Map<String, Object> data = new HashMap<>();
        data.put("category", "HiPlayChoices");
        data.put("id", "com.example.hiplay");
        // The expression refers to these event fields by their keys, tv and pad, as variables.
        data.put("tv", "{'deviceId' : 'tv', 'deviceType' : 'TV'}");
        data.put("pad", "{'deviceId' : 'pad', 'deviceType' : 'PAD'}");
        Map result = post(data);
        assertEquals("tv", result.get("first"));
        assertEquals("2", result.get("count"));
        assertEquals(2, result.get("devices"));
    }

    @Test
    public void hiplayRejectsARecommendRegistrationWithoutScenes() throws Exception {
        installed("voicetips");
        String hiplay = "com.huawei.agent.HiPlay.getInstance()";
        // registerRecommendChange is given a message with an empty scenes list, and
        // getRegisterScene is posted right after it. The case expects the text null back, meaning
        // no scene was registered.
        LmtProbe.install("FacadeRecommend", hiplay + ".registerRecommendChange(['message' : message]); "
                + "callback.hasPosted(['scene' : " + hiplay + ".getRegisterScene()])");
        Map<String, Object> data = new HashMap<>();
        data.put("category", "FacadeRecommend");
        data.put("id", "com.example.hiplay");
        data.put("message", "{\"payload\": {\"scenes\": []}}");
        // the flow goes on past the registration, which holds no scene
        assertEquals("null", post(data).get("scene"));
    }

    @Test
    public void chargeAndWeatherChecksAnswerValuesOfTheWrongTypeAsNotValid() throws Exception {
        installed("voicetips");
        String util = "com.huawei.atom.utils.RemindCarChargeEventUtil";
        LmtProbe.install("FacadeCharge", "callback.hasPosted(['place' : " + util + ".checkIsChargeInPlace(place), "
                + "'value' : " + util + ".checkIsChargeInPlace(value), "
                + "'weather' : " + util + ".getWeatherCondition(weather), 'day' : " + util + ".getWeatherCondition(day)])");
        Map<String, Object> data = new HashMap<>();
        data.put("category", "FacadeCharge");
        data.put("id", "com.example.car");
        // Place holds CarChargePlace with an array as its value, and value holds CarChargePlace
        // itself as an array; checkIsChargeInPlace must answer false for both. Weather holds a
        // string under weather, while day holds an array there, and getWeatherCondition must give
        // "2" for each.
        data.put("place", "{\"CarChargePlace\": {\"value\": []}}");
        data.put("value", "{\"CarChargePlace\": [{\"value\": \"home\"}]}");
        data.put("weather", "{\"weather\": \"sunny\"}");
        data.put("day", "{\"weather\": [{\"day_index\": \"tomorrow\"}]}");
        Map result = post(data);
        assertEquals(false, result.get("place"));
        assertEquals(false, result.get("value"));
        assertEquals("2", result.get("weather"));
        assertEquals("2", result.get("day"));
    }

    /**
     * Installs a flow for event that runs expression, posts an event of that category with a fixed
     * caller id, and returns the map the expression posts back.
     */
    private Map probe(String event, String expression) throws Exception {
        LmtProbe.install(event, expression);
        Map<String, Object> data = new HashMap<>();
        data.put("category", event);
        data.put("id", "com.example.facades");
        return post(data);
    }

    @Test
    public void flowsKeepSettingsAndReadTheVoiceAssistantsHistory() throws Exception {
        installed("voicetips");
        // Stores the key the alarm-clock history check reads, so isAlarmClockByHiVoiceUsed must
        // answer true. The phone-call check has nothing stored for it and must answer false.
        Container.getInstance().getComponentByClass(DecisionflowKeyValue.class).save("hiVoiceAlarmClockEverUsed", "true");
        String settings = "com.huawei.agent.database.SettingsDaoHelper";
        String external = "com.huawei.agent.data.ExternalDataManager";
        // The int stored under removed is deleted again before it is read, which is how the read
        // reaches the default value.
        Map result = probe("FacadeSettings", settings + ".putInt('guideShown', 3); "
                + settings + ".putString('lastDevice', 'tv'); " + settings + ".putInt('removed', 5); "
                + settings + ".remove('removed'); "
                + "callback.hasPosted(['guide' : " + settings + ".getInt('guideShown'), 'device' : "
                + settings + ".getString('lastDevice'), 'removed' : " + settings + ".getInt('removed'), 'alarm' : "
                + external + ".isAlarmClockByHiVoiceUsed(), 'call' : " + external + ".isPhoneCallByHiVoiceUsed()])");
        assertEquals(3, result.get("guide"));
        assertEquals("tv", result.get("device"));
        // a key with nothing stored reads as the default 1
        assertEquals(1, result.get("removed"));
        assertEquals(true, result.get("alarm"));
        assertEquals(false, result.get("call"));
    }

    @Test
    public void intelligentTellsTheSuggestionsServiceAnIntentsValue() throws Exception {
        installed("voicetips");
        // a notice without its intent's name is not sent; an empty value is
        String intelligent = "com.huawei.agent.Intelligent.getInstance()";
        // Sends two notices: one with an empty action name, and one with an action but an empty
        // cardId. Only the second may bind the suggestions service.
        probe("FacadeNotify", intelligent + ".notifiyToHiSuggestion('', 'cardId', 'c0'); "
                + intelligent + ".notifiyToHiSuggestion('com.example.CardShown', 'cardId', ''); callback.hasPosted([:])");
        // The bind happens away from the test thread, so the started services are polled until one
        // shows up before they are counted.
        AgentComponentsTest.await(() -> !suggestionBinds().isEmpty(), "the suggestions service is bound");
        List<Intent> binds = suggestionBinds();
        assertEquals(1, binds.size());
        assertEquals("com.example.CardShown", binds.get(0).getStringExtra("extra.__action"));
        assertEquals("", binds.get(0).getStringExtra("cardId"));
    }

    /**
     * Collects the service intents started in the Robolectric application that target the
     * suggestions package.
     */
    private static List<Intent> suggestionBinds() {
        return shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .filter(intent -> "com.huawei.intelligent".equals(intent.getPackage())).collect(Collectors.toList());
    }

    @Test
    @Config(instrumentedPackages = "com.huawei.profile.client", shadows = HostPhone.class)
    public void defaultSceneKeepsTheDevicesItsRulesAllowByTypePriority() throws Exception {
        installed("voicetips");
        // from the phone: a sound box found by soft bus and a printer qualify, a PC without collaboration does not;
        // the printer's type (index 7) is preferred to the sound box's (index 5)
        Map result = probe("FacadeScene", "box = new com.huawei.profile.data.DeviceInfo('box', 'soundbox'); "
                + "box.setMixedListType(8); sorted = new com.huawei.agent.data.DefaultScene(1, [0, 0, 0, 0, 0, 1, 0, 2])"
                + ".sort([new com.huawei.profile.data.DeviceInfo('pc', 'pc'), box, "
                + "new com.huawei.profile.data.DeviceInfo('printer', 'printer')]); "
                + "callback.hasPosted(['devices' : sorted.size(), 'first' : sorted[0].deviceId, 'second' : sorted[1].deviceId])");
        // Only box and printer remain. The printer comes first because its index 7 holds 2 in the
        // priority array, against 1 at index 5 for the sound box.
        assertEquals(2, result.get("devices"));
        assertEquals("printer", result.get("first"));
        assertEquals("box", result.get("second"));
    }

    @Test
    public void pipelineOfAnUnregisteredSceneStillAnswersTheHealthyDevices() throws Exception {
        installed("voicetips");
        // no scene of that name is registered, so no scene selects the TV; it is appended as a healthy device
        Map result = probe("FacadePipeline", "pipeline = new com.huawei.agent.ScenePipeline(); "
                + "pipeline.setCurrentScenes(['CATEGORY_UNKNOWN']); "
                + "devices = pipeline.updateWhenChange([new com.huawei.profile.data.DeviceInfo('tv', 'tv')], []); "
                + "callback.hasPosted(['devices' : devices.size(), 'first' : devices[0].deviceId])");
        // Exactly one device comes back, and it is the TV passed in.
        assertEquals(1, result.get("devices"));
        assertEquals("tv", result.get("first"));
    }

    @Test
    @Config(instrumentedPackages = "com.huawei.profile.client", shadows = HostPhone.class)
    public void callSceneKeepsTheTvsThatHiCallAccepts() throws Exception {
        installed("voicetips");
        // Installs the flow for the answer event first. It hands the devices field to
        // onHiCallFilterResult, which answers through the callback that the next probe registers
        // with setHicallCbk.
        LmtProbe.install("FacadeHiCallResult", "com.huawei.agent.data.HiCallScene.onHiCallFilterResult(['devices' : devices])");
        // This probe registers its own callback, then sorts the devices HostPhone reports. The
        // first map that comes back is the filter request, carrying the FILTER_DEVICES action and
        // the candidate ids, rather than the hasPosted map.
        Map asked = probe("FacadeHiCall", "com.huawei.agent.HiPlay.getInstance().setHicallCbk(callback); "
                + "sorted = new com.huawei.agent.data.HiVcallScene(1, [0, 0, 1])"
                + ".sort(com.huawei.profile.DeviceProfileCpt.getInstance().syncAndGetDevices(true)); "
                + "callback.hasPosted(['devices' : sorted.size(), 'first' : sorted[0].deviceId])");
        assertEquals("huawei.intent.category.hicall.FILTER_DEVICES", asked.get("action"));
        assertTrue(String.valueOf(asked.get("devices")).contains("tv-1"));
        // HiCall accepts the second TV only
        Map<String, Object> answer = new HashMap<>();
        answer.put("category", "FacadeHiCallResult");
        answer.put("id", "com.example.hicall");
        answer.put("devices", "{\"devices\": [{\"deviceId\": \"tv-2\"}]}");
        // The answer is sent with no callback of its own. Its result arrives on the callback
        // registered above, so it is polled straight from the queue.
        Decisionflow.getInstance().execute(DfEventBuilder.createFromEventData(answer, null));
        Map result = results.poll(20, TimeUnit.SECONDS);
        // Only tv-2 is kept, because the answer lists only that id.
        assertEquals(1, result.get("devices"));
        assertEquals("tv-2", result.get("first"));
    }

    /**
     * The profile service of a phone.
     */
    @Implements(ProfileClient.class)
    public static class HostPhone extends ShadowProfileClient {
        /**
         * Reports the host as the device that the inherited device helper builds from host, 00E
         * and phone, whatever service or characteristic ids are asked for.
         */
        @Implementation
        protected DeviceProfileEx getHostDevice(ArrayList<String> serviceIds, ArrayList<String> characteristicIds) {
            return device("host", "00E", "phone");
        }

        /**
         * Returns two new profiles, tv-1 and tv-2, each with type 09C and a curComType entity of
         * 4, for any discover way or extras. These are the candidates the call scene case sorts
         * and then filters.
         */
        @Implementation
        protected List<DeviceProfile> queryDeviceList(int discoverWay, Bundle extras) {
            List<DeviceProfile> tvs = new ArrayList<>();
            for (String id : new String[] {"tv-1", "tv-2"}) {
                DeviceProfile tv = new DeviceProfile();
                tv.setDeviceId(id);
                tv.setType("09C");
                tv.addEntity("curComType", 4);
                tvs.add(tv);
            }
            return tvs;
        }
    }
}
