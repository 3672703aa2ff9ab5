/*
 * On a HiCar device only, removes the common car-control candidates when a set-window-open or
 * set-window-close candidate is also present, so the window-setting intent is kept. The device is
 * identified by comparing the vtId read from the variables with the HiCar status. The candidate
 * list is changed in place and returned.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * HiCar设备上的车窗设置与通用车控意图仲裁
 */
public class SupportCarControlDecisionRule implements SelectOperation<Candidate> {

    private List<String> getCarWindowSetIntents() {
        return Arrays.asList(Intention.SET_CARWINDOW_OPEN.getIntentId(),
                Intention.SET_CARWINDOW_CLOSE.getIntentId());
    }

    private boolean isCarWindowSetIntent(Candidate candidate) {
        return getCarWindowSetIntents().contains(candidate.getIntentId());
    }

    private static boolean isCommonCarControlIntent(Candidate candidate) {
        return IntentDecisionUtils.getCommonCarControlIntents().contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }

        // A missing or different vtId makes the rule do nothing. The equals call is made on the
        // HiCar constant, so a null vtId simply fails the match.
        String vtId = VarsUtils.getDeviceVtId(vars);
        if (!DeviceStatus.STATUS_HICAR.getVtId().equals(vtId)) {
            return candidates;
        }

        List<Candidate> carWindowSetIntents = candidates.stream().filter(this::isCarWindowSetIntent)
                .collect(Collectors.toList());

        List<Candidate> commonCarControlIntents = candidates.stream().filter(SupportCarControlDecisionRule::isCommonCarControlIntent)
                .collect(Collectors.toList());

        // Both groups must be non-empty. Example: [SET_CARWINDOW_OPEN, common car-control X]
        // becomes [SET_CARWINDOW_OPEN]. Window-setting candidates alone, or common ones alone, are
        // left as they are.
        if (CollectionUtils.isNotEmpty(carWindowSetIntents) && CollectionUtils.isNotEmpty(commonCarControlIntents)) {
            candidates.removeAll(commonCarControlIntents);
        }

        return candidates;
    }
}
