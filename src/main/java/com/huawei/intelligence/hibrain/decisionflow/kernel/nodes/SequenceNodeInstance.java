/*
 * Walks its transitions strictly in order, one target per transfer call. The position is kept in a
 * serialized counter, so progress survives serialization of the instance. Unsatisfied transitions
 * without an event are skipped, while an unsatisfied event-driven transition stops the walk until
 * a later call. The node is finished once the counter reaches the number of transitions, and
 * calling transfer again after that fails an assertion.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.Optional;

/**
 * {@link NodeInstance} of a {@link SequenceNodeTemplate}
 *
 * @see NodeInstance
 * @see SequenceNodeTemplate
 */
public class SequenceNodeInstance extends NodeInstance {
    private static final long serialVersionUID = 1L;

    /**
     * Counter of next transition's index, starting at 0
     */
    private int currentTransitionIndex = 0;

    public SequenceNodeInstance(final SequenceNodeTemplate template) {
        super(template);
    }

    /**
     * This is also the check for an empty transitions list: with zero transitions the node counts
     * as finished before its first call.
     */
    private boolean isFinished() {
        return currentTransitionIndex == template.getTransitions().size();
    }

    @Override
    public NodeInstance.TransferResult transfer(final Context context, final Optional<DecisionflowEvent> drivingEvent) {
        // Guards against re-entry after the last transition has been consumed. The message
        // includes this node's toString.
        Assert.assertTrueFormatted(!isFinished(), "Should not call a finished sequential node %s again", this);

        Optional<String> targetNodeId = Optional.empty();

        // For example, take transitions [A, B, C], where A has no event and is unsatisfied, and B
        // is event-driven. The first call skips A and stops at B with no target. A call whose
        // event satisfies B returns B, with the index now 2. A later call that satisfies C returns
        // C and reports finished.
        while (currentTransitionIndex < template.getTransitions().size()) {
            Transition trans = template.getTransitions().get(currentTransitionIndex);
            // A satisfied transition is consumed and the loop ends, so each call yields at most
            // one target.
            if (trans.isSatisfied(context, drivingEvent)) {
                targetNodeId = Optional.of(trans.getTarget());
                currentTransitionIndex++;
                break;
            } else if (trans.isEventDriven()) {
                // waiting on unsatisfied event
                break;
            } else {
                // A non-event transition that fails is dropped for good and is never retried on
                // later calls.
                currentTransitionIndex++;
            }
        }

        // This is a bounds check: the loop only increments while the index is below the size, so
        // the index can reach the size but not pass it.
        Assert.assertTrueFormatted(currentTransitionIndex <= template.getTransitions().size(),
                "Current transition index %d in sequence node %s is out of bound (<%d)",
                currentTransitionIndex,
                this,
                template.getTransitions().size());

        // Finished is computed after advancing the counter, so consuming the last transition
        // returns its target and true in the same result.
        return new NodeInstance.TransferResult(targetNodeId, isFinished());
    }
}
