/*
 * Binds seven action keys to their classes in the intent modeling namespace of the registry taken
 * from the component container, among them message parsing, common content parsing and checking,
 * result caching and delayed flow activation. A debug line is logged first, then each binding is
 * made in its own call, and no call reads the result of another.
 */
package com.huawei.atom.decisionflow.register.intentanalysis;

import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.atom.actions.CheckMessageCommonAction;
import com.huawei.atom.actions.DelayedActivateDecisionflowAction;
import com.huawei.atom.actions.ParseContentDataCommonAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.actions.intentanalysis.ParseMessageAction;
import com.huawei.atom.decisionflow.actions.intentanalysis.ParseMessageCommonAction;
import com.huawei.atom.decisionflow.actions.stream.ResultCacheAction;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * 意图建模注册action
 *
 */
public class IntentModelingRegister implements DecisionflowResourceRegister {
    private static final String TAG = "IntentModelingRegister";

    /**
     * All seven bindings share this namespace; the same classes, such as LoggerAction under "log",
     * are also bound in other namespaces by sibling registers.
     */
    private static final String NAMESPACE = "com.huawei.intentAnalysis.intentModeling";

    @Override
    public void register() {
        Logger.debug(TAG, "register intent modeling action is start");
        Registry registry = Container.getInstance().getComponent(ActionRegistry.class);

        // The keys parseMessage and parseMessageCommon are separate and are bound to separate
        // classes.
        registry.register(NAMESPACE, "parseMessage", ParseMessageAction.class);
        registry.register(NAMESPACE, "log", LoggerAction.class);
        registry.register(NAMESPACE, "parseMessageCommon", ParseMessageCommonAction.class);
        registry.register(NAMESPACE, "parseContentDataCommon", ParseContentDataCommonAction.class);
        registry.register(NAMESPACE, "checkParametersCommon", CheckMessageCommonAction.class);
        registry.register(NAMESPACE, "resultCache", ResultCacheAction.class);
        registry.register(NAMESPACE, "delayedActivateDecisionflow", DelayedActivateDecisionflowAction.class);
    }
}
