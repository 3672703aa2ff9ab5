/*
 * Binds twenty-one action keys to classes in the scene namespace of the registry taken from the
 * component container. The keys cover notifying scenes and rules to a service, three pairs of CA
 * fence register and unregister actions (plain, by intent and for snapshot), current time and
 * logging, scene cache management, delayed and extended flow activation, circulation setting,
 * refresh actions for POI common extras, travel departure time, ticket info and intents, region
 * lookup, success trace reporting for registered scene types, and feedback message parsing.
 * register() performs the bindings one after another and keeps no state.
 */
package com.huawei.atom.decisionflow.register.intentanalysis;

import com.huawei.agent.decisionflow.action.intelligent.GetCurrentTime;
import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.atom.actions.ActivateDecisionflowExAction;
import com.huawei.atom.actions.DelayedActivateDecisionflowAction;
import com.huawei.atom.actions.GetUpRegionAction;
import com.huawei.atom.actions.IntentRefreshAction;
import com.huawei.atom.actions.NotifyRuleToServiceAction;
import com.huawei.atom.actions.NotifySceneToServiceAction;
import com.huawei.atom.actions.ParseFeedBackMsgAction;
import com.huawei.atom.actions.RefreshPoiCommonExtraAction;
import com.huawei.atom.actions.ReportSuccessTraceForRegisterTypeScenesAction;
import com.huawei.atom.actions.SceneCacheManagerAction;
import com.huawei.atom.actions.SetCirculationAction;
import com.huawei.atom.actions.TravelRefreshDepartureTimeAction;
import com.huawei.atom.actions.TravelRefreshTicketInfoAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceAction;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceByIntentAction;
import com.huawei.atom.decisionflow.kernel.actions.RegisterCaFenceForSnapshotAction;
import com.huawei.atom.decisionflow.kernel.actions.UnRegisterCaFenceAction;
import com.huawei.atom.decisionflow.kernel.actions.UnRegisterCaFenceByIntentAction;
import com.huawei.atom.decisionflow.kernel.actions.UnRegisterCaFenceForSnapshotAction;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;

/**
 * 场景注册action
 *
 */
public class SceneRegister implements DecisionflowResourceRegister {
    /**
     * Shared by all twenty-one bindings; the "recsys" prefix matches the event and predicting data
     * registers rather than the intentAnalysis ones.
     */
    private static final String NAME_SPACE = "com.huawei.recsys.scenes";

    @Override
    public void register() {
        Registry registry = Container.getInstance().getComponent(ActionRegistry.class);
        registry.register(NAME_SPACE, "notifySceneToServiceAction", NotifySceneToServiceAction.class);
        registry.register(NAME_SPACE, "notifyRuleToServiceAction", NotifyRuleToServiceAction.class);
        registry.register(NAME_SPACE, "unRegisterCaFenceAction", UnRegisterCaFenceAction.class);
        registry.register(NAME_SPACE, "registerCaFenceAction", RegisterCaFenceAction.class);
        // The by-intent pair and the snapshot pair below use keys separate from the plain
        // registerCaFenceAction and unRegisterCaFenceAction, and each key is bound to its own
        // class.
        registry.register(NAME_SPACE, "registerCaFenceByIntentAction", RegisterCaFenceByIntentAction.class);
        registry.register(NAME_SPACE, "unRegisterCaFenceByIntentAction", UnRegisterCaFenceByIntentAction.class);
        // GetCurrentTime and LoggerAction come from the agent intelligent package, not from the
        // atom actions package used by most other keys here.
        registry.register(NAME_SPACE, "getCurrentTime", GetCurrentTime.class);
        registry.register(NAME_SPACE, "log", LoggerAction.class);
        registry.register(NAME_SPACE, "sceneCacheManagerAction", SceneCacheManagerAction.class);
        registry.register(NAME_SPACE, "registerCaFenceForSnapshot", RegisterCaFenceForSnapshotAction.class);
        registry.register(NAME_SPACE, "unregisterCaFenceForSnapshot", UnRegisterCaFenceForSnapshotAction.class);
        registry.register(NAME_SPACE, "delayedActivateDecisionflow", DelayedActivateDecisionflowAction.class);
        registry.register(NAME_SPACE, "setCirculation", SetCirculationAction.class);
        registry.register(NAME_SPACE, "refreshPoiCommonExtraAction", RefreshPoiCommonExtraAction.class);
        registry.register(NAME_SPACE, "travelRefreshDepartureTimeAction", TravelRefreshDepartureTimeAction.class);
        registry.register(NAME_SPACE, "travelRefreshTicketInfoAction", TravelRefreshTicketInfoAction.class);
        registry.register(NAME_SPACE, "getUpRegionAction", GetUpRegionAction.class);
        registry.register(NAME_SPACE, "activateDecisionflowEx", ActivateDecisionflowExAction.class);
        // This call spans two lines only because of its length; it is a single binding like the
        // others.
        registry.register(NAME_SPACE, "reportSuccessTraceForRegisterTypeScenes",
                ReportSuccessTraceForRegisterTypeScenesAction.class);
        registry.register(NAME_SPACE, "intentRefreshAction", IntentRefreshAction.class);
        // The key "parseFeedbackMsg" differs in case from the class name ParseFeedBackMsgAction;
        // the key string is what gets registered.
        registry.register(NAME_SPACE, "parseFeedbackMsg", ParseFeedBackMsgAction.class);
    }
}
