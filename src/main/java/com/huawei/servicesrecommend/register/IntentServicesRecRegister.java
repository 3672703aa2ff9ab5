/*
 * Registers the two CA fence actions for the intent services recommendation service with the
 * shared ActionRegistry. register() fetches the registry from the component container and binds
 * each action class under SERVICE_ID, keyed by its string action name.
 */
package com.huawei.servicesrecommend.register;

import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceAction;
import com.huawei.atom.decisionflow.kernel.actions.UnRegisterCaFenceAction;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * Registers the CA fence actions used by intent services recommendation
 *
 */
public class IntentServicesRecRegister implements DecisionflowResourceRegister {
    private static final String SERVICE_ID = "com.huawei.intentServicesRec";

    /**
     * getServiceId
     *
     * @return service id
     */
    public static String getServiceId() {
        return SERVICE_ID;
    }

    @Override
    public void register() {
        ActionRegistry actionRegistry = Container.getInstance().getComponentByClass(ActionRegistry.class);
        // Both actions are keyed by the same id that getServiceId returns, paired with the action
        // name string given here.
        actionRegistry.register(SERVICE_ID, "unRegisterCaFenceAction", UnRegisterCaFenceAction.class);
        actionRegistry.register(SERVICE_ID, "registerCaFenceAction", RegisterCaFenceAction.class);
    }
}
