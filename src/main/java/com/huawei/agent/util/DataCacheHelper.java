/*
 * Static front for the DecisionflowDataCache component. Every call looks the component up through
 * ComponentAware and hands the namespace, key and value straight to it. Only the methods marked
 * DecisionflowImportable are exposed to decision flows.
 */
package com.huawei.agent.util;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowDataCache;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.ComponentAware;

import lombok.NonNull;

@DecisionflowImportable
public class DataCacheHelper extends ComponentAware {

    /**
     * Looks the component up on every call instead of keeping it, so each helper reaches whichever
     * instance is current.
     */
    public static DecisionflowDataCache getCurrent() {
        return ComponentAware.getComponent(DecisionflowDataCache.class);
    }

    /**
     * Lombok's NonNull makes a null argument throw NullPointerException before the cache is
     * reached.
     */
    @DecisionflowImportable
    public static <T> T get(@NonNull String namespace, @NonNull String key, @NonNull Class<T> clazz) {
        return getCurrent().get(namespace, key, clazz);
    }

    @DecisionflowImportable
    public static Object get(@NonNull String namespace, @NonNull String key) {
        return getCurrent().get(namespace, key);
    }

    public static void remove(@NonNull String namespace, @NonNull String key) {
        getCurrent().remove(namespace, key);
    }

    @DecisionflowImportable
    public static <T> void set(@NonNull String namespace, @NonNull String key, @NonNull T value) {
        getCurrent().set(namespace, key, value);
    }

    @DecisionflowImportable
    public static Object putIfAbsent(@NonNull String namespace, @NonNull String key,
            @NonNull Object defaultValue) {
        return getCurrent().putIfAbsent(namespace, key, defaultValue);
    }
}
