/*
 * Settles a clash between a turn-on-chat-mode intent and a visual intent, as classified by
 * VisualIntentDecisionUtils. If either group is empty, the list is returned unchanged. Otherwise
 * kids mode, read from the vars config, decides which group is removed from the caller's list.
 * Turn-off-chat-mode candidates are not considered.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;
import com.huawei.decision.util.VisualIntentDecisionUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class ChatRule implements SelectOperation<Candidate> {
    private static boolean isTurnOnChatModeIntent(Candidate candidate) {
        return Intention.TURN_ON_CHAT_MODE.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> varsConfig) {
        // 开启聊天模式意图与视觉意图同时命中时，儿童模式下保留视觉意图，否则保留聊天意图
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsConfig)) {
            return candidates;
        }

        // Precondition: the list holds no null elements, because the predicate calls getIntentId
        // directly.
        List<Candidate> chatIntentCandidates = candidates.stream()
            .filter(candidate -> isTurnOnChatModeIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(chatIntentCandidates)) {
            return candidates;
        }
        List<Candidate> visualIntentCandidates = candidates.stream()
            .filter(candidate -> VisualIntentDecisionUtils.isVisualIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(visualIntentCandidates)) {
            return candidates;
        }
        // In kids mode the chat candidates are removed and the visual ones kept. In every other
        // mode all visual candidates are removed.
        if (VarsUtils.isKidsMode(varsConfig)) {
            candidates.removeAll(chatIntentCandidates);
        } else {
            candidates.removeAll(visualIntentCandidates);
        }
        return candidates;
    }
}
