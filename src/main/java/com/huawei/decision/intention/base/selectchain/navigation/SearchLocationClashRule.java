/*
 * Settles a clash between location candidates (search-location or hit-location-entity) and
 * cinema-search candidates. apply returns the input list unchanged unless vars mark a
 * scenic-priority device and both kinds are present. When both are present, it keeps one kind
 * based on whether the foreground package is in the navigation-and-cate map package set. The list
 * passed in is edited in place and that same instance is returned.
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
 * 搜索地点冲突的判决规则，优先前台app响应
 *
 */
public class SearchLocationClashRule implements SelectOperation<Candidate> {
    /**
     * Either of two intent ids counts as a location intent, so both kinds are gathered and removed
     * together.
     */
    private static boolean isLocationIntent(Candidate candidate) {
        return Intention.SEARCH_LOCATION.getIntentId().equals(candidate.getIntentId())
                || Intention.HIT_LOCATION_ENTITY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isCinemaSearchIntent(Candidate candidate) {
        return Intention.SEARCH_CINEMA.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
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
        List<Candidate> cinemaCands = candidates.stream().filter(candidate -> isCinemaSearchIntent(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(cinemaCands)) {
            return candidates;
        }
        // 前台地图类app
        if (VarsUtils.getNavigationAndCateMapPackageNames(vars).contains(VarsUtils.getForgroundPackage(vars))) {
            candidates.removeAll(cinemaCands);
        } else {
            candidates.removeAll(locCands);
        }
        return candidates;
    }
}
