/*
 * IntentNotify variant that sends the built Intent as a broadcast from the application context.
 * Only receivers holding the named permission get it.
 */
package com.huawei.decision.integration.data;

import android.content.Context;
import android.content.Intent;

import com.huawei.decision.AppWrapper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public class BroadcastNotify extends IntentNotify {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    public BroadcastNotify(String action, String packageName) {
        super(action, packageName);
    }

    @Override
    protected void send(Intent intent) {
        // send neither checks the context nor waits for delivery, so it cannot tell whether any
        // receiver got the Intent.
        Context context = AppWrapper.getApplication();
        // 发广播:此过程为异步执行，send内直接执行返回
        context.sendBroadcast(intent, "com.huawei.decision.permission.ACCESS_PERMISSION");
    }
}
