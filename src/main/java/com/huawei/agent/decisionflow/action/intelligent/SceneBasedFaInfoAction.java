/*
 * Builds one FaInfos marked as scene-based recalled and not personality-based recalled, then
 * stores it under outputKey. The bundle, ability and module names and the score come from MVEL
 * expressions evaluated against the context, while ruleId is copied literally. checkSanity rejects
 * any of the six properties left empty. doExecute builds the FaId first and then the FaInfos, and
 * a wrongly typed expression result throws before anything is written.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import com.huawei.agent.data.FaInfos;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.AbstractAction;

import lombok.NonNull;

import org.mvel2.MVEL;

/**
 * prepare scene based fa info
 */
public class SceneBasedFaInfoAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private static final String sceneTag = "SceneBasedFaInfoAction";

    private String bundleNameVariable = "";

    private String abilityNameVariable = "";

    private String moduleNameVariable = "";

    private String ruleId = "";

    private String outputKey = "";

    private String score = "";

    /**
     * isInstance is false for null, so an expression evaluating to null throws. Results are not
     * converted: score must be a Float, so a Double or Integer result is rejected.
     */
    private <T> T evaluateAs(String expr, Context context, Class<T> typeToken) {
        final Object object = MVEL.eval(expr, context);
        if (!typeToken.isInstance(object)) {
            throw new DecisionflowException("%s: item %s not %s",
                    sceneTag, expr, typeToken.getName());
        }
        return typeToken.cast(object);
    }

    @Override
    public void checkSanity() {
        // The labels passed here are the names used in error messages, not the property setter
        // names.
        expectNonEmptyOf("bundleName", bundleNameVariable);
        expectNonEmptyOf("abilityName", abilityNameVariable);
        expectNonEmptyOf("moduleName", moduleNameVariable);
        expectNonEmptyOf("ruleId", ruleId);
        expectNonEmptyOf("outputKey", outputKey);
        expectNonEmptyOf("score", score);
    }

    @Override
    protected void doExecute(@NonNull Context context) {
        final FaInfos.FaId faId = FaInfos.FaId.builder()
                .bundleName(evaluateAs(bundleNameVariable, context, String.class))
                .abilityName(evaluateAs(abilityNameVariable, context, String.class))
                .moduleName(evaluateAs(moduleNameVariable, context, String.class))
                .build();
        // ruleId is not evaluated; the configured text is used as given.
        final FaInfos faInfo = FaInfos.builder()
                .isSceneBasedRecalled(true)
                .isPersonalityBasedRecalled(false)
                .ruleId(ruleId)
                .score(evaluateAs(score, context, Float.class))
                .faId(faId).build();
        context.put(outputKey, faInfo);
        // The values are read back from the built object, so the log shows what was actually
        // stored.
        Logger.debug(sceneTag, "RuleID: %s, Score: %f", faInfo.getRuleId(), faInfo.getScore());
    }

    public void setAbilityNameVariable(String abilityNameVariable) {
        this.abilityNameVariable = abilityNameVariable;
    }

    public void setBundleNameVariable(String bundleNameVariable) {
        this.bundleNameVariable = bundleNameVariable;
    }

    public void setModuleNameVariable(String moduleNameVariable) {
        this.moduleNameVariable = moduleNameVariable;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
