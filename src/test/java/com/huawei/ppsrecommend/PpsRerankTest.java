/*
 * Runs the ads rerank through DecisionEngineService with a SortServices message and checks the
 * score and the daily request cap. Setup binds the service and turns on the privacy and
 * personalised-recommendation switches. The test waits for the ppsrerank_rec template, posts the
 * delayed load event so that tag similarities are written, and stores a traveller profile label.
 * It then sends two ads and expects only the tagged one back, scored 1.0. Finally it sets the
 * stored request count to the cap and expects resultCode -1004. post, await and installed are
 * public static helpers.
 */
package com.huawei.ppsrecommend;

import static com.huawei.recommendsystem.RecommendSystemTest.message;
import static com.huawei.recommendsystem.RecommendSystemTest.payload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.ability.basesdk.IBaseSdkService;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.service.Callers;
import com.huawei.common.service.DecisionEngineService;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.JsonUtils;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.persistence.ResourceInfoManager;
import com.huawei.ppsrecommend.database.PpsTagsSimilarityDao;
import com.huawei.ppsrecommend.data.UpLabelValue;
import com.huawei.ppsrecommend.database.UpLabelValueDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Ads rerank: a SortServices fused message through DecisionEngineService.
 */
@RunWith(RobolectricTestRunner.class)
public class PpsRerankTest {
    /**
     * Two ads: travelAd carries tags as a JSON string escaped inside the JSON, with label and
     * category both travel; untaggedAd carries no tags.
     */
    private static final String ADS = "{\"serviceType\":\"creative\",\"services\":["
        + "{\"contentId\":\"travelAd\",\"interactionType\":\"3\",\"tags\":"
        + "\"{\\\"creativeLabels\\\":[{\\\"label\\\":\\\"travel\\\"}],\\\"creativeCategory\\\":[{\\\"category\\\":\\\"travel\\\"}]}\"},"
        + "{\"contentId\":\"untaggedAd\"}]}";

    private IBaseSdkService service;

    @Before
    public void bind() {
        DecisionEngineService engine = Robolectric.buildService(DecisionEngineService.class).create().get();
        // The engine's binder becomes the IBaseSdkService proxy that the test's requests go
        // through.
        service = IBaseSdkService.Stub.asInterface(Callers.remote(engine.onBind(new Intent())));
        Callers.callAs("com.example.ads", true);
        SwitchManager.getInstance().setSwitch(SwitchManager.FUSION_ASSISTANT_PRIVACY_ON, true);
        SwitchManager.getInstance().setSwitch(SwitchManager.FUSION_ASSISTANT_PERSONALIZED_RECOMMENDATION_ON, true);
    }

    /**
     * Posts an event to the decision flows, as the app's own timers do.
     *
     * @param category the event
     */
    public static void post(String category) {
        Map<String, Object> data = new HashMap<>();
        data.put("category", category);
        // The event is built from a map holding only the category, with null as the second
        // argument.
        Decisionflow.getInstance().execute(DfEventBuilder.createFromEventData(data, null));
    }

    /**
     * Waits up to 30 seconds for a condition.
     *
     * @param condition the condition
     * @param what what is waited for
     */
    public static void await(BooleanSupplier condition, String what) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        // The condition is checked first, so a condition already true returns at once; otherwise
        // it polls every 100 ms and fails with the text in what after the deadline.
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < deadline);
            Thread.sleep(100);
        }
    }

    /**
     * Whether a template resource is installed.
     *
     * @param resourceId the resource
     * @return true once installed
     */
    public static boolean installed(String resourceId) {
        return Container.getInstance().getComponentByClass(ResourceInfoManager.class)
            .findResourceInfoByResourceId(resourceId).filter(info -> info.getVersion() > 0).isPresent();
    }

    @Test
    public void adsAreScoredUntilTheDailyCap() throws Exception {
        // the flow's delayed load event writes the shipped tag similarities
        await(() -> installed("ppsrerank_rec"), "ppsrerank_rec is installed");
        post("delayLoadPpsLocalRecEvent");
        await(() -> !PpsTagsSimilarityDao.querySimilarityByTag("travel").isEmpty(), "similarities are loaded");
        // the user profile: a frequent traveller
        UpLabelValue traveller = JsonUtils.jsonToBean("{\"learning_key\":\"travel_lover\",\"schema\":\"1\",\"level\":\"p1\"}",
            UpLabelValue.class).get();
        // Stored before the request so that the rerank can read the traveller label.
        UpLabelValueDao.insertOrUpdateAll(Collections.singletonList(traveller));
        String request = message("com.example.ads", "SortServices", "Service", ADS);
        JsonObject answer = payload(service, request);
        assertEquals(0, answer.get("resultCode").getAsInt());
        JsonArray services = answer.getAsJsonArray("services");
        // Only one service comes back: untaggedAd is left out of the answer.
        assertEquals(1, services.size());
        assertEquals("travelAd", services.get(0).getAsJsonObject().get("contentId").getAsString());
        // category and label both match a first-level profile label: 0.7 + 0.3
        assertEquals(1.0, services.get(0).getAsJsonObject().get("score").getAsDouble(), 1e-6);

        // the shipped config allows 15 requests a day
        DecisionflowKeyValueHelper.insertOrUpdate("lastPpsRerankReqTime", String.valueOf(System.currentTimeMillis()));
        // With the last request time set to now and the count already at the cap of 15, the next
        // identical request is refused with -1004.
        DecisionflowKeyValueHelper.insertOrUpdate("lastPpsRerankReqFreqNum", "15");
        assertEquals(-1004, payload(service, request).get("resultCode").getAsInt());
    }
}
