/*
 * Registers twelve action classes for decision flows in the
 * com.huawei.hisuggestionFaRecommendation namespace. register fetches the shared ActionRegistry
 * from the component container and binds each short name to one action class. getNameSpace returns
 * the same constant, so callers can name the namespace without creating an instance. The class
 * keeps no state beyond that constant.
 */
package com.huawei.agent.decisionflow.register.intelligent;

import com.huawei.agent.decisionflow.action.intelligent.FormatFaInfoAction;
import com.huawei.agent.decisionflow.action.intelligent.GetCurrentTime;
import com.huawei.agent.decisionflow.action.intelligent.LoggerAction;
import com.huawei.agent.decisionflow.action.intelligent.MergeWithConditionAction;
import com.huawei.agent.decisionflow.action.intelligent.ParseRoutineResultAction;
import com.huawei.agent.decisionflow.action.intelligent.ParseSnapshotResultAction;
import com.huawei.agent.decisionflow.action.intelligent.PersonalityScoringAction;
import com.huawei.agent.decisionflow.action.intelligent.SceneBasedFaInfoAction;
import com.huawei.agent.decisionflow.action.intelligent.SelectTopKAction;
import com.huawei.agent.decisionflow.action.intelligent.SetParameters;
import com.huawei.agent.decisionflow.action.intelligent.UnPackContentAction;
import com.huawei.atom.decisionflow.DecisionflowResourceRegister;
import com.huawei.intelligence.component.Container;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Registry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.ActionRegistry;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.BeanToJsonAction;

/**
 * FaRecDecisionflowRegister Register
 */
public class FaRecDecisionflowRegister implements DecisionflowResourceRegister {
    /**
     * The namespace for every name registered below.
     */
    private static final String NAME_SPACE = "com.huawei.hisuggestionFaRecommendation";

    public static String getNameSpace() {
        return NAME_SPACE;
    }

    @Override
    public void register() {
        // Casting to ActionRegistry throws ClassCastException if the container holds another type;
        // a null result fails on the first register call.
        Registry registry = (ActionRegistry) Container.getInstance().getComponentByClass(ActionRegistry.class);
        // Registered names do not always match class names, for example personalityScore for
        // PersonalityScoringAction and log for LoggerAction, so the name given here is the one a
        // flow refers to.
        registry.register(NAME_SPACE, "setParameters", SetParameters.class);
        // The same name and class are also registered in the voice-tip namespace.
        registry.register(NAME_SPACE, "getCurrentTime", GetCurrentTime.class);
        registry.register(NAME_SPACE, "mergeWithCondition", MergeWithConditionAction.class);
        registry.register(NAME_SPACE, "formatFaInfo", FormatFaInfoAction.class);
        registry.register(NAME_SPACE, "personalityScore", PersonalityScoringAction.class);
        registry.register(NAME_SPACE, "selectTopK", SelectTopKAction.class);
        registry.register(NAME_SPACE, "parseRoutineResult", ParseRoutineResultAction.class);
        registry.register(NAME_SPACE, "parseSnapshotResult", ParseSnapshotResultAction.class);
        // Unlike the others, this action class comes from the decision flow kernel package rather
        // than this project's action package.
        registry.register(NAME_SPACE, "beanToJson", BeanToJsonAction.class);
        registry.register(NAME_SPACE, "log", LoggerAction.class);
        // sceneBasedScore maps to SceneBasedFaInfoAction, so again the name does not follow the
        // class name.
        registry.register(NAME_SPACE, "sceneBasedScore", SceneBasedFaInfoAction.class);
        registry.register(NAME_SPACE, "unPackContent", UnPackContentAction.class);
    }
}
