package com.huawei.hiai.pdk.dataservice.kvsync;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.AbsCallImpl;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.IdsKvCommonData;
import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Map;
import java.util.Optional;

/**
 * Implement operation of different scenarios and encapsulate Call Provider
 */
public class KvCallImpl extends AbsCallImpl{
    private static final String TAG = "KvCallImpl";

    //operation attribute information
    private Map<String, Object> mValues;

    /**
     * KvCallImpl constructor
     */
    public KvCallImpl(KvBaseBuilder builder) {
        // With a null builder all fields stay unset, and call then fails the basic-info check.
        if (builder != null) {
            this.mIdsCommonData = builder.getIdsCommonData();
            this.mValues = builder.getValues();
            this.mMethod = builder.getMethod();
        }
    }

    /**
     * Called on the process of the client, call implementations in each scenario, and bind IdsKvCommonData
     */
    @Override
    public Optional<IdsCommonResponseData> call(Context context) {
        HiAILog.i(TAG, "KvCallImpl call");

        // Basic info is checked before the request id is logged, because the log line dereferences
        // mIdsCommonData.
        if (!checkBasicInfo(context)) {
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }

        HiAILog.i(TAG, "RequestId:" + mIdsCommonData.getRequestId());
        // Every kv operation needs at least one value; an empty map is reported as an invalid
        // parameter and the provider is never reached.
        if (mValues == null || mValues.isEmpty()) {
            HiAILog.e(TAG, "input values is null or empty");
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }

        //Construct the modular bundle according to the operation information
        IdsKvCommonData dataObj = new IdsKvCommonData.Builder()
                .setIdsCommonData(mIdsCommonData)
                .setValues(mValues)
                .build();
        Bundle mBundle = new Bundle();
        // The provider side reads the data under this exact key, so the key must match on both
        // ends.
        mBundle.putParcelable("idskvcommondata", dataObj);
        return callProvider(context, mBundle);
    }
}
