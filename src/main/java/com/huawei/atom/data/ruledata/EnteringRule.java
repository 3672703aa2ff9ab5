/*
 * Read-only, builder-built record of an entered rule: rule, sub-rule and type identifiers, the
 * enter time and extra JSON, exposed through hand-written getters with no setters.
 */
package com.huawei.atom.data.ruledata;

import com.google.gson.JsonObject;

import lombok.Builder;

@Builder
public class EnteringRule {
    private String ruleId;
    private String ruleName;
    private String subRuleId;
    private String ruleType;
    private long enterTime;
    private JsonObject extra;

    public long getEnterTime() {
        return enterTime;
    }

    public JsonObject getExtra() {
        return extra;
    }

    public String getRuleId() {
        return ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getRuleType() {
        return ruleType;
    }

    public String getSubRuleId() {
        return subRuleId;
    }
}
