/*
 * On speaker devices, when play-music and random-play candidates are both present, removes every
 * random-play candidate in place so play music wins. Other devices, and lists without both
 * intents, are returned unchanged. Unlike the playing-state rule for the same pair, this choice
 * does not look at whether media is playing.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 音箱场景下
 *   同时命中随机播放和播放音乐的场景时，移除随机播放，选择PLAY_MUSIC意图
 *   未命中随机播放/播放音乐意图时，不做处理
 */
public class PlayMusicWithRandomPlayRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidateList, Map<String, Object> sessionInfo) {
        // Nothing to filter with an empty list or session info, so the argument is returned as
        // given.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(sessionInfo)) {
            return candidateList;
        }
        // Only speaker sessions are handled, and any other device type leaves the list alone.
        if (!VarsUtils.isBelongTheDevice(sessionInfo, DeviceStatus.STATUS_SPEAKER)) {
            return candidateList;
        }
        // Play-music candidates must exist, or dropping random play would leave the request with
        // no music intent.
        List<Candidate> playMusicList = candidateList.stream()
            .filter(candidate -> PlayMusicWithRandomPlayRule.isPlayMusicIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(playMusicList)) {
            return candidateList;
        }
        List<Candidate> randomPlayList = candidateList.stream()
            .filter(candidate -> PlayMusicWithRandomPlayRule.isRandomPlayIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(randomPlayList)) {
            return candidateList;
        }
        // removeAll uses equals, so [PLAY_MUSIC, RANDOM_PLAY, X] becomes [PLAY_MUSIC, X].
        candidateList.removeAll(randomPlayList);
        return candidateList;
    }
    
    /**
     * The constant's id is the receiver of equals, so a null intent id is simply not a match.
     */
    private static boolean isPlayMusicIntent(Candidate candidates) {
        return Intention.PLAY_MUSIC.getIntentId().equals(candidates.getIntentId());
    }
    
    private static boolean isRandomPlayIntent(Candidate candidates) {
        return Intention.RANDOM_PLAY.getIntentId().equals(candidates.getIntentId());
    }
}
