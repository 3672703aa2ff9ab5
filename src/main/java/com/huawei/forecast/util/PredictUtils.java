/*
 * Scans a score map once and collects every key that holds the highest score.
 */
package com.huawei.forecast.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the forecast classifiers' predictions
 */
public final class PredictUtils {
    private PredictUtils() {
    }

    /**
     * Finds the keys that hold the highest value; ties give more than one key
     *
     * @param map key to score
     * @return the keys with the highest score, empty for an empty map
     */
    public static List<Integer> getMaxKeys(Map<Integer, Double> map) {
        List<Integer> keys = new ArrayList<>();
        // Starting below every finite score lets the first non-NaN entry take the lead; NaN
        // compares false both ways, so NaN scores are never picked.
        double max = Double.NEGATIVE_INFINITY;
        for (Map.Entry<Integer, Double> entry : map.entrySet()) {
            // Unboxing here throws NullPointerException for a null score.
            double value = entry.getValue();
            if (value > max) {
                max = value;
                keys.clear();
                keys.add(entry.getKey());
            } else if (value == max) {
                // For {1:0.2, 2:0.5, 3:0.5} the result is 2 and 3, in the map's iteration order.
                keys.add(entry.getKey());
            }
        }
        return keys;
    }
}
