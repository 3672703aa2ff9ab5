/*
 * Registers nine query-side action keys in the query event namespace: message parsing in a plain
 * and a common form, parameter checking in a plain and a common form, logging, and four query
 * actions for scenes, events, intents and entered scenes. register() logs a debug line, fetches
 * the registry from the component container and makes each binding in turn, keeping nothing
 * between calls.
 */
package com.huawei.atom.decisionflow.register.intentanalysis;

import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.atom.actions.CheckDsMessageAction;
import com.huawei.atom.actions.CheckMessageCommonAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.actions.intentanalysis.ParseMessageAction;
import com.huawei.atom.decisionflow.actions.intentanalysis.ParseMessageCommonAction;
import com.huawei.atom.decisionflow.actions.intentanalysis.QueryEnterScenesAction;
import com.huawei.atom.decisionflow.actions.intentanalysis.QueryEventsAction;
import com.huawei.atom.decisionflow.actions.intentanalysis.QueryIntentsAction;
import com.huawei.atom.decisionflow.actions.intentanalysis.QueryScenesAction;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * 查询事件注册action
 *
 */
public class QueryEventRegister implements DecisionflowResourceRegister {
    private static final String TAG = "QueryEventRegister";

    private static final String NAMESPACE = "com.huawei.intentAnalysis.queryEvent";

    @Override
    public void register() {
        Logger.debug(TAG, "register query event action is start");
        Registry registry = Container.getInstance().getComponent(ActionRegistry.class);

        // The four query keys below sit between the parsing and checking keys, and each is a
        // separate binding, so no data passes between them.
        registry.register(NAMESPACE, "parseMessage", ParseMessageAction.class);
        registry.register(NAMESPACE, "queryScene", QueryScenesAction.class);
        registry.register(NAMESPACE, "queryEvent", QueryEventsAction.class);
        registry.register(NAMESPACE, "queryIntent", QueryIntentsAction.class);
        registry.register(NAMESPACE, "queryEnterScenes", QueryEnterScenesAction.class);
        registry.register(NAMESPACE, "log", LoggerAction.class);
        // The key checkParameters binds CheckDsMessageAction, the same class ManagerRegister binds
        // under that key in its own namespace.
        registry.register(NAMESPACE, "checkParameters", CheckDsMessageAction.class);
        registry.register(NAMESPACE, "checkParametersCommon", CheckMessageCommonAction.class);
        registry.register(NAMESPACE, "parseMessageCommon", ParseMessageCommonAction.class);
    }
}
