/*
 * Binds four keys for logging, install filtering, result caching and service expansion in the sort
 * service namespace of the registry taken from the component container, and logs a debug line
 * before the bindings.
 */
package com.huawei.atom.decisionflow.register.intentanalysis;

import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.actions.stream.FilterInstallAction;
import com.huawei.atom.decisionflow.actions.stream.ResultCacheAction;
import com.huawei.atom.decisionflow.actions.stream.ServiceExpandAction;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

public class SortServiceRuleRegister implements DecisionflowResourceRegister {
    private static final String TAG = "SortServiceRuleRegister";

    /**
     * ResultCacheAction is bound here under "resultCache", the same key IntentModelingRegister
     * uses for it in its own namespace.
     */
    private static final String NAMESPACE = "com.huawei.decision.sortService";

    @Override
    public void register() {
        Logger.debug(TAG, "register intent modeling action is start");
        Registry registry = Container.getInstance().getComponent(ActionRegistry.class);

        registry.register(NAMESPACE, "log", LoggerAction.class);
        // The keys filterInstall and serviceExpand come from the stream actions package, alongside
        // ResultCacheAction.
        registry.register(NAMESPACE, "filterInstall", FilterInstallAction.class);
        registry.register(NAMESPACE, "resultCache", ResultCacheAction.class);
        registry.register(NAMESPACE, "serviceExpand", ServiceExpandAction.class);
    }
}
