/*
 * Decides a bare close request between the generic CLOSE intent and the CLOSE_MUSIC intent when
 * both are candidates. Close-music is kept only if three things hold: the foreground package is
 * one of the device's music packages, music is playing, and the foreground package is also the
 * player package. In every other case the close-music candidates are removed instead. The music
 * packages come from GetPackageNamesUtils for the music sub-domain.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class CloseAndCloseMusicRule implements SelectOperation<Candidate> {
    private static boolean isCloseIntent(Candidate candidate) {
        return Intention.CLOSE.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isCloseMusicIntent(Candidate candidate) {
        return Intention.CLOSE_MUSIC.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> varsConfig) {
        // 模糊指代：当屏显当前处于播放页面且正在播放音乐，说退出，应决策关闭音乐意图，否则应决策退出意图
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsConfig)) {
            return candidates;
        }

        List<Candidate> closeCandidates = candidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isCloseIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(closeCandidates)) {
            return candidates;
        }
        List<Candidate> closeMusicCandidates = candidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isCloseMusicIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(closeMusicCandidates)) {
            return candidates;
        }

        // The empty third argument is passed as given, and the null check below covers a null
        // result.
        Set<String> musicApps = GetPackageNamesUtils.getPackageNamesByDeviceType(
            IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId(), varsConfig, "");
        // All three conditions must hold. For example, a music app in the foreground while a
        // different app is playing falls to the else branch, which keeps the generic close intent.
        if (musicApps != null && musicApps.contains(VarsUtils.getForgroundPackage(varsConfig)) // 当前是在音乐播放页面
            && VarsUtils.isPlaying(varsConfig) // 正在播放音乐
            && VarsUtils.getForgroundPackage(varsConfig).equals(VarsUtils.getPlayerAppPackage(varsConfig))) {
            candidates.removeAll(closeCandidates);
        } else {
            candidates.removeAll(closeMusicCandidates);
        }
        return candidates;
    }
}
