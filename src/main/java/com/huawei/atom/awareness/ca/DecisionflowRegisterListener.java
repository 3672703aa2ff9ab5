/*
 * Adapts RegisterListener's success and failure hooks into a Boolean future supplied by the
 * caller. Because the base onResult calls the hook before completing its own futureResult, this
 * future is always completed first, and any later completion of it is ignored.
 */
package com.huawei.atom.awareness.ca;

import androidx.annotation.NonNull;

import java.util.concurrent.CompletableFuture;

public class DecisionflowRegisterListener extends RegisterListener {

    private CompletableFuture<Boolean> isSuccess;

    public DecisionflowRegisterListener(@NonNull CompletableFuture<Boolean> isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Private, so outside callers must supply the future themselves.
     */
    private DecisionflowRegisterListener() {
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
