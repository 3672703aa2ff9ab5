/*
 * In-memory store shared by decision flows, which flattens each namespace and key into one string
 * key of a ConcurrentHashMap. get, set, putIfAbsent and remove are each atomic on their own but
 * not together. executeWithLockedValue adds a per-key monitor so that work done through it runs
 * for one caller at a time. Null values are never stored. Lombok's @NonNull makes a null namespace
 * or key throw NullPointerException.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.NonNull;

/**
 * Data that decision flows share in memory, by namespace and key.
 */
public class DecisionflowDataCache {
    /**
     * Stored values, keyed by the combined namespace and key.
     */
    private final Map<String, Object> values = new ConcurrentHashMap<>();

    /**
     * One monitor object for each combined key, created on first use and kept from then on.
     */
    private final Map<String, Object> locks = new ConcurrentHashMap<>();

    private static String keyOf(String namespace, String key) {
        // Joining with an underscore makes ("a_b","c") and ("a","b_c") name the same entry
        // "a_b_c".
        return namespace + '_' + key;
    }

    /**
     * The cached value.
     *
     * @param namespace namespace
     * @param key key
     * @return the value, or null when there is none
     */
    public Object get(@NonNull String namespace, @NonNull String key) {
        return values.get(keyOf(namespace, key));
    }

    /**
     * The cached value as the given type.
     *
     * @param namespace namespace
     * @param key key
     * @param clazz the type
     * @param <T> the type
     * @return the value, or null when there is none or it is of another type
     */
    public <T> T get(@NonNull String namespace, @NonNull String key, @NonNull Class<T> clazz) {
        Object value = get(namespace, key);
        // isInstance is false for null, so a missing entry and a value of the wrong type both give
        // null.
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }

    /**
     * Cache the value.
     *
     * @param namespace namespace
     * @param key key
     * @param value the value; null removes the entry
     * @param <T> the type
     */
    public <T> void set(@NonNull String namespace, @NonNull String key, T value) {
        // ConcurrentHashMap rejects null values, so setting null removes the entry instead of
        // storing it.
        if (value == null) {
            remove(namespace, key);
        } else {
            values.put(keyOf(namespace, key), value);
        }
    }

    /**
     * Cache the value unless one is cached already.
     *
     * @param namespace namespace
     * @param key key
     * @param defaultValue the value to cache
     * @return the value that is cached now
     */
    public Object putIfAbsent(@NonNull String namespace, @NonNull String key, @NonNull Object defaultValue) {
        // computeIfAbsent is atomic: the first caller's value is stored, and later callers get
        // that stored value back.
        return values.computeIfAbsent(keyOf(namespace, key), k -> defaultValue);
    }

    /**
     * Remove the cached value.
     *
     * @param namespace namespace
     * @param key key
     */
    public void remove(@NonNull String namespace, @NonNull String key) {
        values.remove(keyOf(namespace, key));
    }

    /**
     * Run the consumer on the cached value, caching the default first when there is none, while no
     * other caller of this method runs on the same namespace and key.
     *
     * @param namespace namespace
     * @param key key
     * @param defaultValue the value to cache when there is none
     * @param consumer what runs on the value
     */
    public void executeWithLockedValue(@NonNull String namespace, @NonNull String key, Object defaultValue,
            @NonNull Consumer<Object> consumer) {
        // computeIfAbsent gives every caller for the same combined key the same monitor object.
        Object lock = locks.computeIfAbsent(keyOf(namespace, key), k -> new Object());
        // Only callers of this method wait on the monitor; set and remove from elsewhere can still
        // change the value meanwhile.
        synchronized (lock) {
            // With a null default the value is only read, not cached, and may be null.
            Object value = defaultValue == null ? get(namespace, key) : putIfAbsent(namespace, key, defaultValue);
            // The consumer runs while the monitor is held, so a slow consumer blocks other callers
            // on the same key.
            consumer.accept(value);
        }
    }
}
