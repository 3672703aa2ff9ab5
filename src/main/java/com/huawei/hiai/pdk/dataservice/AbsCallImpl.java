/*
 * Base for local requests to the engine's content provider. Subclasses implement call.
 * checkBasicInfo validates the context, mMethod and the key fields of mIdsCommonData. callProvider
 * sends a bundle to one fixed provider URI under mMethod and unpacks the reply into
 * IdsCommonResponseData.
 */
package com.huawei.hiai.pdk.dataservice;

import android.content.Context;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataservice.util.GenerateResponse;
import com.huawei.hiai.pdk.dataservice.util.SecurityUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

/**
 * local call
 */
public abstract class AbsCallImpl {
    private static final String TAG = "AbsCallImpl";

    protected String mMethod;

    protected IdsCommonData mIdsCommonData;

    /**
     * call interface
     *
     * @param context context
     * @return result
     */
    public abstract Optional<IdsCommonResponseData> call(Context context);

    protected void setMethod(String method) {
        mMethod = method;
    }

    /**
     * Calls the engine's content provider with the current method and reads the response parcel.
     *
     * @param context context
     * @param bundle request bundle
     * @return response, empty if the provider returned no bundle
     */
    protected Optional<IdsCommonResponseData> callProvider(Context context, Bundle bundle) {
        // The URI is checked with SecurityUtil before any call is made; a failed check returns an
        // invalid-parameter response rather than an empty Optional.
        Uri uri = Uri.parse("content://com.huawei.provider.hiaiengine");
        if (!SecurityUtil.isUriValid(uri, context)) {
            HiAILog.e(TAG, "check url failed");
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        Bundle result;
        try {
            // mMethod is passed as the provider method name, so it must be set before this runs.
            result = context.getContentResolver().call(uri, mMethod, "local", bundle);
        } catch (IllegalArgumentException e) {
            HiAILog.e(TAG, "IllegalArgumentException");
            return Optional.of(GenerateResponse.paramInvalidResponse());
        } catch (BadParcelableException e) {
            HiAILog.e(TAG, "BadParcelableException");
            return Optional.of(GenerateResponse.paramInvalidResponse());
        }
        // This is the only path that yields an empty Optional, which separates "no reply" from
        // "bad reply".
        if (result == null) {
            HiAILog.e(TAG, "Ids Response bundle is null");
            return Optional.empty();
        }
        // Without this class loader the bundle may not be able to rebuild this library's
        // parcelable type.
        result.setClassLoader(getClass().getClassLoader());
        IdsCommonResponseData idsCommonResponseData = result.getParcelable("idscommonresponsedata");
        // A reply bundle without the expected key is reported as invalid parameters.
        return Optional.of(idsCommonResponseData == null ? GenerateResponse.paramInvalidResponse() : idsCommonResponseData);
    }

    /**
     * Returns false if the context is null, or if the request id, table name, caller, package name
     * or method is null or empty; other fields are not checked.
     */
    protected boolean checkBasicInfo(Context context) {
        if (context == null) {
            HiAILog.e(TAG, "context is null");
            return false;
        }
        if (mIdsCommonData == null
                || TextUtils.isEmpty(mIdsCommonData.getRequestId())
                || TextUtils.isEmpty(mIdsCommonData.getTableName())
                || TextUtils.isEmpty(mIdsCommonData.getCaller())
                || TextUtils.isEmpty(mIdsCommonData.getPackageName())
                || TextUtils.isEmpty(mMethod)) {
            HiAILog.e(TAG, "param invalid");
            return false;
        }
        return true;
    }
}
