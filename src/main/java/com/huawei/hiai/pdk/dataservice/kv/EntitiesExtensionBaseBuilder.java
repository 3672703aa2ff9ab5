/*
 * Template for entity builders: subclasses fill method, args and data type through three hooks.
 * getBuilder() runs the hooks, packs the keys, data type and data values into an IdsMainData, and
 * assembles an InterfaceCallImpl.Builder with the callback, metadata and controls.
 */
package com.huawei.hiai.pdk.dataservice.kv;

import com.huawei.hiai.pdk.dataservice.IdsMainData;

import java.util.HashMap;
import java.util.Map;

/**
 * InterfaceCallImpl.Builder的再封装，用于减少builder的代码重复性
 *
 */
public abstract class EntitiesExtensionBaseBuilder extends BaseBuilder {
    /**
     * 实体数据的key
     */
    protected Map<String, String> mKeys;

    /**
     * 数据类型
     */
    protected String mDataType;

    protected EntitiesExtensionBaseBuilder() {
        mKeys = new HashMap<>();
    }

    protected abstract void setMethod();

    protected abstract void setDataType();

    protected abstract void setArgs();

    /**
     * The hooks must run first, because their fields are read right after. Each call also builds
     * fresh metadata and controls from the current builder state.
     */
    protected InterfaceCallImpl.Builder getBuilder() {
        setMethod();
        setArgs();
        setDataType();
        IdsMainData idsMainData = new IdsMainData();
        idsMainData.setDataType(mDataType);
        idsMainData.setEntitiesKeys(mKeys);
        idsMainData.setIdsDataValues(mIdsDataValues);

        InterfaceCallImpl.Builder builder = new InterfaceCallImpl.Builder();
        builder.setArgs(mArgs)
                .setIdsMainData(idsMainData)
                .setDataServiceCallback(mCallback)
                .setIdsEntitiesMetadata(mIdsEntitiesMetadataBuilder.build())
                .setMethod(mMethod).setIdsControls(mIdsControlsBuilder.build());
        return builder;
    }
}
