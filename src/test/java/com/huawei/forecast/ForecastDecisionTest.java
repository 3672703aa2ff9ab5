/*
 * Calls forecast through the Decision binder as a remote caller would, after the rule engine has
 * been started on the scheduler thread. Most tests register a scene and log hourly feature rows
 * with labels. They then train through the scene's entry in Global.scenes and infer a map from
 * label to score. Other tests cover a random forest trained directly, a scene with no algorithm,
 * and the error codes returned by register, log, update and unRegister. Each test registers its
 * own scene names.
 */
package com.huawei.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.PowerManager;

import com.huawei.common.service.Callers;
import com.huawei.common.service.Decision;
import com.huawei.common.service.IDecision;
import com.huawei.decision.integration.RuleEngineEntrance;
import com.huawei.forecast.ml.RandomForest;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Forecast through the Decision binder, as a caller in another process reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastDecisionTest {
    private static final long HOUR = 3600 * 1000L;

    private IDecision decision;

    @Before
    public void bind() {
        Decision service = Robolectric.buildService(Decision.class).create().get();
        // as another process does: through transactions, so that the answers come back in the reply
        decision = IDecision.Stub.asInterface(Callers.remote(service.onBind(new Intent())));
        // the app starts the rule engine, whose init sets up forecast's transforms, on the scheduler thread
        Scheduler.getInstance().executeOnHandlerAndWait(RuleEngineEntrance.getInstance(), 10000, () -> { });
    }

    /**
     * Always adds "date.*" with an empty type, then takes the arguments as name and type pairs. An
     * odd number of arguments throws ArrayIndexOutOfBoundsException on the last name.
     */
    private static Map<String, String> schema(String... entries) {
        Map<String, String> schema = new HashMap<>();
        schema.put("date.*", "");
        for (int i = 0; i < entries.length; i += 2) {
            schema.put(entries[i], entries[i + 1]);
        }
        return schema;
    }

    /**
     * Registers the scene, logs rows of the last hours (label 7 three times as often as label 9),
     * trains it as the training task does, and infers.
     */
    private Map<Integer, Float> trainAndInfer(String scene, int algorithm, Map params) throws Exception {
        assertEquals(0, decision.register(scene, algorithm, schema(), params));
        List<String> features = new ArrayList<>();
        List<Integer> labels = new ArrayList<>();
        long now = System.currentTimeMillis();
        // Sixteen hourly rows run from 16 hours ago to 1 hour ago. i % 4 == 0 gives label 9 at i =
        // 0, 4, 8 and 12, so there are 4 rows of 9 and 12 of 7.
        for (int i = 0; i < 16; i++) {
            features.add("{\"timestamp\":" + (now - (16 - i) * HOUR) + "}");
            labels.add(i % 4 == 0 ? 9 : 7);
        }
        assertEquals(0, decision.batchLog(scene, features, labels));
        // Trains the scene at once instead of waiting for the training task.
        Global.scenes.get(scene).trainModel();
        Map<Integer, Float> result = new HashMap<>();
        // result is an out parameter, filled from the binder reply.
        assertEquals(0, decision.infer(scene, "{}", result));
        return result;
    }

    /**
     * Requires exactly the labels 7 and 9 with non-negative scores, and returns their sum for
     * callers that check it.
     */
    private static double assertScores(Map<Integer, Float> result) {
        assertEquals(new java.util.HashSet<>(Arrays.asList(7, 9)), result.keySet());
        double sum = 0;
        for (float p : result.values()) {
            assertTrue(p >= 0);
            sum += p;
        }
        return sum;
    }

    /** Only LR normalises its scores; SVM gives a sigmoid per label and naive Bayes a likelihood ratio. */
    private static void assertProbabilities(Map<Integer, Float> result) {
        // Allows a difference of 1e-3 from a total of 1 for float rounding.
        assertEquals(1.0, assertScores(result), 1e-3);
    }

    @Test
    public void naiveBayesPrefersTheFrequentLabel() throws Exception {
        // without smoothing (lambda 0) a feature value never seen in training, such as the minute, scores nothing
        Map<Integer, Float> result = trainAndInfer("nb.scene", Constant.NB_ALGORITHM_KEY,
                Collections.singletonMap("lambda", 1));
        assertScores(result);
        assertTrue(result.get(7) > result.get(9));
    }

    @Test
    public void lrFtrlGivesAProbabilityPerLabel() throws Exception {
        assertProbabilities(trainAndInfer("lr.scene", Constant.LRFTRL_ALGORITHM_KEY, null));
    }

    @Test
    public void svmGivesAProbabilityPerLabel() throws Exception {
        Map<Integer, Float> result = trainAndInfer("svm.scene", Constant.SVM_ALGORITHM_KEY, null);
        assertScores(result);
        // SVM scores are each checked to be at most 1, but their sum is not checked.
        for (float p : result.values()) {
            assertTrue(p <= 1);
        }
    }

    @Test
    public void aFeatureOfTheSceneTrainsAndInfers() throws Exception {
        assertEquals(0, decision.register("speed.scene", Constant.NB_ALGORITHM_KEY, schema("speed", "int"),
                Collections.singletonMap("lambda", 1)));
        List<String> features = new ArrayList<>();
        List<Integer> labels = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 16; i++) {
            // Even rows have speed 10 and label 7, odd rows have speed 90 and label 9, so speed
            // alone decides the label, 8 rows each.
            features.add("{\"timestamp\":" + (now - (16 - i) * HOUR) + ",\"speed\":" + (i % 2 == 0 ? 10 : 90) + "}");
            labels.add(i % 2 == 0 ? 7 : 9);
        }
        assertEquals(0, decision.batchLog("speed.scene", features, labels));
        Global.scenes.get("speed.scene").trainModel();
        for (int speed : new int[] {10, 90}) {
            Map<Integer, Float> result = new HashMap<>();
            assertEquals(0, decision.infer("speed.scene", "{\"speed\":" + speed + "}", result));
            // The entry with the highest score is the predicted label: 7 for speed 10 and 9 for
            // speed 90.
            assertEquals(speed == 10 ? 7 : 9, (int) Collections.max(result.entrySet(), Map.Entry.comparingByValue()).getKey());
        }
    }

    /** A random forest comes only with an algorithm patch, so it is trained and asked directly. */
    @Test
    public void randomForestPredictsTheLabelsItLearned() {
        RandomForest forest = new RandomForest();
        forest.configure(Collections.<String, Object>singletonMap("NumTree", 3));
        // Four samples with two features each, where small values carry label 7 and large values
        // carry label 9.
        forest.train(new double[][] {{1, 10}, {2, 20}, {8, 80}, {9, 90}}, new int[] {7, 7, 9, 9});
        assertEquals(new java.util.HashSet<>(Arrays.asList(7, 9)), forest.predict2(new double[] {1, 10}).keySet());
    }

    @Test
    public void noAlgorithmAnswersWithoutProbabilities() throws Exception {
        // A scene with no algorithm still trains and infers but leaves the result map empty.
        assertTrue(trainAndInfer("off.scene", Constant.NO_ALGORITHM_KEY, null).isEmpty());
    }

    @Test
    public void registerRejectsBadRequests() throws Exception {
        // The failed registrations of reg.s do not create it, which is why the fifth call succeeds
        // and only the sixth is refused as existing.
        assertEquals(Constant.PARAM_NULL_EXCEPTION_CODE, decision.register(null, 1, schema(), null));
        assertEquals(Constant.SCENE_NAME_PARAM_EXCEPTION_CODE, decision.register("../x", 1, schema(), null));
        assertEquals(Constant.ALGORITHM_NOT_SUPPORT_EXCEPTION_CODE,
                decision.register("reg.s", Constant.GBDT_ALGORITHM_KEY, schema(), null));
        assertEquals(Constant.FEATURE_TYPE_NOT_SUPPORT_EXCEPTION_CODE,
                decision.register("reg.s", 1, schema("speed", "decimal"), null));
        assertEquals(0, decision.register("reg.s", 1, schema("speed", "int"), null));
        assertEquals(Constant.SCENE_ALREADY_EXIST_EXCEPTION_CODE, decision.register("reg.s", 1, schema(), null));
    }

    @Test
    public void logChecksTheFeatureAgainstTheScene() throws Exception {
        assertEquals(0, decision.register("log.s", 1, schema("speed", "int"), null));
        assertEquals(Constant.SCENE_NOT_EXIST_EXCEPTION_CODE, decision.log("other", "{\"timestamp\":1}", 1));
        // The scene declares speed, so a row without it does not match; the next row has speed but
        // no timestamp.
        assertEquals(Constant.FEATURE_NOT_MATCH_SCHEMA_EXCEPTION_CODE, decision.log("log.s", "{\"timestamp\":1}", 1));
        assertEquals(Constant.FEATURE_NOT_CONTAIN_TIMESTAMP_EXCEPTION_CODE, decision.log("log.s", "{\"speed\":3}", 1));
        // One feature against zero labels is refused before anything is logged.
        assertEquals(Constant.FEATURE_SIZE_NOT_EQUAL_TO_LABEL_EXCEPTION_CODE,
                decision.batchLog("log.s", Collections.singletonList("{\"timestamp\":1,\"speed\":3}"), new ArrayList<>()));
        assertEquals(0, decision.log("log.s", "{\"timestamp\":1,\"speed\":3}", 1));
        // in super power saving no row is taken
        shadowOf(HwRecSysApp.getInstance().getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        assertEquals(Constant.POWER_SUPER_MODE_ON_EXCEPTION_CODE, decision.log("log.s", "{\"timestamp\":2,\"speed\":3}", 1));
    }

    @Test
    public void unRegisterRemovesTheSceneAndUpdateNeedsAModelFile() throws Exception {
        assertEquals(0, decision.register("unreg.s", 1, schema(), null));
        // While the scene exists, update with a path to no model file returns the update-failed
        // code. After unRegister, the missing scene is reported first.
        assertEquals(Constant.SCENE_UPDATE_FAILED_EXCEPTION_CODE, decision.update("unreg.s", "/no/such/model"));
        assertEquals(0, decision.unRegister("unreg.s"));
        assertFalse(Global.scenes.containsKey("unreg.s"));
        assertEquals(Constant.SCENE_NOT_EXIST_EXCEPTION_CODE, decision.unRegister("unreg.s"));
        assertEquals(Constant.SCENE_NOT_EXIST_EXCEPTION_CODE, decision.update("unreg.s", "/no/such/model"));
    }
}
