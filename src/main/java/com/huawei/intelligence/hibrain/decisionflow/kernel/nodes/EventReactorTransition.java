/*
 * Transition with an isFinal flag, which EventReactorNodeInstance reads to report whether taking
 * it finishes the node.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

import com.huawei.intelligence.hibrain.decisionflow.kernel.nodes.executable.Transition;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

@Getter
@SuperBuilder
public class EventReactorTransition extends Transition {
    private static final long serialVersionUID = 1L;

    private boolean isFinal;
}
