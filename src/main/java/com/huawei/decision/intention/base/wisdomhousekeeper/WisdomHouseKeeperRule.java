/*
 * Picks out the candidates whose intent ID is the vision hotwords, back or back-only intent,
 * keeping their input order. A null or empty input list yields an empty list rather than null.
 */
package com.huawei.decision.intention.base.wisdomhousekeeper;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 智慧管家规则
 */
public class WisdomHouseKeeperRule {
    private WisdomHouseKeeperRule() {
    }

    /**
     * Builds a fresh three-entry set on every call through an anonymous HashSet subclass with an
     * instance initializer, so each candidate checked in isHousekeeperCandidate allocates its own
     * set.
     */
    private static Set<String> getHousekeeperIntentIds() {
        return new HashSet<String>(3) {{
                add(Intention.VISION_HOTWORDS.getIntentId());
                add(Intention.BACK.getIntentId());
                add(Intention.BACK_ONLY.getIntentId());
            }};
    }

    /**
     * 过滤管家候选意图, 命中规则: <br>
     * 1、视觉热词; <br>
     * 2、视觉返回; <br>
     * 3、视觉仅返回; <br>
     *
     * @param candidates 候选列表
     * @return 管家候选意图列表
     */
    public static List<Candidate> filterHousekeeperCandidates(List<Candidate> candidates) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        return candidates.stream()
                .filter(candidate -> isHousekeeperCandidate(candidate))
                .collect(Collectors.toList());
    }

    private static boolean isHousekeeperCandidate(Candidate candidate) {
        return getHousekeeperIntentIds().contains(candidate.getIntentId());
    }
}
