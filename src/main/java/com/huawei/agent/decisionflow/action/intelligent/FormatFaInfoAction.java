/*
 * Turns a list of maps stored in the context under inputKey into a list of FaInfos entries and
 * stores that list under outputKey. Each map must supply bundleName, abilityName, score,
 * statisticResource and timeWindow with exact Java types. Each resulting entry is marked as
 * personality-based recalled and not scene-based recalled. A malformed entry aborts the whole
 * action with a DecisionflowException, so the output key is never set from partial input. Both
 * keys must be set through the setters before execute runs.
 */
package com.huawei.agent.decisionflow.action.intelligent;

import android.text.TextUtils;

import com.huawei.agent.data.FaInfos;
import com.huawei.common.util.Logger;
import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;
import com.huawei.intelligence.hibrain.decisionflow.kernel.DecisionflowException;
import com.huawei.intelligence.hibrain.decisionflow.kernel.actions.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * convert up result to faInfo
 */
public class FormatFaInfoAction implements Action {
    private static final long serialVersionUID = 1L;

    private static final String formatTag = "FormatFaInfo";

    private String inputKey = "";

    private String outputKey = "";

    /**
     * Type checks are exact: score must be a Float (a Double fails), timeWindow must be an Integer
     * (a Long fails), and a missing statisticResource fails instanceof, so in practice it is
     * required too.
     */
    private static void addFaInfoFromMap(List upOutputList, Map entity) {
        Object bundleName = entity.get("bundleName");
        Object abilityName = entity.get("abilityName");
        if (!(bundleName instanceof String && abilityName instanceof String)) {
            throw new DecisionflowException("bundleName and abilityName should be string");
        }
        final FaInfos.FaId faId = FaInfos.FaId.builder()
                .bundleName((String) bundleName)
                .abilityName((String) abilityName).build();
        // This null check comes before the type check, so a missing score or timeWindow is
        // reported with this message rather than the format message.
        if (entity.get("score") == null || entity.get("timeWindow") == null) {
            throw new DecisionflowException("score or timeWindow should be not null.");
        }

        Object score = entity.get("score");
        Object statisticResource = entity.get("statisticResource");
        Object timeWindow = entity.get("timeWindow");
        if (!(score instanceof Float && statisticResource instanceof String && timeWindow instanceof Integer)) {
            throw new DecisionflowException("FaInfo input format is not correct");
        }
        final FaInfos upFaInfo = FaInfos.builder()
                .isSceneBasedRecalled(false).isPersonalityBasedRecalled(true)
                .score((Float) score)
                .statisticResource((String) statisticResource)
                .timeWindow((Integer) timeWindow)
                .faId(faId).build();

        // Entries are appended in input order, one per map.
        upOutputList.add(upFaInfo);
    }

    @Override
    public void execute(Context context) {
        // An empty key counts as unset, the same as a null context.
        if (context == null || TextUtils.isEmpty(inputKey) || TextUtils.isEmpty(outputKey)) {
            throw new DecisionflowException("context or inputKey or outputKey should not be null");
        }

        final Object inputKeyObject = context.get(inputKey);

        if (!(inputKeyObject instanceof List)) {
            throw new DecisionflowException("PersonalityBasedRecallResults is not in list type");
        }
        final List inputKeyList = (List) inputKeyObject;
        final List upOutputList = new ArrayList();
        // The lambda takes a Map parameter, so a list element that is not a Map fails with a
        // ClassCastException rather than a DecisionflowException.
        inputKeyList.forEach((Consumer<Map>) entity ->
                addFaInfoFromMap(upOutputList, entity)
        );

        Logger.debug(formatTag, "upOutputList.size = %d", upOutputList.size());
        // This runs only after every entry has converted. An empty input list stores an empty
        // list.
        context.put(outputKey, upOutputList);
    }

    public String getInputKey() {
        return inputKey;
    }

    public String getOutputKey() {
        return outputKey;
    }

    public void setInputKey(String inputKey) {
        this.inputKey = inputKey;
    }

    public void setOutputKey(String outputKey) {
        this.outputKey = outputKey;
    }
}
