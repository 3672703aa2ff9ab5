/*
 * Read-only, builder-built result of a rule notification: the intents to notify, the rules
 * currently entered and the notify info, exposed through plain getters.
 */
package com.huawei.atom.data.ruledata;

import com.huawei.atom.data.Intent;

import lombok.Builder;

import java.util.List;

@Builder
public class RuleNotifyServicePayload {

    private List<Intent> ruleNotifyIntent;
    private List<EnteringRule> rules;
    private RuleNotifyInfo ruleNotify;

    public RuleNotifyInfo getRuleNotify() {
        return ruleNotify;
    }

    public List<Intent> getRuleNotifyIntent() {
        return ruleNotifyIntent;
    }

    public List<EnteringRule> getRules() {
        return rules;
    }
}
