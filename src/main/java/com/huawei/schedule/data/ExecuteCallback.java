/*
 * Hands a result map to an IDecisionCallback. A missing callback, a missing map or an exception
 * thrown by onResult becomes a false return instead of being propagated.
 */
package com.huawei.schedule.data;

import com.huawei.common.service.IDecisionCallback;
import com.huawei.common.util.Logger;

import java.util.Map;

/**
 * 可以执行的回调
 *
 */
class ExecuteCallback {
    private static final String TAG = "ExecuteCallback";

    private IDecisionCallback callback;

    ExecuteCallback(IDecisionCallback callback) {
        this.callback = callback;
    }


    /**
     * 将执行的结果返回给请求端
     *
     * @param results 执行结果
     * @return 结果
     */
    boolean hasPosted(Map<String, Object> results) {
        if (callback == null || results == null) {
            Logger.warn(TAG, "Callback and results should not be null");
            return false;
        }

        // True only means onResult returned normally, not that the receiver acted on the results.
        try {
            callback.onResult(results);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "Results post failed");
            return false;
        }
    }

}
