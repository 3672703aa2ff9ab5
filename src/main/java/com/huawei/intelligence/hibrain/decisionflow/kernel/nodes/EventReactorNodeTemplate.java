/*
 * Template for event reactor nodes; each call to createInstance returns a new
 * EventReactorNodeInstance bound to this template.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel.nodes;

import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@NoArgsConstructor
@SuperBuilder
public class EventReactorNodeTemplate extends NodeTemplate {
    private static final long serialVersionUID = 1L;
    
    @Override
    public EventReactorNodeInstance createInstance() {
        return new EventReactorNodeInstance(this);
    }
}
