/*
 * Receives the outcome of one unregistration and passes it to an overridable success or failure
 * hook. It then completes a future with the same boolean, so callers can wait on it through
 * getFutureResult. The fence key and business must be supplied through set beforehand; otherwise
 * the hooks and the log receive null.
 */
package com.huawei.atom.awareness.ca;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;

import java.util.concurrent.CompletableFuture;

/**
 * 取消注册结果回调
 *
 */
public class UnRegisterListener {
    private static final String TAG = "UnRegisterListener";

    /**
     * There is one future per listener. CompletableFuture.complete only takes effect the first
     * time, so a second onResult still runs the hooks and logs, but the future keeps its first
     * value.
     */
    private CompletableFuture<Boolean> futureResult = new CompletableFuture<>();
    private String fenceKey;
    private String business;

    /**
     * 获取异步取消注册结果。
     *
     * @return asynchronous result.
     */
    public CompletableFuture<Boolean> getFutureResult() {
        return futureResult;
    }

    /**
     * The hook runs before the future completes, so code waiting on the future sees the result
     * only after the hook has finished.
     */
    public void onResult(boolean isSuccess) {
        if (isSuccess) {
            successfulCallback(fenceKey, business);
        } else {
            failCallback(fenceKey, business);
        }
        futureResult.complete(isSuccess);
        Logger.info(TAG, "unregister(%s, %s) is successful(%b).", fenceKey, business, isSuccess);
    }

    public UnRegisterListener set(@NonNull String registerFenceKey, String registerBusiness) {
        this.fenceKey = registerFenceKey;
        this.business = registerBusiness;
        return this;
    }

    /**
     * fence unregister failed callback.
     *
     * @param fenceKey fence的唯一标识
     * @param business 注册围栏时的标识
     */
    protected void failCallback(String fenceKey, String business) {
    }

    /**
     * fence unregister successful callback.
     *
     * @param fenceKey fence的唯一标识
     * @param business 注册围栏时的标识
     */
    protected void successfulCallback(String fenceKey, String business) {
    }
}
