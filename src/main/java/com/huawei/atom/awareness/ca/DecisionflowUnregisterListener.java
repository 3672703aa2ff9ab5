/*
 * Adapts UnRegisterListener's success and failure hooks into a Boolean future that the caller
 * supplies and can read through getIsSuccess. Only the first completion of that future counts.
 */
package com.huawei.atom.awareness.ca;

import androidx.annotation.NonNull;

import java.util.concurrent.CompletableFuture;

public class DecisionflowUnregisterListener extends UnRegisterListener {

    private CompletableFuture<Boolean> isSuccess;

    public DecisionflowUnregisterListener(@NonNull CompletableFuture<Boolean> isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Private, so outside callers must supply the future themselves.
     */
    private DecisionflowUnregisterListener() {
        this(new CompletableFuture<>());
    }

    @Override
    protected void failCallback(String fenceKey, String business) {
        this.isSuccess.complete(false);
    }

    public CompletableFuture<Boolean> getIsSuccess() {
        return isSuccess;
    }

    @Override
    protected void successfulCallback(String fenceKey, String business) {
        this.isSuccess.complete(true);
    }
}
