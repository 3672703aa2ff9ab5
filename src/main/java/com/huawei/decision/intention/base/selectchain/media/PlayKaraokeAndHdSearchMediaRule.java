/*
 * Resolves a clash between sing-karaoke and HD_SEARCH_MEDIA candidates by keeping only one group.
 * The karaoke group is kept if the foreground package is in the karaoke package set for the
 * session, and the media-search group is kept otherwise. Both groups are collected, both are
 * removed from the list in place, and the chosen group is appended at its end. The kept entries
 * therefore move behind all unrelated candidates. If either group is missing, the list comes back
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
 * 规则实现:
 *   同时命中唱歌和高清搜索媒资时，如果前台为K歌类应用，选唱歌意图
 *   其余情况，选高清搜索媒资意图
 */
public class PlayKaraokeAndHdSearchMediaRule implements SelectOperation<Candidate> {
    /**
     * 列表选择算子
     *
     * @param candidateList 原始意图列表
     * @param sessionInfo sessionInfo对象
     * @return 意图列表
     */
    @Override
    public List<Candidate> apply(List<Candidate> candidateList, Map<String, Object> sessionInfo) {
        // With no candidates or no session info there is nothing to choose, so the argument is
        // returned as given.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(sessionInfo)) {
            return candidateList;
        }
        // Karaoke candidates are gathered first, and with none there is no clash to resolve.
        List<Candidate> karaokeCandidateList = candidateList.stream()
            .filter(candidate -> PlayKaraokeAndHdSearchMediaRule.isPlayKaraokeIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(karaokeCandidateList)) {
            return candidateList;
        }

        List<Candidate> hdSearchCandidateList = candidateList.stream()
            .filter(candidate -> PlayKaraokeAndHdSearchMediaRule.isHdSearchMediaIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(hdSearchCandidateList)) {
            return candidateList;
        }
        // Both groups go before one comes back, so for example [K, X, H] becomes [X] and then [X,
        // K] or [X, H].
        candidateList.removeAll(karaokeCandidateList);
        candidateList.removeAll(hdSearchCandidateList);
        // Looks up the karaoke app packages that apply to the session's device, keyed by the
        // karaoke subdomain id.
        Set<String> foregroundPackageList = GetPackageNamesUtils.getPackageNamesByDeviceType(
            IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE.getSubDomainId(), sessionInfo, "");
        // A karaoke app in the foreground means the request is taken as singing, and any other
        // foreground keeps the media search.
        if (foregroundPackageList.contains(VarsUtils.getForgroundPackage(sessionInfo))) {
            candidateList.addAll(karaokeCandidateList);
        } else {
            candidateList.addAll(hdSearchCandidateList);
        }
        return candidateList;
    }

    /**
     * The constant id is the receiver, so a null intent id on the candidate yields false.
     */
    private static boolean isPlayKaraokeIntent(Candidate candidates) {
        return Intention.PLAY_KARAOKE.getIntentId().equals(candidates.getIntentId());
    }

    private static boolean isHdSearchMediaIntent(Candidate candidates) {
        return Intention.HD_SEARCH_MEDIA.getIntentId().equals(candidates.getIntentId());
    }
}
