/*
 * Describes a move to a target, guarded by an optional event filter and a condition string. The
 * builder and the no-arg constructor both default all three strings to empty. isSatisfied needs
 * both checks to pass: the event check accepts anything when event is empty, and the condition is
 * evaluated by EvaluatorUtils against the context.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowEvent;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder
@NoArgsConstructor(access = AccessLevel.PUBLIC)
@AllArgsConstructor(access = AccessLevel.PUBLIC)
public class Transition implements Serializable {
    private static final long serialVersionUID = 1;

    /**
     * Builder.Default keeps "" when the builder omits a field, matching the initializer the no-arg
     * constructor uses.
     */
    @Builder.Default
    private String target = "";
    @Builder.Default
    private String event = "";
    @Builder.Default
    private String cond = "";

    public boolean isEventDriven() {
        return !TextUtils.isEmpty(this.event);
    }

    public boolean isEventSatisfied(Optional<DecisionflowEvent> drvEvent) {
        // With event "a;b", a driving event named "b" passes and Optional.empty() fails. With
        // event "", both pass.
        return TextUtils.isEmpty(this.event) || drvEvent.map(this::matchesEvent).orElse(false);
    }

    boolean isCondSatisfied(Context context) {
        return EvaluatorUtils.evaluateCondition(this.cond, context);
    }

    public boolean isSatisfied(Context context, Optional<DecisionflowEvent> drvEvent) {
        // The && short-circuits, so the condition is not evaluated when the event check fails.
        return isEventSatisfied(drvEvent) && isCondSatisfied(context);
    }

    // event may list several event names separated by ';'
    private Boolean matchesEvent(DecisionflowEvent drvEvent) {
        // Names are not trimmed, so "a; b" matches "a" and " b" but not "b".
        return Arrays.stream(this.event.split(";")).collect(Collectors.toList()).contains(drvEvent.getName());
    }
}
