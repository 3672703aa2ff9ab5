/*
 * Decides between social-message control candidates (close, next, reply, skip) and all other
 * candidates when both kinds are present. If the session says a WeChat message is being read
 * aloud, the other candidates are removed. Otherwise the control candidates are removed. The list
 * is changed in place, and every other case returns it unchanged.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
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
 * 社交消息控制意图和其它意图同时命中时，正在播报微信消息则选控制意图，否则选其它意图
 */
public class SocialMessageRule implements SelectOperation<Candidate> {

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> sessionInfo) {
        // An empty list or empty session info returns the argument as given.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(sessionInfo)) {
            return candidates;
        }
        // Null entries are filtered out of both groups, so they stay in the list whatever the
        // outcome.
        List<Candidate> controlCandidateList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(this::isSocialMessageControlIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(controlCandidateList)) {
            return candidates;
        }
        // Every non-null candidate that is not a control intent falls into the other group,
        // whatever its domain.
        List<Candidate> notControlCandidateList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(this::isNotSocialMessageControlIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(notControlCandidateList)) {
            return candidates;
        }
        // Example: [NEXT_SOCIAL_MESSAGE, X] becomes [NEXT_SOCIAL_MESSAGE] while a message is being
        // read, and [X] otherwise.
        if (VarsUtils.isSpeakingWechat(sessionInfo)) {
            candidates.removeAll(notControlCandidateList);
        } else {
            candidates.removeAll(controlCandidateList);
        }
        return candidates;
    }

    /**
     * The four control intent ids, rebuilt as a new list on each call.
     */
    private List<String> getSocialMessageIntentIds() {
        return Arrays.asList(
                Intention.CLOSE_SOCIAL_MESSAGE.getIntentId(),
                Intention.NEXT_SOCIAL_MESSAGE.getIntentId(),
                Intention.REPLY_SOCIAL_MESSAGE.getIntentId(),
                Intention.SKIP_SOCIAL_MESSAGE.getIntentId()
        );
    }

    private boolean isSocialMessageControlIntent(Candidate candidate) {
        return getSocialMessageIntentIds().contains(candidate.getIntentId());
    }

    /**
     * The exact complement of isSocialMessageControlIntent, so the two groups never overlap.
     */
    private boolean isNotSocialMessageControlIntent(Candidate candidate) {
        return !getSocialMessageIntentIds().contains(candidate.getIntentId());
    }
}
