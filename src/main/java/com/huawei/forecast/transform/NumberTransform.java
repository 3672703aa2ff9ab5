/*
 * Parses the trimmed text as a double and never throws: null, blank or unparseable text all give
 * 0.0.
 */
package com.huawei.forecast.transform;

/**
 * Transform of int, long, float and double features: the number itself.
 */
public class NumberTransform implements Transform {
    @Override
    public double transform(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0.0d;
        }
        try {
            // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", which
            // pass through unchanged.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0.0d;
        }
    }
}
