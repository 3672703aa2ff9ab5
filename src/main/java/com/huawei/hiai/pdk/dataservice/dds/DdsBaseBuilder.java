package com.huawei.hiai.pdk.dataservice.dds;

import com.huawei.hiai.pdk.dataservice.BaseBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * dds的基础类
 *
 */
abstract class DdsBaseBuilder<T extends DdsBaseBuilder<T>> extends BaseBuilder<T> {
    private Map<String, Object> mValues = new HashMap<>();

    private String mStoreId;

    DdsBaseBuilder() {
        // The superclass setters are called directly because the overrides below discard their
        // argument, so "default" is the only table and package name a DDS builder can carry.
        super.setTableName("default");
        super.setPackageName("default");
    }

    /**
     * 获取DdsStoreId
     *
     * @return String
     */
    public String getStoreId() {
        return mStoreId;
    }

    /**
     * 获取DdsValues
     *
     * @return Map
     */
    public Map<String, Object> getValues() {
        return mValues;
    }

    /**
     * 设置DdsStoreId
     *
     * @param storeId storeId
     * @return T
     */
    public T setStoreId(String storeId) {
        mStoreId = storeId;
        return self();
    }

    /**
     * 设置DdsValues
     *
     * @param values values
     * @return T
     */
    protected T setValues(Map<String, Object> values) {
        // Replaces the map outright rather than merging, so entries added earlier through this
        // builder are dropped.
        mValues = values;
        return self();
    }

    /**
     * 设置包名，dds不需要配置，禁用
     *
     * @param packageName packageName
     * @return T
     */
    @Override
    public T setPackageName(String packageName) {
        // Ignores the argument on purpose, keeping the package name fixed at the value set in the
        // constructor.
        return self();
    }

    /**
     * 设置表名，dds不需要配置，禁用
     *
     * @param tableName tableName
     * @return T
     */
    @Override
    public T setTableName(String tableName) {
        return self();
    }
}
