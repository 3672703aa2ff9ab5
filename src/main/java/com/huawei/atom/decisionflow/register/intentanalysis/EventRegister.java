/*
 * Fetches the action registry from the component container and binds nine string keys to action
 * classes in one event namespace, covering CA fence register and unregister, logging, extra-map
 * lookup, delayed flow activation, event notification and common message parsing and checking. The
 * bindings are made only when register() is called, and the class keeps no state between calls.
 */
package com.huawei.atom.decisionflow.register.intentanalysis;

import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.atom.actions.CheckMessageCommonAction;
import com.huawei.atom.actions.DelayedActivateDecisionflowAction;
import com.huawei.atom.actions.GetExtraMapAction;
import com.huawei.atom.actions.ParseContentDataCommonAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.actions.intentanalysis.TriggerEventNotifyAction;
import com.huawei.atom.decisionflow.actions.intentanalysis.TriggerEventNotifyCommonAction;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceAction;
import com.huawei.atom.decisionflow.kernel.actions.UnRegisterCaFenceAction;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * 事件订阅注册action
 *
 */
public class EventRegister implements DecisionflowResourceRegister {
    /**
     * Every key in register() is paired with this namespace, so editing it moves all nine bindings
     * at once.
     */
    private static final String NAME_SPACE = "com.huawei.recsys.events";

    @Override
    public void register() {
        // The registry is looked up on each call rather than cached, so register() relies on the
        // container holding an ActionRegistry at the moment it runs.
        Registry registry = Container.getInstance().getComponent(ActionRegistry.class);

        registry.register(NAME_SPACE, "unRegisterCaFenceAction", UnRegisterCaFenceAction.class);
        registry.register(NAME_SPACE, "registerCaFenceAction", RegisterCaFenceAction.class);
        registry.register(NAME_SPACE, "log", LoggerAction.class);
        registry.register(NAME_SPACE, "getExtraMap", GetExtraMapAction.class);
        registry.register(NAME_SPACE, "delayedActivateDecisionflow", DelayedActivateDecisionflowAction.class);
        registry.register(NAME_SPACE, "triggerEventNotify", TriggerEventNotifyAction.class);
        registry.register(NAME_SPACE, "triggerEventNotifyCommon", TriggerEventNotifyCommonAction.class);
        registry.register(NAME_SPACE, "parseContentDataCommon", ParseContentDataCommonAction.class);
        registry.register(NAME_SPACE, "checkParametersCommon", CheckMessageCommonAction.class);
    }
}
