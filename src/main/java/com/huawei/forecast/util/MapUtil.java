/*
 * Copies the entries to a list, sorts them by value in descending order, and rebuilds them into a
 * LinkedHashMap so that iteration keeps that order. The input map is never modified.
 */
package com.huawei.forecast.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Map helpers of the forecast models
 */
public final class MapUtil {
    private MapUtil() {
    }

    /**
     * Sorts the entries by value, highest first
     *
     * @param map the map to sort
     * @return a new map whose iteration order is the descending value order
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> entries = new ArrayList<>(map.entrySet());
        // List.sort is stable, so equal values keep the input map's iteration order; a null value
        // throws NullPointerException from compareTo.
        entries.sort(Map.Entry.<K, V>comparingByValue().reversed());
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : entries) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
}
