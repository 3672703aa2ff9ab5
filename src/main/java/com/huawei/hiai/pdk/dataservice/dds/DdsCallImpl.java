/*
 * Carries a DDS builder's method, store id, values and common data to the provider. The
 * constructor takes these from the builder; call() checks them, packs them into one
 * IdsDdsCommonData parcelable and hands the Bundle to the inherited callProvider. Invalid input
 * yields a param-invalid response, not an empty Optional.
 */
package com.huawei.hiai.pdk.dataservice.dds;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.AbsCallImpl;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.IdsDdsCommonData;
import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Map;
import java.util.Optional;

/**
 * dds的调用实现
 *
 */
public class DdsCallImpl extends AbsCallImpl {
    private static final String TAG = "DdsCallImpl";

    private String mStoreId;

    private Map<String, Object> mValues;

    /**
     * 根据builder生成DdsCallImpl实例。
     *
     * @param builder builder
     */
    public DdsCallImpl(DdsBaseBuilder builder) {
        // With a null builder every field stays unset, so call() finds no store id and answers
        // with a param-invalid response once checkBasicInfo has passed.
        if (builder == null) {
            return;
        }
        this.mIdsCommonData = builder.getIdsCommonData();
        this.mValues = builder.getValues();
        this.mMethod = builder.getMethod();
        this.mStoreId = builder.getStoreId();
    }

    /**
     * 向ids发起call请求
     *
     * @param context context
     * @return obj
     */
    @Override
    public Optional<IdsCommonResponseData> call(Context context) {
        HiAILog.i(TAG, "DdsCallImpl call");
        if (!checkBasicInfo(context)) {
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        // The store id is checked here rather than in the builder, because setStoreId accepts any
        // value, null included.
        if (TextUtils.isEmpty(mStoreId)) {
            HiAILog.e(TAG, "StoreId is null or empty");
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        HiAILog.i(TAG, "RequestId:" + mIdsCommonData.getRequestId());
        IdsDdsCommonData idsDdsCommonData = new IdsDdsCommonData.Builder()
                .setIdsCommonData(mIdsCommonData)
                .setValues(mValues)
                .setStoreId(mStoreId).build();
        Bundle bundle = new Bundle();
        bundle.putParcelable("idsddscommondata", idsDdsCommonData);
        return callProvider(context, bundle);
    }
}
