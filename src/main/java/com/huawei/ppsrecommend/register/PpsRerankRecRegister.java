/*
 * Registers the one decision-flow action this module provides: the name
 * "delayedActivateDecisionflow" is bound to DelayedActivateDecisionflowAction under the package
 * name "com.huawei.ppsRerankRec".
 */
package com.huawei.ppsrecommend.register;

import com.huawei.atom.actions.DelayedActivateDecisionflowAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * Register strategies to PPS Actions
 *
 */
public class PpsRerankRecRegister implements DecisionflowResourceRegister {
    // package name that strategies registered into
    private static final String PACKAGE_NAME = "com.huawei.ppsRerankRec";

    /**
     * getPackageName
     *
     * @return String
     */
    public static String getPackageName() {
        return PACKAGE_NAME;
    }

    /**
     * register
     */
    @Override
    public void register() {
        // Each time register() runs, it takes the ActionRegistry from the Container singleton and
        // adds one entry to it.
        ActionRegistry actionRegistry = Container.getInstance().getComponent(ActionRegistry.class);

        // 注册延迟激活决策流动作
        actionRegistry.register(
                PACKAGE_NAME, "delayedActivateDecisionflow", DelayedActivateDecisionflowAction.class);
    }
}
