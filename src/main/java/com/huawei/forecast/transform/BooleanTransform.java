/*
 * Maps the trimmed text to 1.0 only when it equals "true" ignoring case; null, blank or any other
 * text gives 0.0.
 */
package com.huawei.forecast.transform;

/**
 * Transform of boolean features: 1 for true, 0 otherwise.
 */
public class BooleanTransform implements Transform {
    @Override
    public double transform(String value) {
        return Boolean.parseBoolean(value == null ? null : value.trim()) ? 1.0d : 0.0d;
    }
}
