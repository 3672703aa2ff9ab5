/*
 * Drops back-intent candidates in favour of back-page candidates on devices that support back-page
 * navigation. Device support is checked first from the vars config. Then both intent groups are
 * collected, and if either group is empty the list is returned untouched. Otherwise every
 * back-intent candidate is removed from the caller's list in place, and that same list is
 * returned.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class BackPageRule implements SelectOperation<Candidate> {
    /**
     * A device qualifies in either of two cases. VarsUtils reports isVisibleThree and the device
     * is not the HD type, or the device type is one of the four formations listed below.
     */
    private boolean isBackPageApplicable(Map<String, Object> varsConfig) {
        if (VarsUtils.isVisibleThree(varsConfig) && !VarsUtils.isBelongTheDevice(varsConfig, DeviceStatus.STATUS_HD)) {
            return true;
        }
        List<String> supportBackPageFormations = Arrays.asList(
            DeviceStatus.STATUS_PHONE.getDeviceFormation(), DeviceStatus.STATUS_HOME_PANEL.getDeviceFormation(),
            DeviceStatus.STATUS_BUILTIN_CAR.getDeviceFormation(), DeviceStatus.STATUS_IDEA_HUB.getDeviceFormation());
        return supportBackPageFormations.contains(VarsUtils.getDeviceType(varsConfig));
    }

    private static boolean isBackIntent(Candidate candidate) {
        return Intention.BACK.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isBackPageIntent(Candidate candidate) {
        return Intention.BACK_PAGE.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> varsConfig) {
        // 支持返回页面的设备上同时命中返回与返回页面意图时，去掉返回意图
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsConfig)) {
            // Without candidates or a vars config there is nothing to decide, so the input is
            // returned as is.
            return candidates;
        }
        if (!isBackPageApplicable(varsConfig)) {
            return candidates;
        }

        List<Candidate> backIntentCandidates = candidates.stream()
            .filter(candidate -> isBackIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(backIntentCandidates)) {
            return candidates;
        }

        List<Candidate> backPageIntentCandidates = candidates.stream()
            .filter(candidate -> isBackPageIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(backPageIntentCandidates)) {
            return candidates;
        }
        // removeAll deletes every element equal to one in the back group. The caller's list must
        // therefore be mutable.
        candidates.removeAll(backIntentCandidates);
        return candidates;
    }
}
