/*
 * Notification of one rule's sub-rule state, where assignStateIfEmpty fills blank ids from the
 * caller and derives a missing state from stored trigger history keyed by getSceneId.
 */
package com.huawei.atom.data.ruledata;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.atom.database.SceneTimeDaoHelper;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@DecisionflowImportable
@Getter
@Setter
@Builder
public class RuleNotifyInfo {

    @DecisionflowImportable
    private String ruleId;

    @DecisionflowImportable
    private String subRuleId;

    // in / out
    @DecisionflowImportable
    private String state;

    @DecisionflowImportable
    private JsonObject extra;

    public void assignStateIfEmpty(String ruleId, String subRuleId) {
        if (TextUtils.isEmpty(this.ruleId)) {
            this.ruleId = ruleId;
        }
        if (TextUtils.isEmpty(this.subRuleId)) {
            this.subRuleId = subRuleId;
        }
        // Runs after the ids are filled so getSceneId uses them, e.g. ruleId r1 and subRuleId s2
        // look up r1#s2 and yield in if it triggered.
        if (TextUtils.isEmpty(state)) {
            state = SceneTimeDaoHelper.hasRuleTriggered(getSceneId()) ?
                "in" : "out";
        }
    }

    public String getSceneId() {
        // Uses string concatenation, so a null part appears as the text null.
        return ruleId + '#' + subRuleId;
    }
}
