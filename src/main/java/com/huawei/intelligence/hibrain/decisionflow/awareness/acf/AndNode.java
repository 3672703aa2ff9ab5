/*
 * Logic node that handles a child trigger in onPendingTriggerNotMatch by choosing, from the
 * fence's triggering mode, whether and how that trigger is queued.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;

public class AndNode extends BufferedNode {
    private static final long serialVersionUID = 1L;

    public AndNode(ArbitraryComposedFence acf) {
        super(acf);
    }

    @Override
    protected void onPendingTriggerNotMatch(AcfNode fromChild) {
        if (!isPending) {
            return;
        }
        // SEQUENTIAL queues the trigger only into an empty queue and then clears isPending.
        // PARALLEL always queues it with false, PREEMPTIVE always queues it with true, and any
        // other mode throws.
        switch (acf.getTriggeringMode()) {
            case SEQUENTIAL:
                if (pendingTriggerQueue.isEmpty()) {
                    addPendingTrigger(fromChild, false);
                }
                isPending = false;
                break;
            case PARALLEL:
                addPendingTrigger(fromChild, false);
                break;
            case PREEMPTIVE:
                addPendingTrigger(fromChild, true);
                break;
            default:
                throw new DecisionflowException("Triggering mode is not support.");
        }
    }
}
