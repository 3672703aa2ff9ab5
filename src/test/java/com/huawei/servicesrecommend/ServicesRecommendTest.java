/*
 * Sends the suggestion app's requests through DecisionEngineService, using the helpers from
 * RecommendSystemTest after binding and setting the caller as that test does. One test checks the
 * answers given while the rank model is not ready and for a malformed raw-intent query. The other
 * seeds one intent routine, one content routine and one card material, all for the same intent and
 * package. It then expects RecommendServices to answer exactly that card and to refuse a request
 * without voice intents.
 */
package com.huawei.servicesrecommend;

import static com.huawei.recommendsystem.RecommendSystemTest.message;
import static com.huawei.recommendsystem.RecommendSystemTest.payload;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.ability.basesdk.IBaseSdkService;
import com.huawei.common.service.Callers;
import com.huawei.common.service.DecisionEngineService;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.intelligence.component.Container;
import com.huawei.servicesrecommend.data.ContentRoutineBean;
import com.huawei.servicesrecommend.data.IntentRoutineBean;
import com.huawei.servicesrecommend.data.MaterialInfoBean;
import com.huawei.servicesrecommend.database.ContentRoutineDao;
import com.huawei.servicesrecommend.database.IntentRoutineDao;
import com.huawei.servicesrecommend.database.MaterialInfoCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Intent and service queries and the intent services recommendation, asked by the suggestion app
 * through DecisionEngineService.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesRecommendTest {
    /**
     * Sender name placed in the session of every message.
     */
    private static final String SUGGESTION = "HiSuggestionHm";

    private static final String MUSIC = "com.example.music";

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
        JsonObject services = payload(service, message(SUGGESTION, "queryService", "Service", "QueryService", "{}"));
        // -105 is the code expected while the rank model is not ready. The header name
        // QueryService differs from the message name queryService, so the five-argument helper is
        // used.
        assertEquals(-105, services.get("resultCode").getAsInt());

        // a raw intent query under the service header is malformed
        JsonObject intents = payload(service, message(SUGGESTION, "queryRawIntent", "Service", "{}"));
        // The same -101 refusal code as for a message in the wrong namespace.
        assertEquals(-101, intents.get("resultCode").getAsInt());
    }

    @Test
    public void recommendServicesAnswersTheRoutineCards() throws Exception {
        // the user plays music every day, and its app has a song card for it
        String intent = "1001010000000001";
        // timeStart 0 to timeEnd 24 * 60 = 1440 spans the whole day, so the routine matches
        // whatever time the test runs.
        IntentRoutineDao.refreshRoutines(Collections.singletonList(IntentRoutineBean.builder().domainId("1001")
            .appIntent(intent).packageName(MUSIC).labelName("intent_frequency").weekday("").timeStart(0)
            .timeEnd(24 * 60).oneDayFreq(5).sevenDayFreq(5).build()));
        // The content routine shares domain, intent and package with the intent routine, and its
        // learningKey song1 links it to the material below.
        ContentRoutineDao.refreshRoutines(Collections.singletonList(ContentRoutineBean.builder().domainId("1001")
            .appIntent(intent).packageName(MUSIC).labelName("content_frequency").learningKey("song1")
            .oneDayFreq(5).threeDayFreq(5).sevenDayFreq(5).thirtyDayFreq(5).build()));
        // MaterialInfoCache is fetched from the component container. The material's content is
        // JSON whose materialType "card" is what the answer's serviceInfo is expected to carry.
        Container.getInstance().getComponentByClass(MaterialInfoCache.class).insertMaterialInfo(MaterialInfoBean.builder()
            .appIntent(intent).packageName(MUSIC).labelName("content_frequency").learningKey("song1")
            .bundleName(MUSIC).content("{\"materialType\":\"card\",\"materialName\":\"song1\"}").build());

        // All four fields are present but empty. The refusal further down shows that leaving out
        // voiceIntents is not accepted.
        String request = "{\"keyWord\":\"\",\"voiceText\":\"\",\"voiceIntents\":[],\"abParams\":[]}";
        JsonObject answer = payload(service, message(SUGGESTION, "RecommendServices", "Intent", request));
        assertEquals(0, answer.get("resultCode").getAsInt());
        JsonArray cards = answer.getAsJsonArray("recommendServices");
        // Exactly one card is expected, built from the material seeded for the music package.
        assertEquals(1, cards.size());
        JsonObject card = cards.get(0).getAsJsonObject().getAsJsonObject("serviceInfo");
        assertEquals(MUSIC, card.get("bundleName").getAsString());
        assertEquals("card", card.get("materialType").getAsString());

        // a request without the voice intents is refused
        JsonObject refused = payload(service, message(SUGGESTION, "RecommendServices", "Intent", "{\"keyWord\":\"\"}"));
        assertEquals(-101, refused.get("resultCode").getAsInt());
    }
}
