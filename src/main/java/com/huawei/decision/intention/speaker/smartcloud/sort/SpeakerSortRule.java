/*
 * Narrows and orders the candidates of one group for the speaker flow: SelectChainRule picks
 * candidates, and SpeakerSubDomainIdSortRule then sorts only the picked ones.
 */
package com.huawei.decision.intention.speaker.smartcloud.sort;

import com.huawei.decision.intention.base.selectchain.SelectChainRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.speaker.smartcloud.subdomainidsort.SpeakerSubDomainIdSortRule;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * description 音响分组排序的类
 */
public class SpeakerSortRule {
    /**
     * 音响分组裁剪和排序
     *
     * @param groupCandidateList 分组后的候选列表
     * @param globalVars 全局变量
     * @return 裁剪和排序后的候选列表
     */
    public List<Candidate> sortCandidates(List<Candidate> groupCandidateList, Map<String, Object> globalVars) {
        // With no candidates or no global variables, the group is returned unchanged, neither
        // selected nor sorted.
        if (CollectionUtils.isEmpty(groupCandidateList) || MapUtils.isEmpty(globalVars)) {
            return groupCandidateList;
        }
        List<Candidate> selectedCandidates = new SelectChainRule().selectCandidates(groupCandidateList, globalVars);
        // When selection keeps nothing, an immutable empty list is returned, so callers can read
        // it but not modify it.
        if (CollectionUtils.isEmpty(selectedCandidates)) {
            return Collections.emptyList();
        }
        SpeakerSubDomainIdSortRule schedulerSubDomainIdSortRule = new SpeakerSubDomainIdSortRule();
        groupCandidateList =
            schedulerSubDomainIdSortRule.sortCandidates(selectedCandidates, globalVars, 1.0f);
        return groupCandidateList;
    }
}
