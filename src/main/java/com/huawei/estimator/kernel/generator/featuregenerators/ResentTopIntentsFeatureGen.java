/*
 * Builds features from the intents found in recent ShortMemoryFeatureItem records before an
 * anchor. Each queried item spreads just under one unit of score evenly over its intents. Scores
 * are summed per prefixed intent key, and up to topIntentNum highest-scoring keys become one-hot
 * features. Prediction runs this on the estimator pool and training runs it synchronously per
 * anchor; both use the same query and scoring path, configured by instantiate, which must run
 * first.
 */
package com.huawei.estimator.kernel.generator.featuregenerators;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.data.RawData;
import com.huawei.estimator.kernel.data.RawItem;
import com.huawei.estimator.kernel.generator.rawitems.ShortMemoryFeatureItem;
import com.huawei.estimator.util.SparseVector;
import com.huawei.estimator.util.Vector;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;
import com.huawei.intelligence.utils.log.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Resent frequent intents generator. This class generates vector based on resent intents frequency.
 */
public class ResentTopIntentsFeatureGen extends AbstractFeatureGenerator<Serializable> {
    public static final String TOP_INTENT_NUM = "topIntentNum";
    public static final String BEFORE_ANCHOR_IN_MILLIS = "beforeAnchorInMillis";
    public static final String GENERATE_FEATURES = "features_keys";
    private static final String TAG = "ResentTopIntentsFeatureGen";
    private static final long serialVersionUID = 1L;
    /**
     * The default look-back is 20 minutes, which is 1,200,000 ms.
     */
    private static final Long DEFAULT_BEFORE_TIME_IN_MILLIS = TimeUnit.MINUTES.toMillis(20);
    private static final String DEFAULT_FEATURE =
            "ConjunctionRawItem_using_app;wifi_switch,bt_switch,wifi_connect_status," +
                    "bt_connect_status,power_status";
    /**
     * Keeps the per-intent share finite for an item with no intents. With 2 intents, each gets
     * 1/2.0001 ≈ 0.49998.
     */
    private static final double EPS = 0.0001;
    private static final int DEFAULT_INTENT_NUM = 10;

    private RawData.Window validWindow;
    private int topIntentNum;
    private String itemType;

    @Override
    public CompletableFuture<Vector<Serializable>> generateForPredict(RawData.Anchor source)
            throws IntelligenceRuntimeException {
        return getVectorFuture(() -> predictVectorForAnchor(source));
    }

    @Override
    public List<Vector<Serializable>> generateForTrain(List<RawData.Anchor> source)
            throws IntelligenceRuntimeException {
        return source.stream().map(this::trainVectorForAnchor).collect(Collectors.toList());
    }

