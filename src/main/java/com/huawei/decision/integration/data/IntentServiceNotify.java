/*
 * IntentNotify variant that delivers the Intent by binding to a service, then unbinds once the
 * connection comes up. The two-argument constructor uses a fixed common service action and keeps
 * the caller's action as innerAction. getIntent adds innerAction under the "extra.__action" extra
 * unless the Notify's own values already put a String there. send ignores the result of the bind.
 */
package com.huawei.decision.integration.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.AppWrapper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public class IntentServiceNotify extends IntentNotify {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    private static final String TAG = IntentServiceNotify.class.getSimpleName();

    /**
     * Fallback value for the extra; it may be null, in which case a null String extra is added.
     */
    private String innerAction = null;

    private static final String ACTION_COMMON_SERVICE_NAME = "com.huawei.decision.service.DecisionReceiverService";

    private static final String EXTRA_REAL_ACTION = "extra.__action";

    @DecisionflowImportable
    public IntentServiceNotify(String innerAction,String packageName) {
        // Example: new IntentServiceNotify("a.b.REFRESH", pkg) builds an Intent whose action is
        // the common service name and whose extra.__action is "a.b.REFRESH".
        super(ACTION_COMMON_SERVICE_NAME, packageName);
        this.innerAction = innerAction;
    }

    /**
     * Variant with an explicit Intent action; innerAction still fills the extra.
     */
    public IntentServiceNotify(String action, String packageName, String innerAction) {
        super(action, packageName);
        this.innerAction = innerAction;
    }

    @Override
    protected Intent getIntent() {
        Intent intent = super.getIntent();
        // 未设置extra.__action时，以内置Action作为真实的action
        if (intent.getStringExtra(EXTRA_REAL_ACTION) == null) {
            intent.putExtra(EXTRA_REAL_ACTION, innerAction);
        }
        return intent;
    }

    @Override
    protected void send(Intent intent) {
        // 异步非即时操作
        sendResponse(intent);
    }

    /**
     * Returns false without binding when there is no application context; otherwise it returns
     * whatever CommonUtil.bindService reports.
     */
    protected boolean sendResponse(Intent intent) {
        Context context = AppWrapper.getApplication();
        if (context == null) {
            return false;
        }
        return CommonUtil.bindService(context, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Logger.info(TAG, "service connect.");
                if (context != null) {
                    // Unbinding in the first connect callback holds the connection only until the
                    // service is up, so no binding outlives the delivery.
                    CommonUtil.unBindService(context, this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                Logger.info(TAG, "service disconnect.");
            }
        }, intent, Context.BIND_AUTO_CREATE);
    }
}
