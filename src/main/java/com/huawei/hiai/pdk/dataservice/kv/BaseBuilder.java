/*
 * Holds the request state that kv builders share: method name, args, data values, callback, and
 * builders for controls and entity metadata. The constructor creates both builders so subclasses
 * can configure them before the request is assembled.
 */
package com.huawei.hiai.pdk.dataservice.kv;

import com.huawei.hiai.pdk.dataservice.IDataServiceCallback;
import com.huawei.hiai.pdk.dataservice.IdsControls;
import com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata;
import com.huawei.hiai.pdk.dataservice.IdsMainData;

/**
 * builder基类，返回BaseOperation
 *
 */
public class BaseBuilder {

    protected IdsControls.Builder mIdsControlsBuilder;
    protected IdsEntitiesMetadata.Builder mIdsEntitiesMetadataBuilder;

    protected String mMethod;
    protected String mArgs;
    protected IdsMainData.IdsDataValues mIdsDataValues = new IdsMainData.IdsDataValues();

    /**
     * 回调地址
     */
    protected IDataServiceCallback.Stub mCallback;

    public BaseBuilder() {
        mIdsControlsBuilder = new IdsControls.Builder();
        mIdsEntitiesMetadataBuilder = new IdsEntitiesMetadata.Builder();
    }
}
