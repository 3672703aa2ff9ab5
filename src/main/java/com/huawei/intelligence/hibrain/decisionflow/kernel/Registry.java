/*
 * Map of named entries grouped by namespace, held in a ConcurrentHashMap under the flat key
 * namespace_name, with lookups falling back to the global namespace.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 注册表类，负责存储条件等模板数据等
 *
 */
public class Registry<T> {

    public static final String GLOBAL_NAMESPACE = "decisionflow_global_namespace";

    private static final String ACTION_REGISTRY_TAG = "ActionRegistry";

    private Map<String, T> entries;

    public Registry() {
        entries = new ConcurrentHashMap<>();
    }

    private static String composeKey(String namespace, String key) {
        // Example: namespace biz and name cond give the key biz_cond.
        return namespace + '_' + key;
    }

    public void removeNamespace(String namespace) {
        // Removes every key that begins with the namespace followed by the separator.
        entries.entrySet().removeIf(stringTEntry -> stringTEntry.getKey().startsWith(composeKey(namespace, "")));
    }

    public T get(String namespace, String name) {
        String key = composeKey(namespace, name);
        if (entries.containsKey(key)) {
            return entries.get(key);
        } else {
            // A miss in the given namespace retries under GLOBAL_NAMESPACE, for example
            // decisionflow_global_namespace_cond; the result is null when neither key exists.
            key = composeKey(GLOBAL_NAMESPACE, name);
            return entries.get(key);
        }
    }

    public void put(String namespace, String name, T content) {
        String key = composeKey(namespace, name);
        // Overwrites any entry with the same composed key; null content makes ConcurrentHashMap
        // throw NullPointerException.
        entries.put(key, content);
    }

    /**
     * The name that the business registers use for put.
     */
    public void register(String namespace, String name, T content) {
        // Behaves exactly like put.
        put(namespace, name, content);
    }
}
