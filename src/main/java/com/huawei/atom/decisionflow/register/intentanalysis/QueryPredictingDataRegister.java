/*
 * Binds three keys for common parameter checking, common message parsing and logging in the
 * predicting data namespace of the registry taken from the component container, after a debug log
 * line.
 */
package com.huawei.atom.decisionflow.register.intentanalysis;

import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.atom.actions.CheckMessageCommonAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.actions.intentanalysis.ParseMessageCommonAction;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * 查询预测数据注册action
 *
 */
public class QueryPredictingDataRegister implements DecisionflowResourceRegister {
    private static final String TAG = "QueryPredictingDataRegister";

    /**
     * Unlike most sibling namespaces, this one begins with com.huawei.recsys, as the event and
     * scene registers do.
     */
    private static final String NAMESPACE = "com.huawei.recsys.queryPredictingData";

    @Override
    public void register() {
        Logger.debug(TAG, "register predicting data is start");
        Registry registry = Container.getInstance().getComponent(ActionRegistry.class);

        // Only the common forms of checking and parsing are bound here; this register binds no
        // plain "checkParameters" or "parseMessage" key.
        registry.register(NAMESPACE, "checkParametersCommon", CheckMessageCommonAction.class);
        registry.register(NAMESPACE, "parseMessageCommon", ParseMessageCommonAction.class);
        registry.register(NAMESPACE, "log", LoggerAction.class);
    }
}
