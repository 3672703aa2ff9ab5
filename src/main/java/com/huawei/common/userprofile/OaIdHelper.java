/*
 * Reads whether OAID tracking is limited and publishes the result as a switch and a decision-flow
 * event. executeCollectUpDataEvent binds to the service that answers ACTION inside PACKAGE_NAME.
 * When the connection arrives, onServiceConnected queries the remote interface, registers the
 * answer under "oaid_enable" in SwitchManager, dispatches a high-priority CollectUpDataEvent, and
 * then unbinds. The static oaidService and serviceConnection are shared by every call.
 */
package com.huawei.common.userprofile;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.switchmanage.SwitchManager;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.recsys.HwRecSysApp;
import com.uodis.opendevice.aidl.OpenDeviceIdentifierService;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the OAID tracking limit from the OAID service and reports the switch state.
 *
 */
@DecisionflowImportable
public class OaIdHelper {
    private static final String TAG = "OaIdHelper";

    private static final String PACKAGE_NAME = "com.huawei.hwid";

    private static final String ACTION = "com.uodis.opendevice.OPENIDS_SERVICE";

    private static OpenDeviceIdentifierService oaidService;

    private static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Wraps the raw binder in the AIDL proxy. The field keeps this proxy until the system
            // reports a disconnect.
            oaidService = OpenDeviceIdentifierService.Stub.asInterface(iBinder);
            // Starts as closed, so a failed remote call still registers the switch, with the value
            // off.
            boolean isOaidSwitchOpen = false;
            try {
                // The switch is open when tracking is not limited, which is why the answer is
                // negated.
                isOaidSwitchOpen = !oaidService.isOaidTrackLimited();
            } catch (RemoteException e) {
                Logger.error(TAG, "OaIdHelper isOaidTrackLimited Exception");
            }
            // The switch is registered first, so it is already set when the event is handed to
            // Executor.
            SwitchManager.getInstance().register("oaid_enable", isOaidSwitchOpen);
            // Capacity 2 matches the two entries put below.
            Map<String, Object> collectParams = new HashMap<>(2);
            collectParams.put("category", "CollectUpDataEvent");
            collectParams.put("isOaidSwitchOpen", "isOaidTrackLimited");
            Executor.distribute(new DecisionflowDistributor(
                DfEventBuilder.highPriorityEvent(DfEventBuilder.buildEvent(collectParams, null))));
            // Unbinding after one read makes each executeCollectUpDataEvent call a one-shot query,
            // and the next call binds again.
            unBindService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Drops the proxy once the remote side goes away. The switch value registered earlier
            // is left as it was.
            oaidService = null;
        }
    };

    /**
     * Restricting the intent to one package makes it explicit. BIND_AUTO_CREATE starts the service
     * if it is not running, and the result arrives later in serviceConnection.
     */
    private static void bindService() {
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE_NAME);
        CommonUtil.bindService(HwRecSysApp.getInstance(), serviceConnection, intent, Service.BIND_AUTO_CREATE);
    }

    /**
     * Entry point for decision flows. It returns as soon as the bind is requested, and the switch
     * and the event follow later on the connection callback.
     */
    @DecisionflowImportable
    public static void executeCollectUpDataEvent() {
        bindService();
    }
    /**
     * Releases the shared serviceConnection against the same application context that was used to
     * bind it.
     */
    private static void unBindService() {
        CommonUtil.unBindService(HwRecSysApp.getInstance(), serviceConnection);
    }
}
