package com.huawei.estimator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.decisionflow.kernel.event.PriorityDfEvent;
import com.huawei.common.util.JsonUtils;
import com.huawei.estimator.datareporter.EstimatorReportingInfoDbCache;
import com.huawei.estimator.kernel.Estimator;
import com.huawei.estimator.kernel.EstimatorService;
import com.huawei.estimator.kernel.data.EstimatorConfig;
import com.huawei.estimator.kernel.data.RawDataRepository;
import com.huawei.estimator.kernel.data.RawItem;
import com.huawei.estimator.kernel.data.feature.ShortMemoryImpl;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.polymeric.idschannel.IdsChannelTest.Ids;
import com.huawei.tempservice.service.ITempTaskService;
import com.huawei.tempservice.service.TempTaskService;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * The estimator service as the decision flows reach it: registered at start, filled from the shipped
 * asset config on its event, then updated, trained, asked and reported on rows made for the test.
 */
@RunWith(RobolectricTestRunner.class)
public class EstimatorServiceTest {
    private static final String ID = "intent_estimator";

    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

    /** the user's app usage: navigation, then music a quarter of an hour later, and so on */
    private final List<RawItem> rows = new ArrayList<>();

    private static RawItem row(long time, String intent) {
        ShortMemoryImpl item = new ShortMemoryImpl() {
            @Override
            public Set<String> getIntents() {
                return Collections.singleton(intent);
            }
        };
        item.setTimestamp(time);
        return item;
    }

    private List<RawItem> rowsIn(long start, long end) {
        return rows.stream().filter(r -> r.getTimestamp() >= start && r.getTimestamp() < end)
                .collect(Collectors.toList());
    }

    /** the shipped config, with the labels, the top K, the learning rate and the versions set for the test */
    private static EstimatorConfig config(int version, int modelVersion, double improvement) throws Exception {
        return config(version, modelVersion, improvement, json -> { });
    }

    /** the same, then edited as a case asks */
    private static EstimatorConfig config(int version, int modelVersion, double improvement, Consumer<JsonObject> edit)
            throws Exception {
        String shipped = IOUtils.toString(RuntimeEnvironment.getApplication().getAssets()
                .open("estimator/intent_estimator/intent_estimator.config"), StandardCharsets.UTF_8);
        JsonObject json = JsonParser.parseString(shipped).getAsJsonObject();
        json.addProperty("version", version);
        json.addProperty("topK", 1);
        JsonObject model = json.getAsJsonObject("modelConfig");
        model.addProperty("version", modelVersion);
        model.getAsJsonObject("algorithmArgs").addProperty("alpha", 1.0);
        JsonArray labels = new JsonArray();
        labels.add("navigation");
        labels.add("music");
        model.getAsJsonObject("labelGeneratorArgs").add("allowList", labels);
        json.getAsJsonObject("evaluateConfig").getAsJsonArray("evaluatorArgs")
                .forEach(arg -> arg.getAsJsonObject().addProperty("improvement", improvement));
        edit.accept(json);
        return JsonUtils.jsonToBean(json.toString(), EstimatorConfig.class).get();
    }

