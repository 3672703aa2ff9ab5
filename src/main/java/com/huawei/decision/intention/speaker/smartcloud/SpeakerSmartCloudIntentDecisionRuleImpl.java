/*
 * Speaker smart-cloud decision that hands non-empty input to the group rule's decideIntent.
 */
package com.huawei.decision.intention.speaker.smartcloud;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.speaker.SpeakerIntentDecisionRule;
import com.huawei.decision.intention.speaker.smartcloud.group.SpeakerSmartCloudGroupRuleImpl;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class SpeakerSmartCloudIntentDecisionRuleImpl extends SpeakerIntentDecisionRule {
    @Override
    public ResultIntent decide(List<Candidate> inputCandidate, Map<String, Object> vars) {
        // SUCCESS is the default code used only by the early return below.
        ResultIntent resultIntent = new ResultIntent(ResultCode.SUCCESS);
        if (CollectionUtils.isEmpty(inputCandidate) || MapUtils.isEmpty(vars)) {
            // Empty input still succeeds, with result candidates built from whatever was passed.
            // When called through SpeakerIntentDecisionRuleImpl, empty input has already been
            // rejected, so this branch is not reached that way.
            resultIntent.setCandidates(ResultIntent.buildResultCandidate(inputCandidate));
            return resultIntent;
        }
        return new SpeakerSmartCloudGroupRuleImpl().decideIntent(inputCandidate, vars);
    }
}
