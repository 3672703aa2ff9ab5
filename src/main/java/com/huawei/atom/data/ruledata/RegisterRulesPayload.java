/*
 * Payload that registers a list of rules with optional notify parameters, checked through
 * verifyConfig before use.
 */
package com.huawei.atom.data.ruledata;

import com.huawei.atom.data.jsondata.NotifyParams;
import com.huawei.common.data.Payload;
import com.huawei.common.util.Logger;
import com.huawei.common.util.SensitiveUtil;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@DecisionflowImportable
@Getter
@Setter
@Builder
public class RegisterRulesPayload implements Payload {
    @DecisionflowImportable
    private List<Rule> rules;

    @DecisionflowImportable
    private NotifyParams notifyParams;

    /**
     * Returns false rather than throwing; any IntelligenceRuntimeException raised by a check is
     * logged as a warning and swallowed.
     */
    @Override
    public boolean verifyConfig() {
        try {
            // Fails here on an empty list, so the loop below only sees a non-empty rules list.
            ConfigVerifyUtils.checkCollection(rules, "Payload.rules is empty");
            for (Rule rule : rules) {
                // The first failing rule stops validation, so later rules are not checked.
                rule.verify();
            }
            // notifyParams is optional: null passes, otherwise it must verify too.
            if (notifyParams != null) {
                notifyParams.verify();
            }
        }  catch (IntelligenceRuntimeException e) {
            Logger.warn("RegisterRulesPayload", SensitiveUtil.getMessage(e));
            return false;
        }
        return true;
    }
}
