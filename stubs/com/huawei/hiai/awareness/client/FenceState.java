/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt; see AwarenessManager for what the stand-in does.
 */
package com.huawei.hiai.awareness.client;

import android.os.Bundle;

/**
 * The state a fence reported when it fired.
 */
public class FenceState {
    private final Bundle extras;

    public FenceState(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }
}
