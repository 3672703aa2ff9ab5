/*
 * Arbitrates between sunroof or window open/close intents and the common car-control intents when
 * both kinds are among the candidates. If any sunroof or window candidate names, in its
 * smarthome.vehiclename slot, a vehicle from the specified-vehicle set read from the variables,
 * the common car-control candidates are removed. Otherwise the sunroof and window candidates are
 * removed. The list is edited in place and returned.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 指定车辆(名字)的车控意图决策
 */
public class SpecifiedCarControlDecisionRule implements SelectOperation<Candidate> {

    /**
     * Builds a new list of the four sunroof and window intent ids on each call.
     */
    private List<String> getSunroofWindowIntents() {
        return Arrays.asList(Intention.OPEN_SUNROOF.getIntentId(),
                Intention.CLOSE_SUNROOF.getIntentId(),
                Intention.OPEN_CARWINDOW.getIntentId(),
                Intention.CLOSE_CARWINDOW.getIntentId());
    }

    private boolean isSunroofWindowIntent(Candidate candidate) {
        return getSunroofWindowIntents().contains(candidate.getIntentId());
    }

    private static boolean isCommonCarControlIntent(Candidate candidate) {
        return IntentDecisionUtils.getCommonCarControlIntents().contains(candidate.getIntentId());
    }

    /**
     * Compares the normalValue of the candidate's smarthome.vehiclename slot with the vehicle-name
     * set. That set comes from the request variables, not from the candidate.
     */
    private static boolean isSpecifiedVehicle(Map ctx, Candidate c) {
        return VarsUtils.getSpecifiedVehicleNameSet(ctx).contains(SlotUtils.getSlotPropertyBySlotName(c,
                "smarthome.vehiclename", "normalValue"));
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }

        List<Candidate> sunroofWindowIntents = candidates.stream().filter(this::isSunroofWindowIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(sunroofWindowIntents)) {
            return candidates;
        }

        // Both groups must be present. With only one kind of intent there is nothing to arbitrate,
        // and the list is returned unchanged.
        List<Candidate> commonCarControlIntents = candidates.stream().filter(SpecifiedCarControlDecisionRule::isCommonCarControlIntent)
                .collect(Collectors.toList());

        if (CollectionUtils.isEmpty(commonCarControlIntents)) {
            return candidates;
        }

        // One matching candidate is enough to keep the sunroof and window group. Example:
        // [OPEN_SUNROOF with a vehicle name in the set, common car-control X] leaves
        // [OPEN_SUNROOF]. If the name is not in the set, the result is [X].
        boolean specifiedVehicle = sunroofWindowIntents.stream().anyMatch(c -> isSpecifiedVehicle(vars, c));
        if (specifiedVehicle) {
            candidates.removeAll(commonCarControlIntents);
        } else {
            candidates.removeAll(sunroofWindowIntents);
        }

        return candidates;
    }
}
