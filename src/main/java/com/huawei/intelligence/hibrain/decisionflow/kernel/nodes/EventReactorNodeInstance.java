/*
 * A node instance whose transfer asks its template for a satisfied transition and reports that
 * transition's target, together with whether taking it ends the node. Every transition chosen must
 * be an event-driven EventReactorTransition; otherwise transfer fails through Assert.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;
import com.huawei.intelligence.utils.exception.Assert;

import java.util.Optional;

public class EventReactorNodeInstance extends NodeInstance {

    private static final long serialVersionUID = 1L;

    public EventReactorNodeInstance(EventReactorNodeTemplate template) {
        super(template);
    }

    /**
     * Both checks run only when a transition was found, because this method is called inside
     * Optional.map.
     */
    private EventReactorTransition asEventReactorTransition(Transition transition) {
        Assert.assertTrueFormatted(transition.isEventDriven(),
                "The transition %s must be event driven in event reactor %s, "
                        + "or else the decisionflow may be trapped in dead cycle",
                transition, this);

        Assert.assertTrueFormatted(transition instanceof EventReactorTransition,
                "The transition %s must be event reactor transition in %s", transition, this);

        return (EventReactorTransition) transition;
    }

    @Override
    public TransferResult transfer(Context context, Optional<DecisionflowEvent> drivingEvent) {
        final Optional<Transition> transition = template.findSatisfiedTransition(context, drivingEvent);
        Optional<String> target = transition.map(Transition::getTarget);
        // When no transition is satisfied, the result has an empty target and is not final.
        boolean isFinal = transition.map(this::asEventReactorTransition).map(EventReactorTransition::isFinal)
                .orElse(Boolean.FALSE);

        return new TransferResult(target, isFinal);
    }

    @Override
    public EventReactorNodeTemplate getTemplate() {
        // Narrows the template type: a null template, or one of another class, raises
        // DecisionflowException instead of a ClassCastException.
        return Optional.ofNullable(super.getTemplate()).filter(node -> node instanceof EventReactorNodeTemplate)
        .map(node -> (EventReactorNodeTemplate) node)
        .orElseThrow(() -> new DecisionflowException("Failed to cast node to event reactor node."));
    }
}
