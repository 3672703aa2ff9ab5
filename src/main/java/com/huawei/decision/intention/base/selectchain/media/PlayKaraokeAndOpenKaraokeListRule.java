/*
 * Resolves a clash between sing-karaoke and open-karaoke-playlist candidates, the mirror of the
 * karaoke and media-search rule. If the foreground package is a karaoke app for this session, the
 * playlist group is kept, and the sing group is kept otherwise. Both groups are removed in place
 * and the kept one is appended at the end of the list. Without both groups the list is returned
 * unchanged.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 同时命中唱歌和打开点歌歌单时，如果前台为K歌类应用，选打开点歌歌单意图,
 * 其余情况，选唱歌意图
 */
public class PlayKaraokeAndOpenKaraokeListRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidateList, Map<String, Object> sessionInfo) {
        // An empty list or empty session info returns the argument unchanged, which may be null.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(sessionInfo)) {
            return candidateList;
        }
        // Finding no sing candidates ends the rule early, since the second stream would be wasted.
        List<Candidate> karaokeCandidateList = candidateList.stream()
            .filter(candidate -> PlayKaraokeAndOpenKaraokeListRule.isPlayKaraokeIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(karaokeCandidateList)) {
            return candidateList;
        }
        List<Candidate> openKaraokeList = candidateList.stream()
            .filter(candidate -> PlayKaraokeAndOpenKaraokeListRule.isOpenKaraokePlaylistIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(openKaraokeList)) {
            return candidateList;
        }
        // 删除两类候选意图，再根据前台应用选择保留哪一类
        candidateList.removeAll(karaokeCandidateList);
        // After both removals, [K, X, P] is [X], and the branch below makes it [X, P] or [X, K].
        candidateList.removeAll(openKaraokeList);
        // The karaoke package set is resolved for the session's device type using the karaoke
        // subdomain id.
        Set<String> foregroundPackageList = GetPackageNamesUtils.getPackageNamesByDeviceType(
                IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE.getSubDomainId(), sessionInfo, "");
        // Inside a karaoke app the playlist request is preferred, while outside one the plain sing
        // request is kept.
        if (foregroundPackageList.contains(VarsUtils.getForgroundPackage(sessionInfo))) {
            candidateList.addAll(openKaraokeList);
        } else {
            candidateList.addAll(karaokeCandidateList);
        }
        return candidateList;
    }

    /**
     * Equality runs on the constant's id, so a candidate whose intent id is null is not matched.
     */
    private static boolean isPlayKaraokeIntent(Candidate candidate) {
        return Intention.PLAY_KARAOKE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isOpenKaraokePlaylistIntent(Candidate candidate) {
        return Intention.OPEN_KARAOKE_PLAYLIST.getIntentId().equals(candidate.getIntentId());
    }
}
