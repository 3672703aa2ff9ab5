/*
 * Applies only to the built-in car device formation. When both a check-my-flight intent and a
 * book-air-ticket intent are candidates, every booking candidate is removed so the flight query is
 * kept. The device type is checked first, then each group is collected with nulls skipped. If any
 * piece is missing, the list is returned untouched, and otherwise the caller's list is changed in
 * place.
 */
package com.huawei.decision.intention.base.selectchain;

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

public class CheckMyFlightRule implements SelectOperation<Candidate> {
    private static boolean isCheckMyFlightIntent(Candidate candidate) {
        return Intention.CHECK_MY_FLIGHT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isBookAirticketIntent(Candidate candidate) {
        return Intention.BOOK_AIRTICKET.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> varsConfig) {
        // 车机上同时命中查询我的机票与预订机票意图时，去掉预订机票意图
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsConfig)) {
            return candidates;
        }
        // The device type string is compared with the DeviceStatus formation. Calling equals on
        // the constant means a null device type simply fails the check.
        if (!DeviceStatus.STATUS_BUILTIN_CAR.getDeviceFormation().equals(VarsUtils.getDeviceType(varsConfig))) {
            return candidates;
        }

        // 是否相关意图命中
        List<Candidate> checkMyFlight = candidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isCheckMyFlightIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(checkMyFlight)) {
            return candidates;
        }
        List<Candidate> bookCandidates = candidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isBookAirticketIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(bookCandidates)) {
            return candidates;
        }
        // This rule never removes check-my-flight candidates; only the booking ones are taken out.
        candidates.removeAll(bookCandidates);
        return candidates;
    }
}
