/*
 * Turns a built relational-database request into one provider call. The constructor copies the
 * builder's common data, values, method and criteria. The call method checks them, packs them into
 * a single parcelable under a fixed bundle key, and forwards the bundle.
 */
package com.huawei.hiai.pdk.dataservice.relationaldb;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.AbsCallImpl;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.IdsRdbCommonData;
import com.huawei.hiai.pdk.dataservice.relationaldb.bean.SearchCriteria;
import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class RdbCallImpl extends AbsCallImpl {

    private static final String TAG = "RdbCallImpl";

    private List<Map<String, Object>> mValues;

    private SearchCriteria mSearchCriteria;

    public RdbCallImpl(RdbBaseBuilder builder) {
        // A null builder leaves every copied field unset.
        if (builder != null) {
            mIdsCommonData = builder.getIdsCommonData();
            mValues = builder.getValues();
            mMethod = builder.getMethod();
            mSearchCriteria = builder.getSearchCriteria();
        }
    }

    @Override
    public Optional<IdsCommonResponseData> call(Context context) {
        HiAILog.i(TAG, "RdbCallImpl call");
        // A failed basic check ends here with a parameter-invalid response rather than an empty
        // Optional.
        if(!checkBasicInfo(context)){
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        HiAILog.i(TAG, "RequestId:" + mIdsCommonData.getRequestId());
        IdsRdbCommonData idsRdbCommonData = new IdsRdbCommonData.Builder()
                .setIdsCommonData(mIdsCommonData)
                .setValues(mValues)
                .setSearchCriteria(mSearchCriteria)
                .build();
        Bundle bundleData = new Bundle();
        // Values and criteria travel inside one parcelable, so SearchCriteria and RelationInfo
        // must stay parcelable for this bundle to be written.
        bundleData.putParcelable("idsrdbcommondata", idsRdbCommonData);
        return callProvider(context, bundleData);
    }
}
