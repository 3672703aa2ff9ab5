/*
 * Removes every open-bottom-tab candidate when a message-board or live-broadcast candidate is also
 * present, unless the variables mark the device as overseas. It collects the tab candidates first
 * and returns early if there are none. It then checks for the competing intents, and only then
 * edits the caller's list in place.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 打开底部tab意图与留言板或直播意图同时命中时，移除打开底部tab意图（海外设备除外）
 */
public class TabWithOtherIntentRule implements SelectOperation<Candidate> {

    private static boolean isOpenTabLauncher(Candidate candidate) {
        return Intention.OPEN_TAB_LUNCHER.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isMessageOrLiveBroadcast(Candidate candidate) {
        return Intention.CHECK_MESSAGEBOARD.getIntentId().equals(candidate.getIntentId())
                || Intention.OPEN_LIVE_BROADCAST.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }

        // Overseas devices keep the tab intent even when competing intents are present.
        if (VarsUtils.isBelongOverseasDev(vars)) {
            return candidates;
        }

        List<Candidate> openTabs = candidates.stream().filter(TabWithOtherIntentRule::isOpenTabLauncher)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(openTabs)) {
            return candidates;
        }

        List<Candidate> messageOrLiveBroadcastCandidate = candidates.stream().filter(TabWithOtherIntentRule::isMessageOrLiveBroadcast)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(messageOrLiveBroadcastCandidate)) {
            return candidates;
        }

        // Only the tab candidates are removed, and the message-board or live-broadcast candidates
        // stay. Example: [OPEN_TAB_LUNCHER, CHECK_MESSAGEBOARD] becomes [CHECK_MESSAGEBOARD].
        candidates.removeAll(openTabs);

        return candidates;
    }
}
