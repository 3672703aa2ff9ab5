package com.huawei.agent;

import android.content.IntentFilter;
import android.os.Handler;

import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.atom.awareness.time.TimeAwareness;
import com.huawei.component.Component;
import com.huawei.component.ComponentName;
import com.huawei.component.ComponentPriority;
import com.huawei.component.ComponentType;
import com.huawei.decision.integration.RuleEngineEntrance;
import com.huawei.decision.integration.operator.frequencycontrol.BusinessCategoryProjector;
import com.huawei.polymeric.switchmanage.SwitchManage;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.schedule.Scheduler;
import com.huawei.schedule.data.RequestEvent;
import com.huawei.schedule.initialize.InitializeEager;

/**
 * Lmt is encapsulated into atom component.
 */
public class Lmt extends Component implements InitializeEager {
    /**
     * Log tag for this component; only declared here, never read in the shown code.
     */
    private static final String TAG = "LmtComponent";

    private Lmt() {
        super(ComponentName.LMT, ComponentType.BUSINESS_CPT, ComponentPriority.DEMAND_START_DEMAND_STOP);
    }

    public static Lmt getInstance() {
        return Lmt.SingletonHolder.instance;
    }

    private void registerTipsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.tips.QueryRulesVersionUri");
        // The receiver only accepts broadcasts from senders holding the decision access
        // permission, and its callbacks run on a Handler bound to the calling thread's looper.
        HwRecSysApp.getInstance()
                .registerReceiver(new BusinessResourceReceiver(), filter,
                        "com.huawei.decision.permission.ACCESS_PERMISSION", new Handler());
    }

    /**
     * An event of an Lmt business (its category maps to an Lmt business category) is taken here
     * while the smart suggestion switch is off, so that its flows do not run.
     *
     * @param event request event
     * @return true: the event is consumed by Lmt and not distributed further
     */
    public boolean shouldHandle(RequestEvent event) {
        return event != null && BusinessCategoryProjector.contains(event.getCategory())
                && !SwitchAgent.isSmartSuggestionEnable();
    }

    @Override
    public void onInitEager() {
        // Registering at eager init makes the tips query action reachable before any on-demand
        // start of the component.
        registerTipsReceiver();
    }

    @Override
    public void setDependencies() {
        int[] depends = new int[] {
                RuleEngineEntrance.getInstance().getId(),
                ContextAwareness.getInstance().getId(),
                SwitchManage.getInstance().getId(),
                TimeAwareness.getInstance().getId()
        };
        // The scheduler must start the rule engine, context and time awareness and switch
        // management before this component.
        Scheduler.getInstance().addDependencies(getId(), depends);
    }

    /**
     * The holder class defers construction until the first getInstance call and relies on class
     * initialization for thread safety.
     */
    private static class SingletonHolder {
        private static final Lmt instance = new Lmt();
    }
}
