/*
 * Binds twenty action keys to classes in the manager namespace of the registry taken from the
 * component container. The keys cover CA fence registration, registration to ids, mobile support
 * registration and unregistration, event-subscription and scene-registration data access, message
 * checking, building and parsing of contexts and messages, event list handling, scene fence
 * validation and extended flow activation. The class holds no state; register() makes one binding
 * per call in sequence, and no step depends on an earlier one.
 */
package com.huawei.atom.decisionflow.register.intentanalysis;

import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.atom.actions.ActivateDecisionflowExAction;
import com.huawei.atom.actions.BuildDsContext;
import com.huawei.atom.actions.BuildDsMessage;
import com.huawei.atom.actions.BuildDsMessageCommonAction;
import com.huawei.atom.actions.CheckDsMessageAction;
import com.huawei.atom.actions.CheckMessageCommonAction;
import com.huawei.atom.actions.EventSubscribeDaoOperator;
import com.huawei.atom.actions.GetUnregisterEventListAction;
import com.huawei.atom.actions.GetUnregisterSceneListAction;
import com.huawei.atom.actions.ParseContentDataCommonAction;
import com.huawei.atom.actions.ParseDsContext;
import com.huawei.atom.actions.ParseEventListAction;
import com.huawei.atom.actions.RegisterSupportMobileAction;
import com.huawei.atom.actions.RegisterToIdsAction;
import com.huawei.atom.actions.SceneFenceValidatorAction;
import com.huawei.atom.actions.SceneRegisterDaoOperator;
import com.huawei.atom.actions.UnregisterSupportMobileAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceAction;
import com.huawei.atom.decisionflow.kernel.actions.UnRegisterCaFenceAction;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * manager 注册action
 *
 */
public class ManagerRegister implements DecisionflowResourceRegister {
    /**
     * Namespace shared by all twenty bindings; keys such as "log" and "checkParametersCommon"
     * recur under other namespaces with the same classes, which is why each call passes both the
     * namespace and the key.
     */
    private static final String NAME_SPACE = "com.huawei.intentAnalysis.manager";

    @Override
    public void register() {
        // Fetched on every call, as in the sibling registers.
        Registry registry = Container.getInstance().getComponent(ActionRegistry.class);

        registry.register(NAME_SPACE, "unRegisterCaFenceAction", UnRegisterCaFenceAction.class);
        registry.register(NAME_SPACE, "registerCaFenceAction", RegisterCaFenceAction.class);
        registry.register(NAME_SPACE, "registerToIds", RegisterToIdsAction.class);
        registry.register(NAME_SPACE, "registerSupportMobile", RegisterSupportMobileAction.class);
        registry.register(NAME_SPACE, "eventSubscribeDaoOperator", EventSubscribeDaoOperator.class);
        registry.register(NAME_SPACE, "sceneRegisterDaoOperator", SceneRegisterDaoOperator.class);
        registry.register(NAME_SPACE, "getUnregisterSceneList", GetUnregisterSceneListAction.class);
        registry.register(NAME_SPACE, "unregisterSupportMobile", UnregisterSupportMobileAction.class);
        // The key is "checkParameters" while the class is CheckDsMessageAction; the key string,
        // not the class name, is what gets registered, and "checkParametersCommon" further down
        // binds a different class.
        registry.register(NAME_SPACE, "checkParameters", CheckDsMessageAction.class);
        registry.register(NAME_SPACE, "parseDsContext", ParseDsContext.class);
        registry.register(NAME_SPACE, "log", LoggerAction.class);
        registry.register(NAME_SPACE, "buiildDsContext", BuildDsContext.class);
        registry.register(NAME_SPACE, "buiildDsMessage", BuildDsMessage.class);
        // The key getUnscribeEvents binds GetUnregisterEventListAction, so the key and the class
        // name differ here.
        registry.register(NAME_SPACE, "getUnscribeEvents", GetUnregisterEventListAction.class);
        registry.register(NAME_SPACE, "checkParametersCommon", CheckMessageCommonAction.class);
        registry.register(NAME_SPACE, "parseContentDataCommon", ParseContentDataCommonAction.class);
        registry.register(NAME_SPACE, "buildDsMessageCommon", BuildDsMessageCommonAction.class);
        registry.register(NAME_SPACE, "activateDecisionflowEx", ActivateDecisionflowExAction.class);
        registry.register(NAME_SPACE, "parseEventList", ParseEventListAction.class);
        registry.register(NAME_SPACE, "sceneFenceValidatorAction", SceneFenceValidatorAction.class);
    }
}
