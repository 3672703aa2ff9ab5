/*
 * Settles a clash between turn-on-screen-projection and turn-on-multi-screen candidates, and both
 * must be present. The rule then looks up the video app packages for the current device through
 * GetPackageNamesUtils, using the media-and-entertainment video sub-domain id. It checks whether
 * the foreground package is among those packages. A foreground video app keeps projection and
 * drops multi-screen; anything else drops projection. The passed list is edited in place and
 * returned.
 */
package com.huawei.decision.intention.base.selectchain.screen;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 投屏与多屏冲突的判决规则：前台为视频应用时投屏胜出，否则多屏胜出
 *
 */
public class ScreenRule implements SelectOperation<Candidate> {
    private static boolean isScreenProjectionIntent(Candidate candidate) {
        return Intention.TURN_ON_SCREEN_PROJECTION.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isMultiScreenIntent(Candidate candidate) {
        return Intention.TURN_ON_MULTI_SCREEN.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Returns false when the package set is null or empty, so an empty lookup result makes
     * multi-screen win.
     */
    private static Boolean isForegroundVideoApp(Map vars, Candidate candidate) {
        String foregroundPackage = VarsUtils.getForgroundPackage(vars);
        Set<String> videoPackages = GetPackageNamesUtils.getPackageNamesByDeviceType(
                IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId(), vars, "");
        return CollectionUtils.isNotEmpty(videoPackages) && videoPackages.contains(foregroundPackage);
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (MapUtils.isEmpty(vars) || CollectionUtils.isEmpty(candidates)) {
            return candidates;
        }
        // 候选中没有投屏， 不执行投屏动作
        List<Candidate> screenProjectionCand = candidates.stream().filter(candidate -> isScreenProjectionIntent(
                candidate)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(screenProjectionCand)) {
            return candidates;
        }
        // 候选中没有多屏， 不执行多屏动作
        List<Candidate> multiScreenCand = candidates.stream().filter(candidate -> isMultiScreenIntent(
                candidate)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(multiScreenCand)) {
            return candidates;
        }
        // 前台是否为视频应用
        boolean isVideo = Optional.ofNullable(screenProjectionCand.get(0))
            .map(candidate -> isForegroundVideoApp(vars, candidate))
            .orElse(false);
        if (isVideo) {
            // 投屏胜出
            candidates.removeAll(multiScreenCand);
        } else {
            // 多屏胜出
            candidates.removeAll(screenProjectionCand);
        }
        return candidates;
    }
}
