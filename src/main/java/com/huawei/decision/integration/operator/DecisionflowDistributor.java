/*
 * Wraps one decision-flow event as an Executor.Distribution. Executor.distribute first checks that
 * the DECISIONFLOW component is assembled, then calls execute, which hands the held event to the
 * Decisionflow singleton.
 */
package com.huawei.decision.integration.operator;

import com.huawei.atom.decisionflow.Decisionflow;
import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.atom.decisionflow.kernel.event.PriorityDfEvent;
import com.huawei.component.ComponentName;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;

/**
 * 决策流事件分发.
 *
 */
public class DecisionflowDistributor implements Executor.Distribution {
    /**
     * A constructor sets this once. Each call to execute resends the same event object.
     */
    private PriorityDfEvent event;

    public DecisionflowDistributor(PriorityDfEvent event) {
        this.event = event;
    }

    /**
     * A plain event is sent as high priority, as DfEventBuilder.createFromEventData does.
     */
    public DecisionflowDistributor(DecisionflowEvent event) {
        this(DfEventBuilder.highPriorityEvent(event));
    }

    @Override
    public void execute() {
        Decisionflow.getInstance().execute(event);
    }

    /**
     * This is fixed to DECISIONFLOW, so the assembly check in Executor.distribute always tests
     * that component.
     */
    @Override
    public ComponentName getDistributor() {
        return ComponentName.DECISIONFLOW;
    }
}
