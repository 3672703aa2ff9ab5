/*
 * On phones in an IP mode, removes the video-player playback-control candidates when a
 * video-player play candidate has its sort slot normalised to "喜欢". The checks run from cheapest
 * to costliest: device, IP mode, then the play group, the control group and finally the slot
 * value. Any failed check returns the list unchanged, and a match removes the control group in
 * place.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 手机处于IP模式时，若视频播放意图的排序槽位为“喜欢”，移除播放控制意图
 */
public class VideoPlayerFilterPlaybackControlRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> sessionInfo) {
        // Empty candidates or session info return the argument as given.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(sessionInfo)) {
            return candidates;
        }

        // Only phone sessions qualify.
        if (!VarsUtils.isBelongTheDevice(sessionInfo, DeviceStatus.STATUS_PHONE)) {
            return candidates;
        }

        // A null or empty IP mode means the phone is not in an IP mode, so the rule does not
        // apply.
        String ipmode = VarsUtils.getIpMode(sessionInfo);
        if (TextUtils.isEmpty(ipmode)) {
            return candidates;
        }

        // Which candidates count as video play or play control is decided by
        // PlayControlIntentUtils.
        List<Candidate> playIntent = candidates.stream()
                .filter(PlayControlIntentUtils::isVideoPlayerPlayIntent)
                .collect((Collectors.toList()));
        if (CollectionUtils.isEmpty(playIntent)) {
            return candidates;
        }

        // These are the candidates that may be removed, and with none the list is left alone.
        List<Candidate> notPlayIntent = candidates.stream()
                .filter(PlayControlIntentUtils::isVideoPlayerPlayControlIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(notPlayIntent)) {
            return candidates;
        }

        // One play candidate with a matching sort slot is enough to remove every control
        // candidate.
        boolean nearVideoLiked = playIntent.stream()
                .anyMatch(candidate -> VideoPlayerFilterPlaybackControlRule.isSortSlotMatching(candidate));
        if (!nearVideoLiked) {
            return candidates;
        }

        // For example, [play with sort "喜欢", pause] becomes [play].
        candidates.removeAll(notPlayIntent);
        return candidates;
    }

    /**
     * 判断排序槽位的归一化值是否为“喜欢”
     *
     * @param candidate 意图
     * @return 比较结果
     */
    private static boolean isSortSlotMatching(Candidate candidate) {
        // The literal is the receiver of equals, so a missing sort slot or normalValue gives
        // false.
        String className = SlotUtils.getSlotPropertyBySlotName(candidate, "sort", "normalValue");
        return "喜欢".equals(className);
    }
}