    @Test
    public void shippedConfigLoadsOnItsEventAndTheEstimatorLearnsEstimatesAndPromotes() throws Exception {
        // the start loads the shipped config before IDS is there
        EstimatorService service = Container.getInstance().getComponentByClass(EstimatorService.class);
        for (int i = 0; i < 600 && !service.getEstimator(ID).isPresent(); i++) {
            Thread.sleep(50);
        }
        Ids.install();
        PriorityDfEvent registering = DfEventBuilder.estimatorRegisteringEvent();
        Decisionflow.getInstance().execute(registering);
        registering.getEvent().getResultFuture().get(30, TimeUnit.SECONDS);
        // the loaded config's resource is registered with IDS at its version, and the next start registers it
        // again at the version the estimator keeps
        assertEquals(1, Ids.registered.get(ID).getDataVersion());
        registering = DfEventBuilder.estimatorRegisteringEvent();
        Decisionflow.getInstance().execute(registering);
        registering.getEvent().getResultFuture().get(30, TimeUnit.SECONDS);
        assertEquals(1, Ids.registered.get(ID).getDataVersion());
        Estimator estimator = service.getEstimator(ID).get();
        assertEquals(1L, estimator.getVersion());
        assertFalse(estimator.isModelActive());
        // an untrained model gives every entity 0
        assertEquals(Arrays.asList(0.0, 0.0), service.predictProba(ID, Arrays.asList("music", "navigation")));
        assertEquals(Arrays.asList(0.0), service.predictProba("unknown", Arrays.asList("a")));
        assertFalse(service.estimate("unknown").isPresent());

        Container.getInstance().register(RawDataRepository.class, new RawDataRepository() {
            @Override
            public List<RawItem> queryStoredItems(String key, long start, long end) {
                return rowsIn(start, end);
            }

            @Override
            public List<RawItem> queryRealTimeItems(String key, long start, long end) {
                return rowsIn(start, end);
            }

            @Override
            public Optional<RawItem> queryRealTimeFirstItem(String key, long start, long end) {
                List<RawItem> found = rowsIn(start, end);
                return found.isEmpty() ? Optional.empty() : Optional.of(found.get(found.size() - 1));
            }
        });
        long now = System.currentTimeMillis();
        for (int i = 40; i >= 0; i--) {
            rows.add(row(now - 5 * MINUTE - i * 15 * MINUTE, i % 2 == 0 ? "navigation" : "music"));
        }

        // same model version: the active model takes the labels in place and learns in the daily train
        service.createOrUpdateEstimator(config(2, 1, 0.0));
        service.train();
        estimator = service.getEstimator(ID).get();
        assertTrue(estimator.isModelActive());
        Map<String, Double> scores = estimator.getScores().get("activeModel");
        assertTrue(scores.containsKey("hitRatio") && scores.containsKey("ndcg"));
        // navigation was used five minutes ago, so music comes next
        assertEquals(Optional.of(Collections.singletonList("music")), service.estimate(ID));
        List<Double> proba = service.predictProba(ID, Arrays.asList("music", "navigation"));
        assertTrue(proba.get(0) > proba.get(1));

        // a new model version waits until its scores beat the active model's by the improvement asked
        service.createOrUpdateEstimator(config(3, 2, 0.5));
        service.train();
        estimator = service.getEstimator(ID).get();
        assertEquals(1, estimator.getActiveModel().getVersion());
        assertNotNull(estimator.getNewModel());
        assertEquals(2, new EstimatorService().getEstimator(ID).get().getNewModel().getVersion());
        service.createOrUpdateEstimator(config(4, 2, 0.0));
        service.train();
        estimator = service.getEstimator(ID).get();
        assertEquals(2, estimator.getActiveModel().getVersion());
        assertNull(estimator.getNewModel());
        assertEquals(Optional.of(Collections.singletonList("music")), service.estimate(ID));
        // another process reads the trained estimator back from its table
        Estimator stored = new EstimatorService().getEstimator(ID).get();
        assertEquals(4L, stored.getVersion());
        assertNull(stored.getNewModel());
        assertEquals(Optional.of(Collections.singletonList("music")), stored.estimate());

        // each training left a report, which the temp task service drains
        EstimatorReportingInfoDbCache cache = new EstimatorReportingInfoDbCache();
        Collection<Map<String, String>> reports = cache.queryAll();
        assertEquals(3, reports.size());
        assertTrue(reports.stream().allMatch(r -> ID.equals(r.get("Id")) && !r.get("scores").isEmpty()));
        TempTaskService tempTask = Robolectric.buildService(TempTaskService.class).create().get();
        ITempTaskService.Stub.asInterface(tempTask.onBind(new Intent()))
                .executeTask("estimatorHaReportTask", Collections.emptyMap(), null);
        for (int i = 0; i < 600 && !cache.queryAll().isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertTrue(cache.queryAll().isEmpty());

        // an active model grown past its max size trains a compacted copy, which is read back too
        service.createOrUpdateEstimator(config(5, 2, 0.5,
                json -> json.getAsJsonObject("modelConfig").addProperty("maxSize", 1)));
        service.train();
        assertNotNull(service.getEstimator(ID).get().getCompactedModel());
        assertEquals(2, new EstimatorService().getEstimator(ID).get().getCompactedModel().getVersion());

        // a model config may not drop a feature, and a refused one leaves the model as it was
        Consumer<JsonObject> dropRecent = json -> json.getAsJsonObject("modelConfig")
                .getAsJsonObject("featureGeneratorClassNames").remove("recentIntents");
        service.createOrUpdateEstimator(config(6, 2, 0.5, json -> json.addProperty("isResident", false)));
        for (int version = 7; version <= 8; version++) {
            EstimatorConfig dropping = config(version, 2, 0.5, dropRecent);
            assertThrows(IntelligenceRuntimeException.class, () -> service.createOrUpdateEstimator(dropping));
        }
    }
}
