/*
 * Resolves a clash between an open-news intent and an epidemic-information query intent. When both
 * are candidates, every open-news candidate is removed so the epidemic query is decided. It
 * applies on any device but still returns early for an empty vars config. Null candidates are
 * skipped when collecting, and the caller's list is modified in place.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 描述：查询疫情信息和打开新闻决策
 */
public class EpidemicInfoRule implements SelectOperation<Candidate> {
    private static boolean isOpenNewsIntent(Candidate candidate) {
        return Intention.OPEN_NEWS.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isEpidemicInfoIntent(Candidate candidate) {
        return Intention.GET_EPIDEMIC_INFO.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> varsConfig) {
        // 同时命中打开新闻与查询疫情意图时，决策查询疫情，去掉打开新闻意图
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsConfig)) {
            return candidates;
        }
        // 查看当前是否有打开新闻意图候选
        List<Candidate> openNewsCandidates = candidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isOpenNewsIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(openNewsCandidates)) {
            return candidates;
        }
        // 查看当前是否有查询疫情意图候选
        List<Candidate> epidemicInfoCandidates = candidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isEpidemicInfoIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(epidemicInfoCandidates)) {
            return candidates;
        }

        // The epidemic candidates stay in their original positions; only the open-news ones are
        // taken out.
        candidates.removeAll(openNewsCandidates);
        return candidates;
    }
}
