/*
 * Runs the call held by an AbsCallImpl and logs its outcome. The Optional it gets back is returned
 * unchanged to the caller.
 */
package com.huawei.hiai.pdk.dataservice;

import android.content.Context;

import com.huawei.hiai.pdk.utils.HiAILog;

import java.util.Optional;

/**
 * Class Encapsulating Basic Operation
 */
public class BaseOperation {
    private static final String TAG = "BaseOperation";

    private AbsCallImpl mCallImpl;

    public BaseOperation(AbsCallImpl callImpl) {
        mCallImpl = callImpl;
    }

    /**
     * execute operation
     *
     * @param context context
     * @return response
     */
    public Optional<IdsCommonResponseData> execute(Context context) {
        // A missing call implementation returns the same empty result as a missing reply.
        if (mCallImpl == null) {
            return Optional.empty();
        }
        Optional<IdsCommonResponseData> result = mCallImpl.call(context);
        if (!result.isPresent()) {
            HiAILog.e(TAG, "Ids Response result is null");
        } else {
            // Logs the return code and description of whatever response came back, including
            // invalid-parameter responses.
            HiAILog.i(TAG, "Ids Response retCode:" + result.get().getRetCode() + "description:" + result.get().getDescription());
        }
        return result;
    }

    /**
     * Replacing the implementation changes what later execute calls run.
     */
    protected void setCallImpl(AbsCallImpl callInterface) {
        this.mCallImpl = callInterface;
    }
}
