/*
 * Implements the resource-register hook: calling register() puts the action class
 * RegisterCaFenceAction into the container's ActionRegistry under a fixed namespace and action
 * name.
 */
package com.huawei.atom.decisionflow.register;

import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceAction;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * 所有的框架内部注册的实现类
 *
 */
public class InternalEventRegister implements DecisionflowResourceRegister {
    private static final String NAME_SPACE = "com.huawei.internalBusiness";

    @Override
    public void register() {
        // Namespace and action name together form the lookup key;
        // RegistryUtil.releaseNamespace(NAME_SPACE) removes this entry again.
        Container.getInstance().getComponentByClass(ActionRegistry.class).put(NAME_SPACE, "registerCaFenceAction",
                RegisterCaFenceAction.class);
    }
}
