/*
 * Turns text into its String.hashCode as a double, and null into 0.0. Different texts can share
 * one code, so the number does not identify the text uniquely.
 */
package com.huawei.forecast.transform;

/**
 * Transform of string features. The result is used as a key of stored models and training rows, so
 * it depends only on the text: String.hashCode is fixed by the language, the same in every process.
 */
public class StringTransform implements Transform {
    @Override
    public double transform(String value) {
        return value == null ? 0.0d : value.hashCode();
    }
}
