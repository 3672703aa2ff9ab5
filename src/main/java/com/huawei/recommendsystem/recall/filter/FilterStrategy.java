/*
 * Builds stateful predicates that keep the first stream element for each extracted key.
 */
package com.huawei.recommendsystem.recall.filter;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * 结果过滤器
 *
 */
public class FilterStrategy {
    private static final String TAG = "FilterStrategy";

    private static boolean addIfNewKey(Set seenKeys, Function keyExtractor, Object item) {
        return seenKeys.add(keyExtractor.apply(item));
    }

    /**
     * distinctByKey
     *
     * @param keyExtractor keyExtractor
     * @param <T>          T
     * @return Predicate
     */
    public <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        // Each call creates its own concurrent key set, so the predicate accepts only the first
        // element per key, even across the threads of a parallel stream. For example, keys a, b, a
        // give true, true, false. A null key throws NullPointerException, because the set is
        // backed by a ConcurrentHashMap.
        Set<Object> seenKeys = ConcurrentHashMap.newKeySet();
        return t -> addIfNewKey(seenKeys, keyExtractor, t);
    }
}
