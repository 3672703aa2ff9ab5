/*
 * Callback that receives a DecisionflowEvent and activates on it.
 */
package com.huawei.intelligence.hibrain.decisionflow.kernel;

public interface DecisionflowActivator {

    void activate(DecisionflowEvent event);
}
