/*
 * Chooses between random-play and play-music candidates when both are present, by removing one
 * group from the list in place. If the session reports media playing, play music is dropped, and
 * if not, random play is dropped. When either group is absent, the list is returned unchanged.
 */
package com.huawei.decision.intention.base.selectchain.media;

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
 * 同时命中随机播放和播放音乐时，根据是否正在播放媒体资源做出候选选择
 *    未在播放媒体资源：选播放音乐意图
 *    正在播放媒体资源：选随机播放意图
 *    未命中随机播放/播放音乐意图时，不做处理
 */
public class PlayMusicSortRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidateList, Map<String, Object> sessionInfo) {
        // Empty candidates or session info return the argument as is.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(sessionInfo)) {
            return candidateList;
        }
        // Random-play candidates are found first, and the rule stops here if there are none.
        List<Candidate> randomPlayList = candidateList.stream()
            .filter(PlayMusicSortRule::isRandomPlayIntent)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(randomPlayList)) {
            return candidateList;
        }
        List<Candidate> playMusicList = candidateList.stream()
            .filter(PlayMusicSortRule::isPlayMusicIntent)
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(playMusicList)) {
            return candidateList;
        }
        // Playing media keeps random play, so [RANDOM_PLAY, PLAY_MUSIC] becomes [RANDOM_PLAY], and
        // when idle it becomes [PLAY_MUSIC].
        if (VarsUtils.isPlaying(sessionInfo)) {
            candidateList.removeAll(playMusicList);
        } else {
            candidateList.removeAll(randomPlayList);
        }
        return candidateList;
    }
    
    /**
     * Compares with the constant's id as receiver, so a null intent id gives false.
     */
    private static boolean isRandomPlayIntent(Candidate candidate) {
        return Intention.RANDOM_PLAY.getIntentId().equals(candidate.getIntentId());
    }
    
    private static boolean isPlayMusicIntent(Candidate candidate) {
        return Intention.PLAY_MUSIC.getIntentId().equals(candidate.getIntentId());
    }
}
