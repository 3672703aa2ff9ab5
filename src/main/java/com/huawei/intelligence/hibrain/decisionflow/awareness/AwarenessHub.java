/*
 * Declares the awareness contract: snapshot lookup by key, asynchronous fence registration and
 * removal whose futures report success, and a listener that receives fence events.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public interface AwarenessHub {
    Map<String, Serializable> querySnapshot(String key);

    CompletableFuture<Boolean> registerFence(Fence fence);

    void setFenceListener(FenceListener listener);

    CompletableFuture<Boolean> unregisterFence(Fence fence);

    CompletableFuture<Boolean> unregisterFence(String business, String fenceType, String id);

    interface FenceListener {
        void onFenceEvent(Fence fence);
    }
}
