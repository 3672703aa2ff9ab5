/*
 * Robolectric tests that drive the decision service through its binder interface and check what
 * the scheduler components do. Each test binds a fresh Decision service and sets the caller
 * identity in bind. send builds an event fact from the extras plus category and id, then hands it
 * to Callers.executeEvent. Outcomes that arrive asynchronously are polled with await, which
 * advances the main looper's clock. UserProfileProvider and installUserProfile register a content
 * provider that answers with a string the test chooses.
 */
package com.huawei.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.Settings;

import com.huawei.agent.util.DataCacheHelper;
import com.huawei.ability.basesdk.IBaseSdkService;
import com.huawei.common.service.BlankProvider;
import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.DecisionEngineService;
import com.huawei.common.service.IDecision;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.recsys.LmtProbe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Requests by category and id through the decision service to the scheduler components Suggestion,
 * FaServiceflow and VoiceTipsAgent, and Lmt's hold-back of its business events.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentComponentsTest {
    private IDecision decision;

    /**
     * The user profile engine's provider: answers every label query with the routine set here.
     */
    public static class UserProfileProvider extends BlankProvider {
        /**
         * Static so that installUserProfile can set it before Robolectric creates the provider
         * instance.
         */
        static String routine;

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            // Returns one column and one row whatever the uri, projection or args, so every query
            // gets the same routine string.
            MatrixCursor cursor = new MatrixCursor(new String[] {"uriValue"});
            cursor.addRow(new Object[] {routine});
            return cursor;
        }
    }

    @Before
    public void bind() {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        // The service's binder is passed through Callers.remote and read with the IDecision stub,
        // so the test calls the service through its AIDL interface.
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        Callers.callAs("com.example.caller", true);
    }

    static void await(BooleanSupplier condition, String what) throws InterruptedException {
        // Polls for up to 20 seconds. Each round fails with the given message once the deadline
        // has passed and the condition is still false.
        long deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            // the clock runs only as the test moves it, for the delayed tasks of the app's threads too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The real sleep lets the app's background threads run between advances of the looper.
            Thread.sleep(50);
        }
    }

    private CompletableFuture<Map> send(String category, String id, Map<String, Object> extras, String answerKey)
            throws Exception {
        // Copies extras before adding category and id, so the caller's map stays as it was; any
        // extras keys with those names are overwritten.
        Map<String, Object> fact = new HashMap<>(extras);
        fact.put("category", category);
        fact.put("id", id);
        // Tests that pass "none" ignore the returned future and check side effects with await
        // instead.
        return Callers.executeEvent(decision, fact, answerKey);
    }

    @Test
    public void suggestionAnswersTheRoutineQueryFromTheUserProfileEngine() throws Exception {
        // The answer installed here is the exact string that the assertion expects back under the
        // routine key.
        installUserProfile("{\"routine\": [], \"timeWindow\": 7}");
        Map<String, Object> extras = new HashMap<>();
        extras.put("queryArgs", "{\"packageName\": \"com.example.music\", \"timeWindow\": \"7d\"}");
        Map routine = send("huawei.decision.profile.queryRoutine", "HiSuggestionHm", extras, "routine")
                .get(10, TimeUnit.SECONDS);
        assertEquals(UserProfileProvider.routine, routine.get("routine"));
    }

    /**
     * Installs the user profile engine's provider as a system app's.
     *
     * @param routine what it answers
     */
    static void installUserProfile(String routine) {
        UserProfileProvider.routine = routine;
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo info = new ProviderInfo();
        // Registering this authority in the shadow package manager and creating the provider with
        // the same info makes the content resolver route queries for it to UserProfileProvider.
        info.authority = "com.huawei.pengine.UserProfileProvider";
        info.packageName = context.getPackageName();
        info.name = UserProfileProvider.class.getName();
        shadowOf(context.getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(UserProfileProvider.class).create(info);
    }

    @Test
    public void faInfoRegistersForTheFaSceneAndUnregisterResetsTheDefaultScene() throws Exception {
        // at the start the shipped HiPlay flow keeps its context fact in the flows' data cache
        await(() -> DataCacheHelper.get("HuaweiHiPlay", "hiplayFact", Fact.class) != null, "the HiPlay fact is kept");
        Map<String, Object> extras = new HashMap<>();
        extras.put("token", new Binder());
        extras.put("packageName", "com.example.fa");
        extras.put("siftFilter", "video");
        send("huawei.intent.hiplay.registerFaInfo", "hiplay", extras, "none");
        // Registration and the scene change are awaited separately, because the fact is updated
        // asynchronously.
        await(() -> FaServiceflow.getInstance().queryRegisterSize() == 1, "the FA is registered");
        await(() -> "CATEGORY_FA".equals(hiplayScene()), "the HiPlay scene becomes the FA scene");

        // another FA token is not registered, so unregistering it keeps the FA, but the scene goes back
        extras.put("token", new Binder());
        send("huawei.intent.hiplay.unregisterFaInfo", "hiplay", extras, "none");
        await(() -> "CATEGORY_DEFAULT".equals(hiplayScene()), "the HiPlay scene is reset to the default");
        assertEquals(1, FaServiceflow.getInstance().queryRegisterSize());
    }

    private static String hiplayScene() {
        return DataCacheHelper.get("HuaweiHiPlay", "hiplayFact", Fact.class).getString("curScene");
    }

    @Test
    public void voiceTipsHandsTheAppExitToTheFlowsWhileTheTipsSwitchIsOn() throws Exception {
        // the probes go in after the start has installed the shipped flows
        AgentFlowsTest.installed("voicetips");
        LmtProbe.install("internalEventVoiceTipsEnter");
        LmtProbe.install("internalEventVoiceTipsExit");
        // The switch is written to secure settings, and await lets the switch manager observe the
        // change before any event is sent.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "systips_switch", 1);
        await(() -> SwitchManager.getInstance().isSwitchOn("systips_switch"), "the tips switch is on");

        Bundle args = new Bundle();
        args.putString("packageName", "com.example.app");
        Map<String, Object> extras = new HashMap<>();
        extras.put("args", args);
        // no enter delay is configured in the tips rules, so entering sends nothing
        send("voiceTipsAppEnterEvent", "voiceTip", extras, "none");
        send("voiceTipsAppExitEvent", "voiceTip", extras, "none");
        // The enter event is checked only after the exit has arrived, so its absence is not a
        // timing gap.
        assertTrue(LmtProbe.await("internalEventVoiceTipsExit").endsWith("/internalEventVoiceTipsExit"));
        assertEquals(null, System.getProperty("internalEventVoiceTipsEnter"));
    }

    private static String message(String name, String sender) {
        // Builds the message JSON that the engine takes. Only the message name and the sender
        // vary, so the probes can tell the events apart by sender and name.
        return "{\"session\":{\"serviceName\":\"decision\",\"messageName\":\"" + name + "\",\"senderName\":\""
            + sender + "\",\"traceId\":\"t1\",\"messageVersion\":\"1.0\"},\"content\":{\"contentData\":[{\"header\":"
            + "{\"namespace\":\"Tips\",\"name\":\"Show\"},\"payload\":{\"businessId\":\"tips\"}}]}}";
    }

    @Test
    public void lmtHoldsItsBusinessEventsBackFromTheFlowsWhileSuggestionsAreOff() throws Exception {
        AgentFlowsTest.installed("voicetips");
        LmtProbe.install("booster.show_pin_tip");
        LmtProbe.install("OtherEvent");
        IBaseSdkService engine = IBaseSdkService.Stub.asInterface(Callers.remote(
                Robolectric.buildService(DecisionEngineService.class).create().get().onBind(new Intent())));
        SwitchManager.getInstance().setSwitch("smart_suggestion_enable", false);
        engine.messageProcess(message("booster.show_pin_tip", "com.example.held"), null);
        // an event that Lmt does not take reaches the flows after the first one would have
        engine.messageProcess(message("OtherEvent", "com.example.other"), null);
        // The probe string is the sender and the message name joined by a slash.
        assertEquals("com.example.other/OtherEvent", LmtProbe.await("OtherEvent"));
        // OtherEvent was sent later and has already arrived, so the held event's absence here
        // shows it was held back rather than merely slow.
        assertEquals(null, System.getProperty("booster.show_pin_tip"));

        SwitchManager.getInstance().setSwitch("smart_suggestion_enable", true);
        engine.messageProcess(message("booster.show_pin_tip", "com.example.passed"), null);
        // With the switch on, the same message name passes through, this time under the new
        // sender.
        assertEquals("com.example.passed/booster.show_pin_tip", LmtProbe.await("booster.show_pin_tip"));
    }
}
