/*
 * Shared key-value store through which element parsers pass state, such as the node id normalizer
 * and the current node type, to the parsers started after them.
 */
package com.huawei.intelligence.hibrain.decisionflow.parser.elementparser;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.NonNull;

public class ElementParserContext {
    private Map<String, Object> values = new HashMap<>();

    public boolean hasValue(String key) {
        return values.containsKey(key);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    /**
     * Returns empty when the key is absent, maps to null, or holds a value of another type, so
     * callers never hit a ClassCastException.
     */
    public <T> Optional<T> getOptional(String key, @NonNull Class<T> clazz) {
        Object object = values.get(key);
        if (!clazz.isInstance(object)) {
            return Optional.empty();
        } else {
            return Optional.of(clazz.cast(object));
        }
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }
}
