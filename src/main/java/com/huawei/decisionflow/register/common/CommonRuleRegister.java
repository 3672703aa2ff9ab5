/*
 * Registers ExecuteWithLockingCachedValueAction with the ActionRegistry taken from the Container.
 * The package name and the action's simple name serve as its lookup keys.
 */
package com.huawei.decisionflow.register.common;

import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ExecuteWithLockingCachedValueAction;

/**
 * common decisionflow resource register
 */
public class CommonRuleRegister implements DecisionflowResourceRegister {
    private static final String PACKAGE_NAME = "com.huawei.decision";

    @Override
    public void register() {
        // The registry is fetched on each register call instead of being held in a field.
        ActionRegistry actionRegistry = Container.getInstance().getComponentByClass(ActionRegistry.class);
        actionRegistry.put(PACKAGE_NAME, "ExecuteWithLockingCachedValueAction",
                ExecuteWithLockingCachedValueAction.class);
    }
}
