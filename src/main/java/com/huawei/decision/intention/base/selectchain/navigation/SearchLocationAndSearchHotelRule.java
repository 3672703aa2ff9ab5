/*
 * Drops search-hotel candidates in favour of search-location or hit-location-entity candidates on
 * built-in car devices when a map app is in front. The device type from the context must equal the
 * built-in car formation, and both groups must be present. How the map check is made depends on
 * access center mode. Removal is in place on the given list.
 */
package com.huawei.decision.intention.base.selectchain.navigation;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class SearchLocationAndSearchHotelRule implements SelectOperation<Candidate> {
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contexts) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(contexts)) {
            return candidates;
        }

        // The constant is the receiver of equals, so a null device type from the context simply
        // fails the check and the list is returned unchanged.
        if (!DeviceStatus.STATUS_BUILTIN_CAR.getDeviceFormation().equals(VarsUtils.getDeviceType(contexts))) {
            return candidates;
        }

        List<Candidate> searchCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(SearchLocationAndSearchHotelRule::isSearchLocationOrHitEntity)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(searchCandidates)) {
            return candidates;
        }

        List<Candidate> hotelCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(SearchLocationAndSearchHotelRule::isSearchHotelIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(hotelCandidates)) {
            return candidates;
        }

        // In access center mode, VarsUtils.isMapAtForegroundApp decides. Otherwise the foreground
        // package must be among the supported map package names. Location candidates are never
        // removed here, so with no map in front both groups remain.
        if (VarsUtils.isAccessCenterMode(contexts)) {
            if (VarsUtils.isMapAtForegroundApp(contexts)) {
                candidates.removeAll(hotelCandidates);
            }
        } else if (VarsUtils.getSupportedMapPackageNames(contexts).contains(VarsUtils.getForgroundPackage(contexts))) {
            candidates.removeAll(hotelCandidates);
        }

        return candidates;
    }

    private static boolean isSearchLocationOrHitEntity(Candidate candidate) {
        return Intention.SEARCH_LOCATION.getIntentId().equals(candidate.getIntentId())
                || Intention.HIT_LOCATION_ENTITY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isSearchHotelIntent(Candidate candidate) {
        return Intention.SEARCH_HOTEL.getIntentId().equals(candidate.getIntentId());
    }
}
