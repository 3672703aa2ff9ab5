/*
 * Registers the action classes that rule-built decision flows can invoke, binding each one under a
 * string name in the ActionRegistry taken from the Container. There are nine calls, all under
 * NAME_SPACE, each pairing a name with an action class. register() does no checks and returns
 * nothing.
 */
package com.huawei.atom.decisionflow.register.operationrules;

import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.atom.actions.ActivateDecisionflowExAction;
import com.huawei.atom.actions.CheckMessageCommonAction;
import com.huawei.atom.actions.ParseContentDataCommonAction;
import com.huawei.atom.actions.SceneRegisterDaoOperator;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceAction;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceForSnapshotAction;
import com.huawei.atom.decisionflow.kernel.actions.UnRegisterCaFenceAction;
import com.huawei.atom.decisionflow.kernel.actions.UnRegisterCaFenceForSnapshotAction;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * desc register about decisionflow created by rules
 */
public class RuleRegister implements DecisionflowResourceRegister {
    /**
     * Every registration in register() uses this namespace, so the pairs it creates differ only by
     * the action name.
     */
    private static final String NAME_SPACE = "com.huawei.recsys.rules";

    @Override
    public void register() {
        // The registry is fetched from the Container singleton on each call, so the Container must
        // already hold an ActionRegistry component when register() runs, or the calls below have
        // no registry to write to.
        Registry actionRegistry = Container.getInstance().getComponent(ActionRegistry.class);
        actionRegistry.register(NAME_SPACE, "unRegisterCaFenceAction", UnRegisterCaFenceAction.class);
        actionRegistry.register(NAME_SPACE, "registerCaFenceAction", RegisterCaFenceAction.class);
        // The generic logger action from the agent package is exposed here under the short name
        // log.
        actionRegistry.register(NAME_SPACE, "log", LoggerAction.class);
        actionRegistry.register(NAME_SPACE, "registerCaFenceForSnapshot", RegisterCaFenceForSnapshotAction.class);
        actionRegistry.register(NAME_SPACE, "unregisterCaFenceForSnapshot", UnRegisterCaFenceForSnapshotAction.class);
        actionRegistry.register(NAME_SPACE, "activateDecisionflowEx", ActivateDecisionflowExAction.class);
        // This entry binds a DAO-style operator class rather than an action-named class, under the
        // same namespace as the actions.
        actionRegistry.register(NAME_SPACE, "sceneRegisterDaoOperator", SceneRegisterDaoOperator.class);
        actionRegistry.register(NAME_SPACE, "checkParametersCommon", CheckMessageCommonAction.class);
        actionRegistry.register(NAME_SPACE, "parseContentDataCommon", ParseContentDataCommonAction.class);
    }
}
