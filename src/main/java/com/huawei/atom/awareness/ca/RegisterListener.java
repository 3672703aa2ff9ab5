package com.huawei.atom.awareness.ca;

import androidx.annotation.NonNull;

import com.huawei.common.util.Logger;

import java.util.concurrent.CompletableFuture;

import lombok.Getter;

/**
 * Runs the subclass callback first, then completes futureResult, so anyone waiting on the future
 * sees the callback's effects.
 */
public class RegisterListener {
    private static final String TAG = "RegisterListener";

    @Getter
    private CompletableFuture<Boolean> futureResult = new CompletableFuture<>();
    private String fenceKey;
    private String business;

    public String getFenceKey() {
        return this.fenceKey;
    }

    public void onResult(boolean isSuccess) {
        if (isSuccess) {
            successfulCallback(this.fenceKey, this.business);
        } else {
            failCallback(this.fenceKey, this.business);
        }
        // The future completes only once; later onResult calls still run the callbacks but do not
        // change its value.
        this.futureResult.complete(isSuccess);
        Logger.info(TAG, "register (%s, %s) is successful(%b).", this.fenceKey, this.business, isSuccess);
    }

    /**
     * Returns this so it can be chained; it must be called before onResult, or the callbacks get
     * null keys.
     */
    public RegisterListener set(@NonNull String fenceKey, String business) {
        this.fenceKey = fenceKey;
        this.business = business;
        return this;
    }

    /**
     * called when register is Fail
     * @param fenceKey fence key of the registration
     * @param business business of the registration
     */
    protected void failCallback(String fenceKey, String business) {
    }
    /**
     * called when register is successful
     * @param fenceKey fence key of the registration
     * @param business business of the registration
     */
    protected void successfulCallback(String fenceKey, String business) {
    }
}
