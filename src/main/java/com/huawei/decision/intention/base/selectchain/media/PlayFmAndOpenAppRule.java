/*
 * On vehicle devices, drops every play-radio candidate when an open-app candidate is also present,
 * so the open-app intent wins. The device counts as a vehicle if its session device id is in the
 * fixed vehicle id set from VarsUtils. The list is changed in place and returned, and any other
 * case returns it untouched.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 指定车机设备上同时命中播放电台和打开应用时，移除播放电台意图
 */
public class PlayFmAndOpenAppRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> sessionInfo) {
        // Empty candidates or session info leave nothing to decide, so the argument is returned as
        // given, which may be null.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(sessionInfo)) {
            return candidates;
        }
        // The rule applies only when the session's device id is one of the vehicle ids held by
        // VarsUtils.
        if (!VarsUtils.getToyotaCarVtIds().contains(VarsUtils.getDeviceVtId(sessionInfo))) {
            return candidates;
        }
        // Null entries are skipped before the id check, so isPlayFmIntent never gets a null
        // candidate.
        List<Candidate> playFmCandidateList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(PlayFmAndOpenAppRule::isPlayFmIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(playFmCandidateList)) {
            return candidates;
        }

        List<Candidate> openAppCandidateList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(PlayFmAndOpenAppRule::isOpenAppIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(openAppCandidateList)) {
            return candidates;
        }

        // removeAll matches by equals, so [PLAY_FM, OPEN_APP, X] becomes [OPEN_APP, X], and the
        // rest keep their order.
        candidates.removeAll(playFmCandidateList);
        return candidates;
    }

    /**
     * The constant's id is the receiver of equals, so a candidate with a null intent id gives
     * false.
     */
    private static boolean isPlayFmIntent(Candidate  candidate) {
        return Intention.PLAY_FM.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isOpenAppIntent(Candidate  candidate) {
        return Intention.OPEN_APP.getIntentId().equals(candidate.getIntentId());
    }
}
