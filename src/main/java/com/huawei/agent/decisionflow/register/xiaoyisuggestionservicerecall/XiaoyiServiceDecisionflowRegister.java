/*
 * Registers the actions that decision flows in one namespace can call by name. register() fetches
 * the shared ActionRegistry from the Container singleton and binds seven name-to-class pairs under
 * NAME_SPACE: three helper actions, the flight and express extra-info actions, a message-parsing
 * action and a logging action. getNameSpace returns the same constant, so callers look actions up
 * under the key they were registered with.
 */
package com.huawei.agent.decisionflow.register.xiaoyisuggestionservicerecall;

import com.huawei.agent.decisionflow.action.intelligent.GetCurrentTime;
import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.agent.decisionflow.action.intelligent.SetParameters;
import com.huawei.agent.decisionflow.action.xiaoyisuggestionservicerecall.ExpressExtraInfoAction;
import com.huawei.agent.decisionflow.action.xiaoyisuggestionservicerecall.FlightExtraInfoAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.actions.intentanalysis.ParseMessageAction;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.BeanToJsonAction;

public class XiaoyiServiceDecisionflowRegister implements DecisionflowResourceRegister {
    /**
     * Key that scopes every registration below; changing it changes the namespace that flows must
     * reference to reach these actions.
     */
    private static final String NAME_SPACE = "com.huawei.hisuggestionXiaoyiSuggestionServiceRecall";

    /**
     * 获取命名空间
     *
     * @return 命名空间
     */
    public static String getNameSpace() {
        return NAME_SPACE;
    }

    @Override
    public void register() {
        ActionRegistry actionRegistry = Container.getInstance().getComponent(ActionRegistry.class);
        // 注册辅助型action
        actionRegistry.register(NAME_SPACE, "setParameters", SetParameters.class);
        actionRegistry.register(NAME_SPACE, "getCurrentTime", GetCurrentTime.class);
        actionRegistry.register(NAME_SPACE, "beanToJson", BeanToJsonAction.class);
        // 注册xiaoyisuggestion单个服务序列action
        actionRegistry.register(NAME_SPACE, "flightExtra", FlightExtraInfoAction.class);
        actionRegistry.register(NAME_SPACE, "expressExtra", ExpressExtraInfoAction.class);
        // Parsing action from the shared atom package, bound here under the flow-facing name
        // unPackContent rather than under a name matching its class.
        actionRegistry.register(NAME_SPACE, "unPackContent", ParseMessageAction.class);
        actionRegistry.register(NAME_SPACE, "log", LoggerAction.class);
    }
}
