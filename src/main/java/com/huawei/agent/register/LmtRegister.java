/*
 * Registers DelayedActivateDecisionflowAction under the name delayedActivateDecisionflow in the
 * action registry taken from the container.
 */
package com.huawei.agent.register;

import com.huawei.atom.actions.DelayedActivateDecisionflowAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * registers the lmt decisionflow actions
 *
 */
public class LmtRegister implements DecisionflowResourceRegister {
    private static final String PACKAGE_NAME = "com.huawei.lmt";

    @Override
    public void register() {
        // The package name serves as the registry namespace, so flows must use that exact string
        // to reach the action.
        Container.getInstance().<ActionRegistry>getComponent(ActionRegistry.class).register(PACKAGE_NAME,
                "delayedActivateDecisionflow", DelayedActivateDecisionflowAction.class);
    }
}
