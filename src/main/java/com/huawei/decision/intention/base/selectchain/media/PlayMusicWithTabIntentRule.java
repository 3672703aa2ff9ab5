/*
 * On mobile TV devices, when a play-music or search-music candidate appears together with any of
 * three open-tab candidates, removes all the open-tab candidates in place. The tab group is
 * checked first, then the music group, and the list is returned unchanged unless both are present
 * and the device matches.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * MOBILE_TV设备上，播放/搜索音乐和打开TAB意图一起命中时，移除打开TAB意图
 */
public class PlayMusicWithTabIntentRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidateList, Map<String, Object> sessionInfo) {
        // An empty list or session info returns the argument unchanged.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(sessionInfo)) {
            return candidateList;
        }
        
        // The rule is limited to mobile TV sessions, and other devices skip it.
        if (!VarsUtils.isBelongTheDevice(sessionInfo, DeviceStatus.STATUS_MOBILE_TV)) {
            return candidateList;
        }
        // The tab intents that yield to music are the video, music and launcher tabs, and a new
        // list is built on each call.
        List<String> tabIntentList = Arrays.asList(Intention.OPEN_TAB_VIDEO.getIntentId(),
                Intention.OPEN_TAB_MUSIC.getIntentId(), Intention.OPEN_TAB_LUNCHER.getIntentId());
        // Collected first because they are the ones to remove, and with none there is nothing to
        // do.
        List<Candidate> tabCandidateList = candidateList.stream()
                .filter(candidate -> PlayMusicWithTabIntentRule.isIntentInList(tabIntentList, candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(tabCandidateList)) {
            return candidateList;
        }
        List<Candidate> playOrSearchMusicList = candidateList.stream()
                .filter(candidate -> PlayMusicWithTabIntentRule.isPlayOrSearchMusicIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(playOrSearchMusicList)) {
            return candidateList;
        }
        // For example, [OPEN_TAB_MUSIC, SEARCH_MUSIC] becomes [SEARCH_MUSIC].
        candidateList.removeAll(tabCandidateList);
        return candidateList;
    }
    
    private static boolean isIntentInList(List<String> tabIntentList, Candidate candidates) {
        return tabIntentList.contains(candidates.getIntentId());
    }
    
    /**
     * Either music intent counts, so search music beats a tab just as play music does.
     */
    private static boolean isPlayOrSearchMusicIntent(Candidate candidates) {
        return Intention.PLAY_MUSIC.getIntentId().equals(candidates.getIntentId())
                || Intention.SEARCH_MUSIC.getIntentId().equals(candidates.getIntentId());
    }
}
