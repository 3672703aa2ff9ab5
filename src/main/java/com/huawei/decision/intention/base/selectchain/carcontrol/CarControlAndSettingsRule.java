/*
 * On car devices, removes one of two clashing luminance groups: car-control luminance (set,
 * increase, decrease) or general luminance (set, turn up, turn down). The device vtId from vars
 * must belong to one of three car device statuses, and both groups must be present. The rule then
 * looks up the carcontrol.pronoun slot among the car-control candidates, and the result decides
 * which group is removed from the same list that is returned.
 */
package com.huawei.decision.intention.base.selectchain.carcontrol;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.TextUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 车机设备上车控亮度意图与设置亮度意图互斥
 */
public class CarControlAndSettingsRule implements SelectOperation<Candidate> {
    /**
     * The lookup result for this slot on the car-control luminance candidates decides which group
     * survives.
     */
    private static final String PRONOUN_SLOT_NAME = "carcontrol.pronoun";

    private List<String> getCarControlLuminanceIntentIds() {
        return Arrays.asList(Intention.CARCONTROL_SET_LUMINANCE.getIntentId(),
                Intention.CARCONTROL_INC_LUMINANCE.getIntentId(),
                Intention.CARCONTROL_DEC_LUMINANCE.getIntentId());
    }

    private List<String> getLuminanceIntentIds() {
        return Arrays.asList(Intention.SET_LUMINANCE.getIntentId(),
                Intention.TURN_UP_LUMINANCE.getIntentId(),
                Intention.TURN_DOWN_LUMINANCE.getIntentId());
    }

    /**
     * These are the device vtIds on which the rule runs. Any other vtId, including a missing one,
     * returns the list untouched.
     */
    private List<String> getCarDeviceVtIds() {
        return Arrays.asList(DeviceStatus.STATUS_X2_CAR.getVtId(),
                DeviceStatus.STATUS_F2_CAR.getVtId(), DeviceStatus.STATUS_X4_CAR.getVtId());
    }

    private boolean isCarControlLuminanceIntent(Candidate candidate) {
        return getCarControlLuminanceIntentIds().contains(candidate.getIntentId());
    }

    private boolean isLuminanceIntent(Candidate candidate) {
        return getLuminanceIntentIds().contains(candidate.getIntentId());
    }
    /**
     * The early returns leave the list unchanged: an empty list or vars, a non-car device, or a
     * missing group.
     */
    @Override
    public List<Candidate> apply(List<Candidate> pathOfAllCandidate, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(pathOfAllCandidate) || MapUtils.isEmpty(vars)) {
            return pathOfAllCandidate;
        }
        if (!getCarDeviceVtIds().contains(VarsUtils.getDeviceVtId(vars))) {
            return pathOfAllCandidate;
        }
        // 车控亮度意图候选列表
        final List<Candidate> carControlLuminanceCandidateList = pathOfAllCandidate.stream()
                .filter(Objects::nonNull)
                .filter(this::isCarControlLuminanceIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(carControlLuminanceCandidateList)) {
            return pathOfAllCandidate;
        }
        // 亮度意图候选列表
        final List<Candidate> luminanceCandidateList = pathOfAllCandidate.stream()
                .filter(Objects::nonNull)
                .filter(this::isLuminanceIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(luminanceCandidateList)) {
            return pathOfAllCandidate;
        }
        // 依据人称代词获取不同的互斥规则，隐藏人称代词，互斥车控亮度语义，优选技能亮度
        final String pronounSlotName = SlotUtils.getSlotNameByCandidates(carControlLuminanceCandidateList, PRONOUN_SLOT_NAME);
        // When the pronoun slot lookup returns an empty name, the car-control group is removed and
        // general luminance is kept. Otherwise the general luminance group is removed and
        // car-control luminance is kept.
        if (TextUtils.isEmpty(pronounSlotName)) {
            pathOfAllCandidate.removeAll(carControlLuminanceCandidateList);
        } else {
            pathOfAllCandidate.removeAll(luminanceCandidateList);
        }
        // The same list object is returned after the in-place removal. Null entries are never
        // removed.
        return pathOfAllCandidate;
    }
}
