/*
 * A CompletableFuture that also carries a volatile fenced flag, which any thread can read or set.
 */
package com.huawei.atom.decisionflow.kernel.future;

import java.util.concurrent.CompletableFuture;

public class CAFenceFuture<T> extends CompletableFuture<T> {

    private volatile boolean fenced = false;

    public boolean getFenced() {
        return fenced;
    }

    public void setFenced(boolean fenced) {
        this.fenced = fenced;
    }
}
