/*
 * Drives service recommendation end to end: a fused JSON message goes in through the service's
 * binder and is routed by its header namespace and name, and the test reads back the first content
 * payload of the reply. The @Before step builds DecisionEngineService, wraps its binder and sets
 * the caller package, device serial and consent switches, so every test starts from the same
 * search-app caller. message and payload are public static helpers that ServicesRecommendTest also
 * uses. One test calls the round-robin rank directly with a single recall source, and one checks
 * that a message in the wrong namespace is refused.
 */
package com.huawei.recommendsystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.ability.basesdk.IBaseSdkService;
import com.huawei.ability.basesdk.IServiceCallback;
import com.huawei.common.service.Callers;
import com.huawei.common.service.DecisionEngineService;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.component.Component;
import com.huawei.ppsrecommend.PpsRerank;
import com.huawei.recengine.RecEngine;
import com.huawei.recommendsystem.database.InTurnsParamDao;
import com.huawei.recommendsystem.database.bean.InTurnsParamBean;
import com.huawei.recommendsystem.entity.AppInfo;
import com.huawei.recommendsystem.entity.RecommendDetail;
import com.huawei.recommendsystem.rank.strategy.impl.InTurnsRank;
import com.huawei.recommendsystem.recall.constant.RecallDataSource;
import com.huawei.recommendsystem.recall.entity.RecallCollection;
import com.huawei.servicesrecommend.QueryIntentServices;
import com.huawei.servicesrecommend.RecommendServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Service recommendation for the search app: a QueryService fused message through DecisionEngineService.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendSystemTest {
    /**
     * Binder proxy over the service, rebuilt before every test by bind.
     */
    private IBaseSdkService service;

    @Before
    public void bind() {
        DecisionEngineService engine = Robolectric.buildService(DecisionEngineService.class).create().get();
        // The binder from onBind is passed through Callers.remote before asInterface. callAs then
        // sets the package name that the following calls are made as.
        service = IBaseSdkService.Stub.asInterface(Callers.remote(engine.onBind(new Intent())));
        Callers.callAs("com.huawei.search", true);
        // a hex device id whose last digit is odd: round-robin strategy 10001
        ShadowBuild.setSerial("0123456789abcdef");
        // the user has agreed to the privacy statement and to personalised recommendations
        SwitchManager.getInstance().setSwitch(SwitchManager.FUSION_ASSISTANT_PRIVACY_ON, true);
        SwitchManager.getInstance().setSwitch(SwitchManager.FUSION_ASSISTANT_PERSONALIZED_RECOMMENDATION_ON, true);
    }

    /**
     * A fused message as the fused SDK hands it to DecisionEngineService.
     */
    public static String message(String sender, String name, String namespace, String payload) {
        // Uses the message name as the header name, which is how most of these requests are sent.
        return message(sender, name, namespace, name, payload);
    }

    /**
     * A fused message whose header name differs from its message name.
     */
    public static String message(String sender, String name, String namespace, String header, String payload) {
        // Built by concatenation, so sender, name, namespace and header must not contain quotes or
        // backslashes, and payload must already be a JSON value. serviceName, traceId and
        // messageVersion are the same for every message.
        return "{\"session\":{\"serviceName\":\"recsys\",\"messageName\":\"" + name + "\",\"senderName\":\""
            + sender + "\",\"traceId\":\"t1\",\"messageVersion\":\"1.0\"},\"content\":{\"contentData\":[{\"header\":"
            + "{\"namespace\":\"" + namespace + "\",\"name\":\"" + header + "\"},\"payload\":" + payload + "}]}}";
    }

    /**
     * Sends a message and returns the payload of the answer's first content.
     */
    public static JsonObject payload(IBaseSdkService service, String message) throws Exception {
        // onResult may run on another thread, so the answer is handed over through a future; get
        // waits at most ten seconds and throws TimeoutException if no answer arrives.
        CompletableFuture<String> answer = new CompletableFuture<>();
        service.messageProcess(message, new IServiceCallback.Stub() {
            @Override
            public void onResult(int code, String result) {
                // The code argument is ignored; only the JSON body is parsed, and its own
                // resultCode is what the tests check.
                answer.complete(result);
            }
        });
        // Reads content.contentData[0].payload. An answer that lacks any of these fields makes
        // this throw, which fails the test.
        return JsonParser.parseString(answer.get(10, TimeUnit.SECONDS)).getAsJsonObject().getAsJsonObject("content")
            .getAsJsonArray("contentData").get(0).getAsJsonObject().getAsJsonObject("payload");
    }

    /**
     * Registers one launcher activity for the package with the shadow PackageManager, named
     * package + ".Main". A MAIN/LAUNCHER query for that package then resolves to it.
     */
    private static void launchable(String packageName) {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
    }

    @Test
    public void searchAppGetsServicesAndCards() throws Exception {
        // The assertion message names the failing component through getNameValue.
        for (Component component : Arrays.asList(RecommendSystem.getInstance(), RecEngine.getInstance(),
                PpsRerank.getInstance(), QueryIntentServices.getInstance(), RecommendServices.getInstance())) {
            // mounted after the app's first components, so each has an id above zero
            assertTrue(component.getNameValue(), component.getId() > 0);
        }
        // nothing recalled yet: the answer is topped up from the white list with the launchable app of each group
        launchable("com.android.contacts");
        // Header "QueryService" under namespace "Service" with an empty payload. The strategy
        // "10001" expected below follows from the serial set in bind.
        JsonObject answer = payload(service, message("com.huawei.search", "QueryService", "Service", "{}"));
        assertEquals(0, answer.get("resultCode").getAsInt());
        assertEquals("10001", answer.get("abTestStrategy").getAsString());
        JsonArray services = answer.getAsJsonArray("servicesInfos");
        // Only the contacts package was made launchable, so the top-up yields exactly that one
        // service, and no search cards are expected.
        assertEquals(1, services.size());
        assertEquals("com.android.contacts", services.get(0).getAsJsonObject().get("packageName").getAsString());
        assertEquals(0, answer.getAsJsonArray("cardInfosForSearch").size());
    }

    @Test
    public void roundRobinTakesFromASourceOfWeightZero() throws Exception {
        // weight 0 is a valid setting for a source of strategy 10001
        String source = RecallDataSource.MOSTLY_USED.value();
        // Replaces the round-robin parameters of strategy 10001 with a single row: the mostly-used
        // source at priority 30 and weight 0.
        InTurnsParamDao.refresh(Collections.singletonList(InTurnsParamBean.builder().abTestStrategy("10001")
            .source(source).priority(30).weight(0).build()), "10001");
        RecallCollection recall = new RecallCollection();
        recall.put(source, Collections.singletonList(RecommendDetail.builder()
            .setAppInfo(AppInfo.builder().packageName("com.android.contacts").build()).build()));
        // rank runs on another thread through supplyAsync, with a ten-second bound on get, so a
        // rank that never returns fails by timeout instead of hanging the run. The one recalled
        // contacts entry must come out.
        assertEquals(1, CompletableFuture.supplyAsync(() -> new InTurnsRank().rank(recall))
            .get(10, TimeUnit.SECONDS).size());
    }

    @Test
    public void messageForAnotherNamespaceIsRefused() throws Exception {
        // The same message as the search test but under namespace "Intent", which is expected to
        // be refused with -101.
        JsonObject answer = payload(service, message("com.huawei.search", "QueryService", "Intent", "{}"));
        assertEquals(-101, answer.get("resultCode").getAsInt());
    }
}
