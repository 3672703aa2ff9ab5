/*
 * Turns each anchor into a sparse vector of intent labels. instantiate sets a look-ahead window,
 * an allow set and an item type from JSON. generate queries each anchor within that window and
 * marks with 1.0 every allowed intent carried by short-memory feature items. getCurrentLabels
 * reports a copy of the allow set, so the label space is exactly the configured allow list.
 * instantiate must precede generate, which reads the window and item type.
 */
package com.huawei.estimator.kernel.generator;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.data.RawData;
import com.huawei.estimator.kernel.data.RawItem;
import com.huawei.estimator.kernel.generator.rawitems.ShortMemoryFeatureItem;
import com.huawei.estimator.util.SparseVector;
import com.huawei.estimator.util.StringUtil;
import com.huawei.estimator.util.Vector;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.NonNull;

/**
 * IntentLabelGen<p>
 * "labelGen": "IntentLabelGen",<p>
 * "labelGenArgs": {"afterAnchorInMillis": 1000, "allowList": [], "features_keys": ""}}"
 *
 */
public class IntentLabelGen implements LabelGenerator<Serializable> {
    public static final String AFTER_ANCHOR_IN_MILLIS = "afterAnchorInMillis";
    private static final long DEFAULT_AFTER_TIME_IN_MILLIS = TimeUnit.MINUTES.toMillis(10);
    private static final String ALLOW_LIST = "allowList";
    private static final String GENERATE_FEATURES = "features_keys";
    private static final String DEFAULT_INTENT_FEATURE = "ConjunctionRawItem_using_app;wifi_switch,bt_switch,"
            + "wifi_connect_status,bt_connect_status,power_status";
    private static final long serialVersionUID = 1L;
    private static final double FEATURE_VALUE = 1.0D;
    private RawData.Window validWindow;
    /**
     * Rebuilt on every instantiate; while it is empty, no intent is ever labelled.
     */
    private Set<String> allowSet = new HashSet<>();
    private String itemType;

    @Override
    public List<Vector<Serializable>> generate(List<RawData.Anchor> anchors) throws IntelligenceRuntimeException {
        // Produces one vector per anchor, in anchor order; an anchor with no matching items yields
        // an empty vector.
        return anchors.stream()
                .map(anchor -> generateVectorBy(anchor.query(this.itemType, this.validWindow)))
                .collect(Collectors.toList());
    }

    @Override
    public Set<Serializable> getCurrentLabels() {
        // Returns a copy, so callers that change the result leave the allow set untouched.
        return new HashSet<>(this.allowSet);
    }

    /**
     * use input args to update the inner logic
     *
     * @param args args with type JsonObject include allowList
     */
    @Override
    public void instantiate(@NonNull JsonObject args) {
        // The window is built with 0 and afterAnchorInMillis, which defaults to ten minutes when
        // the key is absent, null or not a primitive.
        this.validWindow = new RawData.Window(0L, Optional.of(args)
                .map(j -> j.get(AFTER_ANCHOR_IN_MILLIS))
                .filter(JsonElement::isJsonPrimitive)
                .map(JsonElement::getAsLong).orElse(DEFAULT_AFTER_TIME_IN_MILLIS));
        this.allowSet = new HashSet<>();
        // Entries that are objects or nested arrays are skipped; a missing or non-array allowList
        // leaves the set empty.
        Optional.ofNullable(args.get(ALLOW_LIST))
                .filter(JsonElement::isJsonArray)
                .map(JsonElement::getAsJsonArray)
                .ifPresent(j -> j.forEach(x -> {
                    if (x.isJsonPrimitive()) {
                        allowSet.add(x.getAsString());
                    }
                }));
        this.itemType = Optional.of(args).map(j -> j.get(GENERATE_FEATURES))
                .filter(JsonElement::isJsonPrimitive).map(JsonElement::getAsString)
                .map(s -> StringUtil.concatStrings("ConjunctionRawItem", s))
                .orElse(DEFAULT_INTENT_FEATURE);
    }

    private Vector<Serializable> generateVectorBy(List<RawItem> rawItems) {
        SparseVector<Serializable> vector = new SparseVector<>();

        rawItems.forEach(item -> {
            // Other raw item types carry no intents and are ignored.
            if (!(item instanceof ShortMemoryFeatureItem)) {
                return;
            }

            ShortMemoryFeatureItem memoryItem = (ShortMemoryFeatureItem) item;

            memoryItem.getIntents().forEach(intent -> {
                // An intent seen several times sets the same 1.0 value, so the vector records
                // presence, not counts.
                if (!this.allowSet.isEmpty() && this.allowSet.contains(intent)) {
                    vector.setValue(intent, FEATURE_VALUE);
                }
            });
        });

        return vector;
    }
}
