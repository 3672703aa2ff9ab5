/*
 * Turns an authority builder into a provider call. It takes the builder's package-to-value map,
 * common data and method, validates them in call, and sends an AuthorityRequest to callProvider
 * inside a Bundle.
 */
package com.huawei.hiai.pdk.dataservice.authority;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiai.pdk.dataservice.AbsCallImpl;
import com.huawei.hiai.pdk.dataservice.IdsCommonResponseData;
import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Map;
import java.util.Optional;

/**
 * Authority Call Implement
 */
public class AuthorityCallImpl extends AbsCallImpl {

    private static final String TAG = "AuthorityCallImpl";

    public static final String AUTHORITY_REQUEST = "authorityRequest";

    private Map<String, Integer> mAuthority;

    public AuthorityCallImpl(AuthorityRequest.AuthorityBaseBuilder builder) {
        // Keeps the builder's own map, not a copy, so adding to or clearing the builder later
        // changes what call sends.
        mAuthority = builder.getAuthority();
        mIdsCommonData = builder.getIdsCommonData();
        mMethod = builder.getMethod();
    }

    @Override
    public Optional<IdsCommonResponseData> call(Context context) {
        HiAILog.i(TAG, "RdbCallImpl call");
        if (!checkBasicInfo(context)) {
            // When the basic checks fail, the call answers locally with a parameter-invalid
            // response and makes no provider call.
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }

        HiAILog.i(TAG, "RequestId:" + mIdsCommonData.getRequestId());
        Bundle args = new Bundle();
        args.putParcelable(AUTHORITY_REQUEST, new AuthorityRequest(mIdsCommonData, mAuthority));
        return callProvider(context, args);
    }
}