    @Override
    public void instantiate(JsonObject args) {
        super.instantiate(args);
        // A missing or non-primitive value falls back to the 20-minute default. The window always
        // ends at offset 0.
        long beforeAnchorInMillis = Optional.of(args).map(instance -> instance.get(BEFORE_ANCHOR_IN_MILLIS))
                .filter(JsonElement::isJsonPrimitive).map(JsonElement::getAsLong)
                .orElse(DEFAULT_BEFORE_TIME_IN_MILLIS);
        validWindow = new RawData.Window(beforeAnchorInMillis, 0L);
        topIntentNum = Optional.of(args).map(instance -> instance.get(TOP_INTENT_NUM))
                .filter(JsonElement::isJsonPrimitive).map(JsonElement::getAsInt).orElse(DEFAULT_INTENT_NUM);
        // A configured list gets the conjunction prefix, so "using_app;wifi_switch" becomes
        // "ConjunctionRawItem_using_app;wifi_switch". The default already carries that prefix and
        // is used as is.
        itemType = Optional.of(args).map(instance -> instance.get(GENERATE_FEATURES)).filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsString).map(this::conjunctionItemType)
                .orElse(DEFAULT_FEATURE);
    }

    /**
     * Items of any other type add nothing. The raw Map is expected to hold String keys and Double
     * values, as accumulateIntentScore reads and writes them.
     */
    private void addItemIntentScores(Map intentScores, RawItem rawItem) {
        if (!(rawItem instanceof ShortMemoryFeatureItem)) {
            Logger.debug(TAG, "calculateIntentScores: rawItem is not instance ShortMemoryFeatureItem");
            return;
        }
        ShortMemoryFeatureItem shortMemoryFeatureItem = (ShortMemoryFeatureItem) rawItem;
        Set<String> itemIntents = shortMemoryFeatureItem.getIntents();
        // Each item contributes a total just under 1.0, so intents from busy items weigh less:
        // with 4 intents, each gets 1/4.0001 ≈ 0.24999.
        double currentItemUniqueIntentScores = 1.0 / (itemIntents.size() + EPS);
        itemIntents.forEach(
                intent -> accumulateIntentScore(intentScores, currentItemUniqueIntentScores, intent));
    }

    /**
     * Returns a mutable copy of the entries so generateVectorBy can sort it in place. Before
     * sorting, the order follows HashMap iteration.
     */
    private List<Map.Entry<String, Double>> calculateIntentScores(List<RawItem> resentItems) {
        Map<String, Double> intentScores = new HashMap<>();
        resentItems.forEach(item -> addItemIntentScores(intentScores, item));
        return new ArrayList<>(intentScores.entrySet());
    }

    private Vector<Serializable> predictVectorForAnchor(RawData.Anchor anchor) {
        List<RawItem> resentQueryItems = anchor.query(itemType, validWindow);
        return generateVectorBy(resentQueryItems);
    }

    private Vector<Serializable> trainVectorForAnchor(RawData.Anchor anchor) {
        List<RawItem> resentQueryItems = anchor.query(itemType, validWindow);
        return generateVectorBy(resentQueryItems);
    }

    private Vector<Serializable> generateVectorBy(List<RawItem> resentQueryItems) {
        List<Map.Entry<String, Double>> intentScores = calculateIntentScores(resentQueryItems);
        // Sorting is skipped when every entry fits within topIntentNum, since all are emitted
        // anyway. For example, with topIntentNum 10 and 7 intents, all 7 become features in
        // HashMap order.
        if (intentScores.size() > topIntentNum) {
            intentScores.sort(new IntentScoreComparator());
        }
        return getTopIntentsAsFeature(intentScores);
    }

    private Vector<Serializable> getTopIntentsAsFeature(List<Map.Entry<String, Double>> intents) {
        SparseVector<Serializable> vector = new SparseVector<>();
        // A zero or negative topIntentNum makes n non-positive, so the vector stays empty.
        final int n = Math.min(intents.size(), this.topIntentNum);
        for (int i = 0; i < n; i++) {
            // Only the key is kept; the accumulated score is replaced by 1.0.
            vector.setValue(intents.get(i).getKey(), ONE_HOT_FEATURE_VALUE);
        }
        return vector;
    }

    private double getZeroIfAbsent(Double d) {
        return d == null ? 0.0 : d;
    }

    private String conjunctionItemType(String subItemType) {
        return concatStrings("ConjunctionRawItem", subItemType);
    }

    private void accumulateIntentScore(Map intentScores,
                                       double currentItemUniqueIntentScores, String intent) {
        // Keys are prefixed before summing, so the same intent from different items accumulates
        // under one key, such as "pfx_music".
        String uniqueFeatureKey = asUniqueFeatureKey(intent);
        double score = getZeroIfAbsent((Double) intentScores.get(uniqueFeatureKey)) +
                currentItemUniqueIntentScores;
        intentScores.put(uniqueFeatureKey, score);
    }

    private static final class IntentScoreComparator implements Serializable, Comparator<Map.Entry<?, Double>> {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(Map.Entry<?, Double> o1, Map.Entry<?, Double> o2) {
            // Reversed arguments sort by descending score. Because List.sort is stable, equal
            // scores keep their prior relative order.
            return Double.compare(o2.getValue(), o1.getValue());
        }
    }

}
