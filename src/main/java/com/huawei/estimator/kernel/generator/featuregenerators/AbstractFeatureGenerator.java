/*
 * Provides the shared plumbing for feature generators. instantiate reads a required, non-empty
 * prefix from the JSON arguments, and subclasses build feature keys by joining that prefix and a
 * name with "_". Two helpers wrap a Vector supplier in a CompletableFuture: one runs it on the
 * calling thread, the other on the estimator thread pool. instantiate must run before any key is
 * built, because featurePrefix stays null until then.
 */
package com.huawei.estimator.kernel.generator.featuregenerators;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.estimator.kernel.generator.FeatureGenerator;
import com.huawei.estimator.util.EstimatorThreadUtil;
import com.huawei.estimator.util.Vector;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.io.Serializable;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import lombok.NonNull;

/**
 * Features generator abstract implementation.
 */
public abstract class AbstractFeatureGenerator<T extends Serializable> implements FeatureGenerator<T> {
    public static final String FEATURE_PREFIX = "featurePrefix";

    protected static final String CONCATENATION = "_";

    protected static final String EMPTY_STRING = "";

    protected static final double ONE_HOT_FEATURE_VALUE = 1.0;

    protected String featurePrefix;

    @Override
    public void instantiate(@NonNull JsonObject args) {
        // The value is used only when the "featurePrefix" member exists and is a JSON primitive. A
        // missing member, JSON null, object or array falls back to the empty string, which the
        // check below rejects with an exception.
        featurePrefix = Optional.of(args).map(instance -> instance.get(FEATURE_PREFIX))
                .filter(JsonElement::isJsonPrimitive).map(JsonElement::getAsString).orElse(EMPTY_STRING);
        if (TextUtils.isEmpty(featurePrefix)) {
            throw new IntelligenceRuntimeException("Failed parsing feature prefix.");
        }
    }

    /**
     * For example, prefix "app" and name "bias" give "app_bias".
     */
    protected String asUniqueFeatureKey(String featureName) {
        return concatStrings(featurePrefix, featureName);
    }

    /**
     * Places "_" only between parts, never at the ends: ("a","b","c") gives "a_b_c" and a single
     * part is returned unchanged. A null or empty argument array gives "".
     */
    protected String concatStrings(String... strings) {
        if (strings == null || strings.length == 0) {
            return EMPTY_STRING;
        }
        StringBuilder sb = new StringBuilder(strings[0]);
        for (int i = 1; i < strings.length; i++) {
            sb.append(CONCATENATION).append(strings[i]);
        }
        return sb.toString();
    }

    /**
     * The supplier runs synchronously on the caller's thread, so an exception it throws propagates
     * from this call instead of being stored in the future.
     */
    protected CompletableFuture<Vector<T>> getVectorCompletedFuture(Supplier<Vector<T>> supplier) {
        CompletableFuture<Vector<T>> future = new CompletableFuture<>();
        future.complete(supplier.get());
        return future;
    }

    /**
     * Runs the supplier on the estimator pool. If the supplier throws, the future is completed
     * exceptionally with that error.
     */
    protected CompletableFuture<Vector<T>> getVectorFuture(Supplier<Vector<T>> supplier) {
        CompletableFuture<Vector<T>> future = new CompletableFuture<>();
        EstimatorThreadUtil.getEstimatorThreadPool().execute(() -> {
            try {
                future.complete(supplier.get());
            } catch (Throwable e) {
                future.completeExceptionally(e);
            }
        });
        return future;
    }
}
