/*
 * Checks that scene recall and domain-name normalisation run on the Java side with no native
 * library loaded. Both tests first poll the key-value store until each config flag reads "1",
 * because the mapping tables are loaded in the background and a query made earlier would find no
 * mappings. The first test turns the intents recalled for one scene into a JSON array and
 * normalises it in place. The second builds an intent by hand from numeric domain ids and checks
 * which fields normalisation fills in.
 */
package com.huawei.recengine;

import static com.huawei.ppsrecommend.PpsRerankTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huawei.atom.database.DecisionflowKeyValueHelper;
import com.huawei.common.util.JsonUtils;
import com.huawei.recengine.database.RecEngineConfigDao;
import com.huawei.recengine.recall.SceneRecall;
import com.huawei.recengine.utils.DomainNameMappingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The Java side of the rec engine from the app's start, with the native library absent.
 */
@RunWith(RobolectricTestRunner.class)
public class RecEngineTest {
    @Test
    public void sceneRecallAndDomainNamesWorkWithoutTheNativeEngine() throws Exception {
        // RecEngine's eager init loads the shipped scene mapping and domain dictionary
        await(() -> "1".equals(DecisionflowKeyValueHelper.query("sceneRecallConfig"))
            && "1".equals(DecisionflowKeyValueHelper.query("domainIdToNameConfig")), "mappings are loaded");
        // the shipped rec_engine_config turns the engine on
        assertTrue(RecEngineConfigDao.isEngineOn());

        // The intents come back as Object[], so they are serialized to JSON and parsed back into a
        // JsonArray of plain JsonObjects, which normalizeDomainMappings then edits in place.
        Object[] intents = SceneRecall.getIntentsFromScenes(Collections.singleton("home"));
        JsonArray named = JsonUtils.getJsonArray(JsonUtils.listToJson(Arrays.asList(intents)));
        DomainNameMappingUtil.normalizeDomainMappings(named);
        // Exactly one intent is expected for the scene "home", with its domain, subDomain and
        // intent name all given as names.
        assertEquals(1, named.size());
        JsonObject intent = named.get(0).getAsJsonObject();
        assertEquals("life", intent.get("domain").getAsString());
        assertEquals("smartHome", intent.get("subDomain").getAsString());
        assertEquals("turnOnLight", intent.get("intentName").getAsString());
    }

    @Test
    public void anIntentWithoutIntentIdTakesItsSubDomain() throws Exception {
        await(() -> "1".equals(DecisionflowKeyValueHelper.query("domainIdToNameConfig")), "domain names are loaded");
        JsonObject intent = new JsonObject();
        intent.addProperty("domain", "1001");
        intent.addProperty("subDomain", "100101");
        JsonArray named = new JsonArray();
        named.add(intent);

        DomainNameMappingUtil.normalizeDomainMappings(named);
        // No intentId was given, so normalisation derives one from the subDomain: "100101"
        // followed by eight zeros. It also takes the subDomain's name as the intentName.
        assertEquals("10010100000000", intent.get("intentId").getAsString());
        assertEquals("smartHome", intent.get("intentName").getAsString());
    }
}
