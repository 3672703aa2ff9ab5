/*
 * Entry point for speaker intent decisions. Empty candidates or vars are rejected with a FAILED
 * result. Otherwise the decision is delegated to the smart-cloud rule, and its result code is
 * passed through IntentDecisionUtils.resetResultCode before the result is returned.
 */
package com.huawei.decision.intention.speaker;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.speaker.smartcloud.SpeakerSmartCloudIntentDecisionRuleImpl;
import com.huawei.decision.util.IntentDecisionUtils;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class SpeakerIntentDecisionRuleImpl extends SpeakerIntentDecisionRule {
    @Override
    public ResultIntent decide(List<Candidate> inputCandidate, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(inputCandidate) || MapUtils.isEmpty(vars)) {
            // A fresh FAILED result is returned here; the smart-cloud rule is never consulted for
            // empty input.
            return new ResultIntent(ResultCode.FAILED);
        }
        ResultIntent resultIntent = new SpeakerSmartCloudIntentDecisionRuleImpl().decide(inputCandidate, vars);
        // This runs on every delegated result, so any result code set by the smart-cloud rule may
        // be adjusted here.
        IntentDecisionUtils.resetResultCode(resultIntent);
        return resultIntent;
    }
}
