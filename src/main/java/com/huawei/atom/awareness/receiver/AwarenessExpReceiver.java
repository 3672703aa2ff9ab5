/*
 * Re-establishes the link to the CA engine when this broadcast arrives. The work runs as a handler
 * task under the Lmt id rather than in onReceive itself. The task first clears the stored
 * CA-registered flag. If the service is already bound, it sends a bind event to the decision flow
 * and sets the flag again; if not, it starts a connect. In both cases it then sends the category
 * rebind and component rebind events.
 */
package com.huawei.atom.awareness.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.agent.Lmt;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.data.sharedprefs.SharedPrefsHelper;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.decision.integration.operator.devicestatus.ca.CaServiceImpl;
import com.huawei.schedule.Scheduler;

/**
 * 收到广播后重新连接CA并分发重新绑定事件
 *
 */
public class AwarenessExpReceiver extends BroadcastReceiver {
    private static final String TAG = "AwarenessExpReceiver";

    /**
     * 接收事件
     *
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(TAG, "on Receive");
        // Posting to the scheduler keeps the preference writes and event distribution off the
        // broadcast call and orders them with other tasks under the same id.
        Scheduler.getInstance().postHandlerTask(Lmt.getInstance().getId(), () -> {
            // The flag is cleared first, so a bound engine always gets a fresh bind event below.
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
            // These two rebind events are sent even when connect() has only just been started and
            // binding is not yet known.
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.rebindCaCategoryEvent()));
            Executor.distribute(new DecisionflowDistributor(DfEventBuilder.componentRebindCaEvent()));
        });
    }
}
