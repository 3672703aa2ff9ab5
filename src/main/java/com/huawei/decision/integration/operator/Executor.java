/*
 * Static entry points that route events and notifications into the decision flow and the rule
 * engine. Most notification paths first require that the device is a car or that the
 * smart-assistant switch is on. The overloads that take a frequency type also ask
 * FrequencyControlUtil before sending. distribute runs a Distribution only after ComponentManager
 * reports its component as assembled.
 */
package com.huawei.decision.integration.operator;

import com.huawei.agent.SwitchAgent;
import com.huawei.assemble.ComponentManager;
import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SystemUtil;
import com.huawei.component.ComponentName;
import com.huawei.decision.engine.framework.data.Event;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.engine.framework.data.Notify;
import com.huawei.decision.integration.RuleEngineEntrance;
import com.huawei.decision.integration.operator.frequencycontrol.FrequencyControlUtil;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

@DecisionflowImportable
public class Executor {
    private static final String TAG = "Executor";

    private Executor() {
    }

    /**
     * A null distribution returns silently. An unassembled component is logged and dropped, so
     * execute runs only for assembled components.
     */
    public static void distribute(Distribution distribution) {
        if (distribution == null) {
            return;
        }

        ComponentName distributor = distribution.getDistributor();
        if (!ComponentManager.getInstance().isAssemble(distributor)) {
            Logger.warn(TAG, "component %s not assemble, can't distribute event.", distributor);
            return;
        }

        distribution.execute();
    }

    /**
     * Returns false when the car-or-switch gate blocks the notify, and true once it is handed to
     * RuleEngineEntrance. True means only that the notify was passed on.
     */
    @DecisionflowImportable
    public static boolean executeAndJudgeNotify(Notify notify) {
        if (!SystemUtil.isCurrentDeviceCar() && !SwitchAgent.isSmartAssistantSwitchOn()) {
            Logger.debug(TAG, "executeAndJudgeNotify smart switch is off!");
            return false;
        }
        RuleEngineEntrance.getInstance().executeNotify(notify);
        return true;
    }

    public static void insertFact(Fact fact) {
    }

    /**
     * Builds a decision-flow event from the event's values, with null as the second argument, then
     * raises it to high priority and runs it directly. This path does not go through the assembly
     * check in distribute.
     */
    @DecisionflowImportable
    public static void executeEvent(Event event) {
        Decisionflow.getInstance().execute(DfEventBuilder.highPriorityEvent(
                DfEventBuilder.buildEvent(event.getValues(), null)));
    }

    /**
     * Unlike executeAndJudgeNotify, this applies no switch gate. The four-argument overload calls
     * it only after its own checks.
     */
    @DecisionflowImportable
    public static void executeNotify(Notify notify) {
        RuleEngineEntrance.getInstance().executeNotify(notify);
    }

    public static void executeNotifyReporter(Notify notify, String uuid, String ruleName) {
        if (!SystemUtil.isCurrentDeviceCar() && !SwitchAgent.isSmartAssistantSwitchOn()) {
            Logger.debug(TAG, "executeNotifyReporter smart switch is off!");
            return;
        }
        RuleEngineEntrance.getInstance().executeNotifyReporter(notify, uuid, ruleName);
    }

    /**
     * The switch gate runs before the frequency check, so FrequencyControlUtil is not consulted
     * while the gate is closed. False means either check stopped the notify.
     */
    @DecisionflowImportable
    public static boolean executeNotify(String frequencyType, Notify notify, String uuid, String ruleName) {
        if (!SystemUtil.isCurrentDeviceCar() && !SwitchAgent.isSmartAssistantSwitchOn()) {
            Logger.debug(TAG, "executeNotify smart switch is off!");
            return false;
        }
        if (!FrequencyControlUtil.judgeFrequency(frequencyType, uuid, ruleName)) {
            return false;
        }
        executeNotify(notify);
        return true;
    }

    /**
     * Checks frequency only, then delegates to the three-argument executeNotifyReporter, which
     * applies the switch gate afterwards. The method returns true even when that gate then drops
     * the notify.
     */
    public static boolean executeNotifyReporter(String frequencyType, Notify notify, String uuid, String ruleName) {
        if (!FrequencyControlUtil.judgeFrequency(frequencyType, uuid, ruleName)) {
            return false;
        }
        executeNotifyReporter(notify, uuid, ruleName);
        return true;
    }

    /**
     * The package-private contract used by distribute: getDistributor names the component to
     * check, and execute does the work.
     */
    interface Distribution {
        void execute();

        ComponentName getDistributor();
    }
}
