/*
 * Reorders intent candidates when music playback intents compete with system built-in app
 * operations. sortCandidates classifies each candidate with three constraints built from the
 * foreground package name and the music app list. It then copies the input list and uses
 * moveToFront to move one group to the front. System operations lead only when no music-subdomain
 * candidate exists, and music candidates lead only when a music app is in the foreground and
 * system operations are also present.
 */
package com.huawei.decision.intention.base.musicandpagecontrolconflict;

import com.huawei.common.util.Logger;
import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.AppNameUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 音乐页面冲突时排序规则
 *
 */
public class MusicControlSortRule {
    private static final String LOG_TAG = "MusicControlSortRule";

    /**
     * Removes every element equal to one in the group, then pops the group from its tail and
     * pushes each one onto the head, so the group keeps its relative order; for example,
     * [A,S1,B,S2] with group [S1,S2] becomes [S1,S2,A,B]. The group list is left empty.
     */
    private void moveToFront(LinkedList<Candidate> candidates, LinkedList<Candidate> severalNeedToFrontCandidates) {
        candidates.removeAll(severalNeedToFrontCandidates);
        while (!severalNeedToFrontCandidates.isEmpty()) {
            candidates.addFirst(severalNeedToFrontCandidates.pollLast());
        }
    }

    private static Object getForegroundPkgName(Map<String, Object> var) {
        return var.get("foregroundPkgName");
    }

    private static boolean isString(Object object) {
        return object instanceof String;
    }

    private static String asString(Object object) {
        return (String) object;
    }

    /**
     * True only when the foreground package is a known music app and the candidate itself is in
     * the music subdomain; the var argument is not read.
     */
    private static boolean isMusicAppCandidate(List<String> musicApps, String foregroundPkgName,
        Candidate candidate, Map<String, Object> var) {
        return musicApps.contains(foregroundPkgName)
            && IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isMusicCandidate(Candidate candidate, Map<String, Object> var) {
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(candidate.getSubDomainId());
    }

    // 排除点击按钮
    private static boolean isSystemAppOperation(Candidate candidate, Map<String, Object> var) {
        // A click-button intent is excluded even when its subdomain is a system built-in app
        // operation.
        if (Intention.CLICK_BUTTON.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.SYSTEM_BUILTIN_APP_OPERATION.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * 音乐页面操作冲突时排序候选意图
     *
     * @param candidates 候选意图
     * @param vars       环境变量
     * @return 重新排序后的候选意图
     */
    public List<Candidate> sortCandidates(List<Candidate> candidates, Map<String, Object> vars) {
        // Null or empty input yields an empty list rather than the input.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            Logger.w(LOG_TAG, "Candidates and vars should not be null");
            return Collections.emptyList();
        }
        if (!vars.containsKey("foregroundPkgName")) {
            Logger.w(LOG_TAG, "Vars should contain foregroundPkgName");
            return candidates;
        }
        // A null or non-String value falls back to an empty string.
        String foregroundPkgName = Optional.of(vars)
            .map(MusicControlSortRule::getForegroundPkgName)
            .filter(MusicControlSortRule::isString)
            .map(MusicControlSortRule::asString)
            .orElse("");
        List<String> musicApps = AppNameUtils.getMusicApps();
        Constraint<Candidate> musicAppConstraint = (candidate, var) -> {
            return isMusicAppCandidate(musicApps, foregroundPkgName, candidate, var);
        };
        Constraint<Candidate> musicConstraint = (candidate, var) -> {
            return isMusicCandidate(candidate, var);
        };
        Constraint<Candidate> systemAppConstraint = (candidate, var) -> {
            return isSystemAppOperation(candidate, var);
        };

        LinkedList<Candidate> musicCandidates = new LinkedList<>();
        LinkedList<Candidate> systemAppCandidates = new LinkedList<>();
        boolean musicCandidate = false;
        // The environment argument is passed as null because none of the three checks reads it.
        for (Candidate candidate : candidates) {
            if (musicAppConstraint.isSatisfied(candidate, null)) {
                musicCandidates.add(candidate);
            }
            if (systemAppConstraint.isSatisfied(candidate, null)) {
                systemAppCandidates.add(candidate);
            }
            if (musicConstraint.isSatisfied(candidate, null)) {
                musicCandidate = true;
            }
        }
        LinkedList<Candidate> ans = new LinkedList<>(candidates);
        // A music-app candidate is always also a music candidate, so at most one of these two
        // moves runs.
        if (!systemAppCandidates.isEmpty() && !musicCandidate) {
            moveToFront(ans, systemAppCandidates);
        }
        // Example: with a music app in the foreground and input [S, M], the system operation S
        // causes the music candidate M to be moved ahead, giving [M, S].
        if (!musicCandidates.isEmpty() && !systemAppCandidates.isEmpty()) {
            moveToFront(ans, musicCandidates);
        }
        return ans;
    }
}
