package com.huawei.decision.engine.framework.data.base;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * Fact接口
 *
 */
@DecisionflowImportable
public interface Fact {
    @DecisionflowImportable
    Object get(String str);

    Boolean getBoolean(String str, Boolean bool);

    String getCategory();

    double getDouble(String str, double d);

    float getFloat(String str, float f);

    String getId();

    @DecisionflowImportable
    int getInt(String str, int i);

    /**
     * Identifies the fact; BaseFact derives it as category_id unless the values supply one.
     */
    String getKey();

    long getLong(String str, long j);

    @DecisionflowImportable
    String getString(String str);

    void remove(String str);

    @DecisionflowImportable
    void set(String str, Object obj);

    int size();
}
