/*
 * One subscribable rule for registration: an id, its sub-rule ids and a register type, validated
 * by RegisterRulesPayload through verify.
 */
package com.huawei.atom.data.ruledata;

import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@DecisionflowImportable
@Getter
@Setter
@Builder
public class Rule {
    // 新增一组可订阅的条件
    @DecisionflowImportable
    private String ruleId;

    @DecisionflowImportable
    private List<String> subRuleIds;

    @DecisionflowImportable
    private String registerType;

    /**
     * Every field is required; checks run in field order, so the first blank field decides which
     * message is reported.
     */
    void verify() {
        ConfigVerifyUtils.checkString(ruleId, "Rules.ruleId is empty");
        ConfigVerifyUtils.checkCollection(subRuleIds, "Rules.subRuleIds is empty");
        ConfigVerifyUtils.checkString(registerType, "Rules.registerType is empty");
    }
}
