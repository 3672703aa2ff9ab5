/*
 * Registers the action types that voice-tip decision flows can use, each under a short name inside
 * one namespace. register looks up the shared ActionRegistry from the component container and
 * binds six names to action classes. getNameSpace exposes the same namespace string to other code
 * without an instance.
 */
package com.huawei.agent.decisionflow.register;

import com.huawei.agent.decisionflow.action.GetInfoFomIdsRdbAction;
import com.huawei.agent.decisionflow.action.ParseTipsOperateInfoAction;
import com.huawei.agent.decisionflow.action.intelligent.GetCurrentTime;
import com.huawei.atom.actions.DelayedActivateDecisionflowAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceAction;
import com.huawei.atom.decisionflow.kernel.actions.UnRegisterCaFenceAction;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * decisionflow 定义
 *
 */
public class VoiceTipsDecisionflowRegister implements DecisionflowResourceRegister {
    private static final String NAME_SPACE = "com.huawei.decision.voicetip";

    public static String getNameSpace() {
        return NAME_SPACE;
    }

    @Override
    public void register() {
        // The component is cast to ActionRegistry, so a component of another type throws
        // ClassCastException here, and a null result fails at the first register call.
        Registry registry = (ActionRegistry) Container.getInstance().getComponentByClass(ActionRegistry.class);

        // 通过id查rdb
        registry.register(NAME_SPACE, "getInfoFomIdsRdb", GetInfoFomIdsRdbAction.class);

        // 注册ca
        registry.register(NAME_SPACE, "registerCaFenceAction", RegisterCaFenceAction.class);
        // 反注册ca
        registry.register(NAME_SPACE, "unRegisterCaFenceAction", UnRegisterCaFenceAction.class);

        // GetCurrentTime is bound under this same name in the FaRec namespace as well.
        registry.register(NAME_SPACE, "getCurrentTime", GetCurrentTime.class);

        // 解析操作栏内容
        registry.register(NAME_SPACE, "parseTipsOperateInfo", ParseTipsOperateInfoAction.class);

        // 延时后激活决策流
        registry.register(NAME_SPACE, "delayedActivateDecisionflow", DelayedActivateDecisionflowAction.class);
    }
}
