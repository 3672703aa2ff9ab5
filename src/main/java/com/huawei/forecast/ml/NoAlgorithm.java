/*
 * Satisfies the Classifier contract while doing nothing: every config counts as valid but never as
 * applied, and training, storage and configuration are no-ops.
 */
package com.huawei.forecast.ml;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * A null implementation of Classifier.
 */
public class NoAlgorithm implements Classifier {
    @Override
    public boolean isConfigValid(Map<String, Object> conf) {
        return true;
    }

    @Override
    public boolean isConfigApplied(Map<String, Object> conf) {
        return false;
    }

    @Override
    public void train(double[][] f, int[] l) {

    }

    @Override
    public void clear() {

    }

    @Override
    public void save(String fileName) {

    }

    @Override
    public void configure(Map<String, Object> conf) {

    }

    @Override
    public void load(String fileName) {

    }

    @Nullable
    @Override
    public Map<Integer, Double> predict2(double[] sample) {
        // Callers must handle null here, where the other classifiers return an empty map.
        return null;
    }
}
