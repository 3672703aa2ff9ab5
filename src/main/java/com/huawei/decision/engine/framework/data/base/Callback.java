/*
 * Receives a result map from outside code. DoNothingCallback only logs at debug level and drops
 * the map.
 */
package com.huawei.decision.engine.framework.data.base;

import com.huawei.common.util.Logger;

import java.util.Map;

/**
 * 外部回调接口
 *
 */
public interface Callback {
    final class DoNothingCallback implements Callback {
        private static final String TAG = "DoNothingCallback";

        public void onResult(Map<String, Object> result) {
            Logger.debug(TAG, "do nothing");
        }
    }

    void onResult(Map<String, Object> map);
}
