/*
 * IntentNotify variant that starts an Activity with the built Intent from the application context.
 * A null intent or a missing application context ends the call without sending anything.
 */
package com.huawei.decision.integration.data;

import android.content.Context;
import android.content.Intent;

import com.huawei.common.util.Logger;
import com.huawei.decision.AppWrapper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * Action消息类型
 */
@DecisionflowImportable
public class IntentActivityNotify extends IntentNotify {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private static final String TAG = IntentActivityNotify.class.getSimpleName();

    @DecisionflowImportable
    public IntentActivityNotify(String action, String packageName) {
        super(action, packageName);
    }

    @Override
    protected void send(Intent intent) {
        if (intent == null) {
            return;
        }

        Context context = AppWrapper.getApplication();
        // 非Activity调用startActivity，需要设置FLAG
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        if(context == null){
            return;
        }
        
        try {
            // A RuntimeException here, such as ActivityNotFoundException when no activity matches,
            // is logged instead of reaching the queue worker's loop.
            context.startActivity(intent);
        } catch (RuntimeException e) {
            Logger.error(TAG, "start activity exception");
        }
    }
}
