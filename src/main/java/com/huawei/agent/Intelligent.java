/*
 * Registers a business component that is started and stopped on demand, and exposes methods marked
 * DecisionflowImportable to decision flows. setDependencies tells the scheduler that this
 * component needs three others: Decisionflow, ContextAwareness and SwitchManage. The exposed
 * methods subscribe to or unsubscribe from device profile data, and send a key/value notification
 * for a named intent through Executor.
 */
package com.huawei.agent;

import android.text.TextUtils;

import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.decision.integration.data.IntentServiceNotify;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.polymeric.switchmanage.SwitchManage;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.initialize.InitializeEager;

@DecisionflowImportable
public class Intelligent extends Component implements InitializeEager {

    /**
     * private constructor.
     */
    private Intelligent() {
        super(ComponentName.INTELLIGENT, ComponentType.BUSINESS_CPT,
                ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    private static class SingletonHolder {
        /**
         * Holder-class singleton created lazily and only once, on the first getInstance call.
         */
        private static final Intelligent instance = new Intelligent();

        private SingletonHolder() {
        }
    }

    /**
     * get instance for Component.
     *
     * @return instance for intelligent.
     */
    @DecisionflowImportable
    public static Intelligent getInstance() {
        return Intelligent.SingletonHolder.instance;
    }

    /**
     * load dependence component of this component.
     */
    @Override
    public void setDependencies() {
        // The ids of the three components this one relies on are registered against its own id, so
        // the scheduler can order their start-up.
        int[] deps = {Decisionflow.getInstance().getId(), ContextAwareness.getInstance().getId(),
                SwitchManage.getInstance().getId()};
        Scheduler.getInstance().addDependencies(getId(), deps);
    }

    @Override
    public void onInitEager() {
    }

    @DecisionflowImportable
    public void subscribeDpData() {
        // Each call builds a fresh DeviceProfileHelper on the application context; no helper is
        // kept between subscribe and unsubscribe.
        new DeviceProfileHelper(HwRecSysApp.getInstance().getApplicationContext()).subscribeDpData();
    }

    @DecisionflowImportable
    public void unsubscribeDpData() {
        new DeviceProfileHelper(HwRecSysApp.getInstance().getApplicationContext()).unsubscribeDpData();
    }

    @DecisionflowImportable
    public void notifiyToHiSuggestion(String intentName, String key, String value) {
        // Nothing is sent unless intentName and key are non-empty and value is non-null; an empty
        // value string is still sent.
        if (!TextUtils.isEmpty(intentName) && !TextUtils.isEmpty(key) && value != null) {
            IntentServiceNotify intentServiceNotify =
                    new IntentServiceNotify(intentName, "com.huawei.intelligent");
            intentServiceNotify.set(key, value);
            Executor.executeNotify(intentServiceNotify);
        }
    }


}
