package com.huawei.servicesrecommend;

import static com.huawei.recommendsystem.RecommendSystemTest.message;
import static com.huawei.recommendsystem.RecommendSystemTest.payload;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.huawei.ability.basesdk.IBaseSdkService;
import com.huawei.common.service.Callers;
import com.huawei.common.service.DecisionEngineService;
import com.huawei.common.switchmanage.SwitchManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Intent and service queries and the intent services recommendation, asked by the suggestion app
 * through DecisionEngineService.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesRecommendTest {
    private static final String SUGGESTION = "HiSuggestionHm";

    private IBaseSdkService service;

    @Before
    public void bind() {
        DecisionEngineService engine = Robolectric.buildService(DecisionEngineService.class).create().get();
        service = IBaseSdkService.Stub.asInterface(Callers.remote(engine.onBind(new Intent())));
        Callers.callAs("com.example.suggestion", true);
        SwitchManager.getInstance().setSwitch(SwitchManager.FUSION_ASSISTANT_PRIVACY_ON, true);
        SwitchManager.getInstance().setSwitch(SwitchManager.FUSION_ASSISTANT_PERSONALIZED_RECOMMENDATION_ON, true);
    }

    @Test
    public void queriesWaitForTheRankModel() throws Exception {
        // the native engine is absent, so its rank model never becomes ready
        JsonObject services = payload(service, message(SUGGESTION, "queryService", "Service", "{}")
            .replace("\"name\":\"queryService\"", "\"name\":\"QueryService\""));
        assertEquals(-105, services.get("resultCode").getAsInt());

        // a raw intent query under the service header is malformed
        JsonObject intents = payload(service, message(SUGGESTION, "queryRawIntent", "Service", "{}"));
        assertEquals(-101, intents.get("resultCode").getAsInt());
    }

    @Test
    public void recommendServicesAnswersTheRoutineCards() throws Exception {
        String request = "{\"keyWord\":\"\",\"voiceText\":\"\",\"voiceIntents\":[],\"abParams\":[]}";
        JsonObject answer = payload(service, message(SUGGESTION, "RecommendServices", "Intent", request));
        assertEquals(0, answer.get("resultCode").getAsInt());
        assertEquals(0, answer.getAsJsonArray("recommendServices").size());

        // a request without the voice intents is refused
        JsonObject refused = payload(service, message(SUGGESTION, "RecommendServices", "Intent", "{\"keyWord\":\"\"}"));
        assertEquals(-101, refused.get("resultCode").getAsInt());
    }
}
