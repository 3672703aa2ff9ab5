/*
 * Resolves a clash among three kinds of candidate: search-media, open-karaoke-playlist and
 * open-my-center. It keeps just the kind that fits the foreground app. apply acts only when all
 * three kinds are present; otherwise it returns the list unchanged. It first removes every
 * candidate of the three intents from the caller's list in place. It then appends back the
 * karaoke-playlist candidates when the foreground package is a karaoke app for the device, the
 * search-media candidates when the foreground is the big-screen music package, and the my-center
 * candidates when it is neither.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.SelectFilterIntentDecisionUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 搜媒体、打开K歌点歌单与打开我的中心并存时，按前台应用只保留其中相应的候选。
 */
public class HdSearchMediaAndKaraokeAndMyCenter implements SelectOperation<Candidate> {
    private static boolean isOpenTabMyCenter(Candidate candidate) {
        return Intention.OPEN_TAB_MY_CENTER.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * True for any of the three intents handled here, so one removeAll can strip them all before
     * the chosen kind is re-added.
     */
    private static boolean isHdSearchKaraokeOrMyCenter(Candidate candidate) {
        return Intention.HD_SEARCH_MEDIA.getIntentId().equals(candidate.getIntentId()) || Intention.OPEN_KARAOKE_PLAYLIST.getIntentId().equals(candidate.getIntentId())
                || Intention.OPEN_TAB_MY_CENTER.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        List<Candidate> hdSearchMediaIntents = SelectFilterIntentDecisionUtils.getHdSearchMediaIntents(candidates);
        if (CollectionUtils.isEmpty(hdSearchMediaIntents)) {
            return candidates;
        }
        List<Candidate> openKaraokeIntents = SelectFilterIntentDecisionUtils.getOpenKaraokeIntents(candidates);
        if (CollectionUtils.isEmpty(openKaraokeIntents)) {
            return candidates;
        }
        // Each guard above and here returns the list untouched when a kind is missing, so the rule
        // only fires when all three coexist.
        List<Candidate> myCenterCandidates = candidates.stream()
                .filter(candidate -> isOpenTabMyCenter(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(myCenterCandidates)) {
            return candidates;
        }

        // 去掉搜媒体、我的中心、打开ktv列表
        candidates.removeAll(candidates.stream()
                .filter(candidate -> isHdSearchKaraokeOrMyCenter(candidate))
                .collect(Collectors.toList()));

        // 前台是ktv应用
        IntentionDomain ktvDomain = IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE;
        // The karaoke package list is looked up for the device with an empty default. Re-added
        // candidates go to the end of the list. The third branch negates both earlier tests, so
        // my-center is restored only when neither of the other kinds was.
        if (GetPackageNamesUtils.getPackageNamesByDeviceType(ktvDomain.getSubDomainId(), vars, "")
                .contains(VarsUtils.getForgroundPackage(vars))) {
            candidates.addAll(openKaraokeIntents);
        }
        // 前台是大屏音乐应用
        if ("com.huawei.music.bigscreen".equals(VarsUtils.getForgroundPackage(vars))) {
            candidates.addAll(hdSearchMediaIntents);
        }
        // 前台既不是大屏音乐也不是ktv应用
        if (!GetPackageNamesUtils.getPackageNamesByDeviceType(ktvDomain.getSubDomainId(), vars, "")
                .contains(VarsUtils.getForgroundPackage(vars)) &&
                !"com.huawei.music.bigscreen".equals(VarsUtils.getForgroundPackage(vars))) {
            candidates.addAll(myCenterCandidates);
        }
        return candidates;
    }
}
