/*
 * Registers the decision-flow action classes used by the ability-kit rules flows under one shared
 * namespace, so flow definitions can refer to each action by a short string name. register() gets
 * the action registry from the component container and binds six names to their implementing
 * classes. getNamespace exposes the same namespace so callers can build references to these
 * entries.
 */
package com.huawei.atom.abilitykit.register;

import com.huawei.atom.abilitykit.actions.GetUnRegisterRulesActions;
import com.huawei.atom.abilitykit.actions.ParseAbilityKitMessageAction;
import com.huawei.atom.abilitykit.actions.QueryAbilityKitRulesAction;
import com.huawei.atom.actions.CheckDsMessageAction;
import com.huawei.atom.actions.ParseContentDataCommonAction;
import com.huawei.atom.actions.SceneRegisterDaoOperator;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

public class AbilityKitRulesRegister implements DecisionflowResourceRegister {
    private static final String NAMESPACE = "com.huawei.abilityKitRules";
    public static String getNamespace(){
        return NAMESPACE;
    }

    @Override
    public void register(){
        // The registry must already be available in the container. Each entry pairs the namespace
        // with a name; for example, "checkParameters" resolves to CheckDsMessageAction.
        Registry registry = Container.getInstance().getComponent(ActionRegistry.class);
        registry.register(NAMESPACE,"sceneRegisterDaoOperator", SceneRegisterDaoOperator.class);
        registry.register(NAMESPACE,"parseContentDataCommon", ParseContentDataCommonAction.class);
        registry.register(NAMESPACE,"parseMessageAction", ParseAbilityKitMessageAction.class);
        registry.register(NAMESPACE,"getUnregisterSceneList", GetUnRegisterRulesActions.class);
        registry.register(NAMESPACE,"queryEnteringScenes", QueryAbilityKitRulesAction.class);
        registry.register(NAMESPACE,"checkParameters", CheckDsMessageAction.class);
    }
}
