/*
 * Read and write contract for a fact: a category, an id and a key, plus typed getters over named
 * values. In BaseFact, each numeric or Boolean getter returns its default when the value is absent
 * or of another type.
 */
package com.huawei.decision.engine.framework.data.base;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * Fact接口
 *
 */
@DecisionflowImportable
public interface Fact {
    @DecisionflowImportable
    Object get(String key);

    Boolean getBoolean(String key, Boolean defaultValue);

    String getCategory();

    double getDouble(String key, double defaultValue);

    float getFloat(String key, float defaultValue);

    String getId();

    @DecisionflowImportable
    int getInt(String key, int defaultValue);

    String getKey();

    long getLong(String key, long defaultValue);

    @DecisionflowImportable
    String getString(String key);

    void remove(String key);

    @DecisionflowImportable
    void set(String key, Object value);

    int size();
}
