/*
 * Runs the speaker custom-scene decision as a pipeline: select through the select chain, reorder
 * ties with the same-confidence grouping, then pick with the confidence group rule.
 */
package com.huawei.decision.intention.speaker.smartcloud.customscene;

import com.huawei.decision.intention.base.selectchain.SelectChainRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.speaker.smartcloud.confidencegroup.SpeakerConfidenceGroupRule;
import com.huawei.decision.intention.speaker.smartcloud.confidencegroup.SpeakerSameConfidenceGroupRule;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 音箱定制场景化决策规则
 */
public class SpeakerCustomSceneRule {
    /**
     * 音箱定制场景化决策规则主入口
     *
     * @param candidateList 意图 list
     * @param vars 所有带计算的变量
     * @return 符合条件意图列表
     */
    public List<Candidate> filterCustomScene(List<Candidate> candidateList, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(vars)) {
            return Collections.emptyList();
        }
        List<Candidate> filterResult = new SelectChainRule().selectCandidates(candidateList, vars);
        // An empty selection ends here with an empty list, so the later rules never get empty
        // input.
        if (CollectionUtils.isEmpty(filterResult)) {
            return Collections.emptyList();
        }
        filterResult =
                new SpeakerSameConfidenceGroupRule()
                        .groupBySameConfidence(filterResult, vars);
        // The confidence selection receives the grouped list, not the raw selection.
        return new SpeakerConfidenceGroupRule().selectByConfidence(filterResult, vars);
    }
}
