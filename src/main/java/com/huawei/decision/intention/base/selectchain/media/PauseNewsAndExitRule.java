/*
 * On phones only, drops exit candidates when a pause-news candidate is also present and something
 * is playing. Every other case returns the list unchanged: a non-phone device, a missing intent or
 * nothing playing. Removal happens in place on the caller's list. Null entries are skipped when
 * collecting but stay in the list.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 手机上暂停新闻与退出并存时，正在播放则去掉退出，暂停新闻优先。
 */
public class PauseNewsAndExitRule implements SelectOperation<Candidate> {
    private static boolean isPauseNews(Candidate candidate) {
        return Intention.PAUSE_NEWS.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isExit(Candidate candidate) {
        return Intention.EXIT.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        // The device check comes before any scanning, so non-phone devices skip the list walk
        // entirely.
        if (!VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_PHONE)) {
            return candidates;
        }
        List<Candidate> pauseNews = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isPauseNews(candidate))
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(pauseNews)) {
            return candidates;
        }
        List<Candidate> exit = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isExit(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(exit)) {
            return candidates;
        }
        // Example: pause-news plus exit while audio plays leaves only pause-news. When nothing is
        // playing, both stay.
        if (VarsUtils.isPlaying(vars)) {
            candidates.removeAll(exit);
        }
        return candidates;
    }
}
