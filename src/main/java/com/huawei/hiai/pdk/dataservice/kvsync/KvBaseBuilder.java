package com.huawei.hiai.pdk.dataservice.kvsync;

import com.huawei.hiai.pdk.dataservice.BaseBuilder;

import java.util.Map;

/**
 * Base Constructor
 */
public abstract class KvBaseBuilder<T extends KvBaseBuilder<T>> extends BaseBuilder<T> {
    //operating attribute information
    private Map<String, Object> mValues;

    /**
     * Setting Operation Attribute Information
     *
     * @param values Operation attribute information
     * @return Model Construction
     */
    public T setValues(Map<String, Object> values) {
        // The map is stored by reference, so changes the caller makes to it before the call runs
        // are seen by the call.
        mValues = values;
        return self();
    }

    public Map<String, Object> getValues() {
        return mValues;
    }
}
