/*
 * Keeps the generic search candidate and drops music, video and voice search candidates when both
 * kinds appear in the filtered list. apply checks these conditions in order: a non-empty list and
 * context, the VarsUtils third-party check for the phone device formation, the presence of a
 * SEARCH candidate, and the presence of any of the three specific search candidates. The first
 * failed check returns the list unchanged. Only when all checks pass is the list modified in place
 * and returned.
 */
package com.huawei.decision.intention.base.selectchain.thirdapprule;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 同时收到搜索意图与搜索音乐/视频/有声意图，放行搜索意图
 *
 */
public class SearchAndOtherSearchRule implements SelectOperation<Candidate> {
    private static boolean isSearchIntent(Candidate candidate) {
        return Intention.SEARCH.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Shared membership test on the candidate's intent id. The caller passes the id list, so one
     * helper serves any set of ids.
     */
    private static boolean isIntentInList(List<String> list, Candidate candidate) {
        return list.contains(candidate.getIntentId());
    }

    /**
     * 同时收到搜索意图与搜索音乐/视频/有声意图，移除搜索音乐/视频/有声意图
     *
     * @param filteredCandidates List<Candidate> 筛选后的候选
     * @param contextParams Map<String, Object> 上下文参数
     * @return List<Candidate> 处理后的候选列表
     */
    @Override
    public List<Candidate> apply(List<Candidate> filteredCandidates, Map<String, Object> contextParams) {
        if (CollectionUtils.isEmpty(filteredCandidates) || MapUtils.isEmpty(contextParams)) {
            return filteredCandidates;
        }
        // 筛选不存在第三方，不处理
        if (!VarsUtils.isExistThirdAppInfo(DeviceStatus.STATUS_PHONE.getDeviceFormation(), filteredCandidates,
            contextParams)) {
            return filteredCandidates;
        }
        // 不存在搜索意图，不处理
        List<Candidate> searchIntentList = filteredCandidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isSearchIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(searchIntentList)) {
            return filteredCandidates;
        }
        // Built only after a SEARCH candidate is found, so the three-id list is not allocated when
        // the rule would exit anyway.
        List<String> searchIntentIdList = Arrays.asList(Intention.SEARCH_MUSIC.getIntentId(),
            Intention.SEARCH_VIDEO.getIntentId(), Intention.SEARCH_VOICE.getIntentId());
        // 不存在搜索其它意图，不处理
        List<Candidate> searchOtherIntentList = filteredCandidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isIntentInList(searchIntentIdList, candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(searchOtherIntentList)) {
            return filteredCandidates;
        }
        // 移除其它搜索意图
        filteredCandidates.removeAll(searchOtherIntentList);
        return filteredCandidates;
    }
}
