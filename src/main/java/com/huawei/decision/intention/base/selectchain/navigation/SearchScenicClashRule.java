/*
 * Settles a clash between location candidates and scenic-search candidates, in the same way as the
 * cinema rule but with two ways to judge whether a map app is in front. It acts only on a
 * scenic-priority device and only when both kinds appear; otherwise it returns the input
 * unchanged. In access-center mode the map-at-foreground check on vars decides. Otherwise the
 * foreground package is looked up in the supported map package set. The losing kind is removed
 * from the passed list in place.
 */
package com.huawei.decision.intention.base.selectchain.navigation;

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
 * 搜索景区冲突的判决规则，优先前台app响应
 *
 */
public class SearchScenicClashRule implements SelectOperation<Candidate> {
    private static boolean isLocationIntent(Candidate candidate) {
        return Intention.SEARCH_LOCATION.getIntentId().equals(candidate.getIntentId())
                || Intention.HIT_LOCATION_ENTITY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isScenicSearchIntent(Candidate candidate) {
        return Intention.SEARCH_SCENIC.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        // Empty candidates or empty vars leave nothing to judge, so the list is returned as is.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        if (!VarsUtils.isScenicPriorityDevice(vars)) {
            return candidates;
        }
        // 获取hit_location_entity和search_location候选
        List<Candidate> locCands = candidates.stream().filter(candidate -> isLocationIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(locCands)) {
            return candidates;
        }
        List<Candidate> scenicCands = candidates.stream().filter(candidate -> isScenicSearchIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(scenicCands)) {
            return candidates;
        }
        // Both branches lead to the same outcomes: a map in front keeps location candidates and
        // drops scenic ones, and anything else drops the location candidates.
        if (VarsUtils.isAccessCenterMode(vars)) {
            if (VarsUtils.isMapAtForegroundApp(vars)) {
                candidates.removeAll(scenicCands);
            } else {
                candidates.removeAll(locCands);
            }
        } else {
            // 前台地图类app
            if (VarsUtils.getSupportedMapPackageNames(vars).contains(VarsUtils.getForgroundPackage(vars))) {
                candidates.removeAll(scenicCands);
            } else {
                candidates.removeAll(locCands);
            }
        }
        return candidates;
    }
}
