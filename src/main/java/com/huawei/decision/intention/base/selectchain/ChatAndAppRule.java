/*
 * Decides between open/close-app intents and chat-mode on/off intents when both are present. It
 * collects both groups, skipping null candidates. It acts only when at least one app candidate has
 * an appName slot whose isHotApp property equals "true". In that case chat mode from the vars
 * config decides the outcome. In chat mode the app candidates are removed, and otherwise the
 * chat-mode candidates are removed, both from the caller's list in place.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class ChatAndAppRule implements SelectOperation<Candidate> {
    private static boolean isOpenOrCloseAppIntent(Candidate candidate) {
        return Intention.OPEN_APP.getIntentId().equals(candidate.getIntentId())
            || Intention.CLOSE_APP.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isChatModeSwitchIntent(Candidate candidate) {
        return Intention.TURN_ON_CHAT_MODE.getIntentId().equals(candidate.getIntentId())
            || Intention.TURN_OFF_CHAT_MODE.getIntentId().equals(candidate.getIntentId());
    }

    // 是否是热点应用候选
    private static boolean isHotAppCandidate(Candidate candidate) {
        // 是否是热点应用
        String isHotApp = SlotUtils.getSlotPropertyBySlotName(candidate, "appName", "isHotApp");
        // Only the exact string "true" counts. Any other value, including null, means the
        // candidate is not hot.
        return "true".equals(isHotApp);
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> varsConfig) {
        // 应用开关意图与聊天模式开关意图同时命中且应用为热点应用时，按当前是否为chat模式保留其一
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsConfig)) {
            return candidates;
        }
        List<Candidate> appIntentCandidates = candidates.stream()
            .filter(Objects::nonNull).filter(candidate -> isOpenOrCloseAppIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(appIntentCandidates)) {
            return candidates;
        }
        List<Candidate> chatIntentCandidates = candidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isChatModeSwitchIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(chatIntentCandidates)) {
            return candidates;
        }
        // One hot-app candidate is enough to remove a whole group, including app candidates that
        // are not hot.
        if (appIntentCandidates.stream().anyMatch(candidate -> isHotAppCandidate(candidate))) {
            // 若当前为chat模式下，则抑制应用开关候选
            if (VarsUtils.isChatMode(varsConfig)) {
                candidates.removeAll(appIntentCandidates);
            } else { // 非chat模式下打开热点应用，则抑制chat的开关意图
                candidates.removeAll(chatIntentCandidates);
            }
        }
        return candidates;
    }
}
