/*
 * Scores each map in the list under inputKey by multiplying its "support" value by the factor that
 * the scoreFactor expression evaluates to. The result is stored as a Float "score" in each map in
 * place. The same list object is then put under outputKey. An empty input stores a new empty list
 * instead.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;
import com.huawei.intelligence.hibrain.decisionflow.util.EvaluatorUtils;
import com.huawei.intelligence.hibrain.decisionflow.util.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *
 * 个性化计算score
 */

public class PersonalityScoringAction implements Action {
    private static final long serialVersionUID = 1L;

    private static final String scoringTag = "PersonalityScoringAction";

    private String inputKey = "";

    private String scoreFactor = "";

    private String outputKey = "";

    public void setInputKey(String inputKey) {
        this.inputKey = inputKey;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }

    public void setScoreFactor(String scoreFactor) {
        this.scoreFactor = scoreFactor;
    }

    @Override
    public void execute(Context context) {
        if (context == null || TextUtils.isEmpty(inputKey) || TextUtils.isEmpty(scoreFactor) || TextUtils.isEmpty(outputKey)) {
            throw new DecisionflowException("PersonalityScoringAction input should not be empty");
        }
        final Object upRecallResultObject = context.get(inputKey);
        // The factor is evaluated once, before the list is checked, and shared by every entry.
        final Object factorObject = EvaluatorUtils.evaluate(scoreFactor, context);
        if (!(upRecallResultObject instanceof List)) {
            throw new DecisionflowException("upRecallResults is not in list type");
        }

        final List<Map> upRecallResultList = (List<Map>) upRecallResultObject;
        // The input list itself is not forwarded in this case; a fresh empty list is stored
        // instead.
        if (upRecallResultList.isEmpty()) {
            Logger.debug(scoringTag, " upRecallResult list is empty.");
            context.put(outputKey, new ArrayList<>(0));
            return;
        }

        for (Map map : upRecallResultList) {
            Object support = map.get("support");
            // The factor is checked only inside the loop, so a non-numeric factor throws only when
            // the list is non-empty. Maps scored before a failing entry stay modified.
            if (!(support instanceof Number) || !(factorObject instanceof Number)) {
                throw new DecisionflowException("support or recall factor is not in float type");
            }

            // Both values are converted with floatValue, so integer inputs work. For example,
            // support 4 and factor 0.5 give a score of 2.0f.
            final float score = ((Number) support).floatValue() * ((Number) factorObject).floatValue();
            map.put("score", score);
        }
        context.put(outputKey, upRecallResultList);
    }
}
