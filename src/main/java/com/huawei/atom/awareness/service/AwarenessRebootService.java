/*
 * Restores CA bindings after the awareness service reports a reboot. The reboot type is only
 * logged. On the Decisionflow handler, the task clears the registered flag, then either sends a
 * bind event when the service is bound or starts a connect. It then sends the category rebind
 * event.
 */
package com.huawei.atom.awareness.service;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.data.sharedprefs.SharedPrefsHelper;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.integration.operator.devicestatus.ca.CaServiceImpl;
import com.huawei.hiai.awareness.client.AbstractAwarenessRebootListener;
import com.huawei.schedule.Scheduler;

public class AwarenessRebootService extends AbstractAwarenessRebootListener {
    private static final String TAG = "AwarenessRebootService";

    @Override
    public void onReboot(int rebootType) {
        Logger.debug(TAG, "on receive awareness reboot, type %d.", rebootType);
        // The work is posted under the Decisionflow id, so it is ordered with other decision-flow
        // handler tasks.
        Scheduler.getInstance().postHandlerTask(Decisionflow.getInstance().getId(), () -> {
            SharedPrefsHelper.setCaRegisteredFlag(false);
            if (CaServiceImpl.getInstance().isBind()) {
                Logger.debug(TAG, "CA engine has connected");
                if (!SharedPrefsHelper.getCaRegisteredFlag()) {
                    Executor.distribute(new DecisionflowDistributor(DfEventBuilder.bindCaEvent()));
                    SharedPrefsHelper.setCaRegisteredFlag(true);
                }
            } else {
                Logger.debug(TAG, "CA engine not connected, now start to connect");
                CaServiceImpl.getInstance().connect();
            }
            // Only the category rebind event is sent here; the component rebind event used by
            // AwarenessExpReceiver is not.
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.rebindCaCategoryEvent()));
        });
    }
}
