/*
 * Narrows a candidate list to the entries whose intent id equals one fixed intention: one method
 * covers HD media search and the other opening the karaoke playlist. Both keep the input order and
 * return an empty list for null or empty input.
 */
package com.huawei.decision.util;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 过滤意图白名单列表
 */
public final class SelectFilterIntentDecisionUtils {
    /**
     * hd快搜视频列表
     *
     * @param candidates 候选域集合
     * @return List<Candidate> hd快搜视频列表
     */
    public static List<Candidate> getHdSearchMediaIntents(final List<Candidate> candidates) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        // The constant's id is the receiver of equals, so a candidate with a null intent id simply
        // does not match.
        return candidates.stream().filter(candidate -> Intention.HD_SEARCH_MEDIA.getIntentId()
            .equals(candidate.getIntentId())).collect(Collectors.toList());
    }

    /**
     * KARAOKE系列active list
     *
     * @param candidates 候选域集合
     * @return List<Candidate> KARAOKE系列active list
     */
    public static List<Candidate> getOpenKaraokeIntents(final List<Candidate> candidates) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        return candidates.stream().filter(candidate -> Intention.OPEN_KARAOKE_PLAYLIST.getIntentId()
            .equals(candidate.getIntentId())).collect(Collectors.toList());
    }
}
