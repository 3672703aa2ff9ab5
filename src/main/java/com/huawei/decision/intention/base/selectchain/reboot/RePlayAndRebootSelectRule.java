/*
 * Resolves a clash between reboot and replay-music candidates, and both must be present or the
 * list comes back unchanged. If vars give no player app package (empty per TextUtils.isEmpty),
 * replay-music candidates are removed and reboot wins. If a player package is present, reboot
 * candidates are removed instead. The passed list is changed in place and returned.
 */
package com.huawei.decision.intention.base.selectchain.reboot;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 重新播放与重新启动冲突的判决规则
 *
 */
public class RePlayAndRebootSelectRule implements SelectOperation<Candidate> {
    private static boolean isRebootIntent(Candidate candidate) {
        return Intention.REBOOT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isReplayMusicIntent(Candidate candidate) {
        return Intention.REPLAY_MUSIC.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        // 获取重新启动候选
        List<Candidate> rebootCands = candidates.stream().filter(candidate -> isRebootIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(rebootCands)) {
            return candidates;
        }
        List<Candidate> replayCands = candidates.stream().filter(candidate -> isReplayMusicIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(replayCands)) {
            return candidates;
        }
        // 没有播放应用时
        if (TextUtils.isEmpty(VarsUtils.getPlayerAppPackage(vars))) {
            candidates.removeAll(replayCands);
        } else { // 有播放应用时
            candidates.removeAll(rebootCands);
        }
        return candidates;
    }
}
