/*
 * Keeps the generic search-and-play candidate and drops listen-voice, play-music and play-video
 * candidates when both kinds are present. apply first runs the same empty-list, empty-context and
 * VarsUtils third-party checks as the sibling rules. It then looks for the three playing intents
 * first and for SEARCH_COMMON_PLAY second, leaving the list unchanged if either scan finds
 * nothing. The list passed in is edited in place and returned as the result.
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
 * 同时收到搜索通用播放意图与听书/音乐/视频播放意图，放行搜索通用播放意图
 *
 */
public class SearchPlayCommonRule implements SelectOperation<Candidate> {
    /**
     * Membership test on the candidate's intent id against the caller's list. It has no null guard
     * of its own, so the streams filter out nulls before calling it.
     */
    private static boolean isIntentInList(List<String> list, Candidate candidate) {
        return list.contains(candidate.getIntentId());
    }

    private static boolean isSearchCommonPlayIntent(Candidate candidate) {
        return Intention.SEARCH_COMMON_PLAY.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 同时收到搜索通用播放意图与听书/音乐/视频播放意图，移除听书/音乐/视频播放意图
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
        // These are the three ids the rule removes. It checks for them before the kept intent,
        // unlike the sibling rules, but the result is the same because both kinds must be present.
        List<String> intentIdList = Arrays.asList(Intention.LISTEN_VOICE.getIntentId(),
            Intention.PLAY_MUSIC.getIntentId(), Intention.PLAY_VIDEO.getIntentId());
        // 听书、音乐、视频播放意图不存在，不处理
        List<Candidate> targetIntentList = filteredCandidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isIntentInList(intentIdList, candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(targetIntentList)) {
            return filteredCandidates;
        }
        // 搜索通用意图不存在，不处理
        List<Candidate> searchCommonPlayIntent = filteredCandidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isSearchCommonPlayIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(searchCommonPlayIntent)) {
            return filteredCandidates;
        }
        // 移除听书、音乐、视频播放意图
        filteredCandidates.removeAll(targetIntentList);
        return filteredCandidates;
    }
}
