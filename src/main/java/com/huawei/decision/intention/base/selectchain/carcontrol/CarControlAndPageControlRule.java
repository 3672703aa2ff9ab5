/*
 * Removes page-control candidates when a car-control pronoun-device horizontal or height candidate
 * is also present, and returns the same mutated list. Each predicate rebuilds its intent id list
 * on every call, and null entries are skipped when matching, so they stay in the list.
 */
package com.huawei.decision.intention.base.selectchain.carcontrol;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 车控通行证对代词设备横纵向和页面多轮互斥,
 * 当同时出现某一个意图的两个或多个候选模块时，判断互斥的模块，删除掉互斥模块中的候选
 */
public class CarControlAndPageControlRule implements SelectOperation<Candidate> {
    /**
     * These are the six pronoun-device intents. One matching candidate is enough for this side to
     * win.
     */
    private List<String> getPronounDeviceIntentIds() {
        return Arrays.asList(
                Intention.CARCONTROL_SET_PRONOUN_DEVICE_HORIZONTAL.getIntentId(),
                Intention.CARCONTROL_INC_PRONOUN_DEVICE_HORIZONTAL.getIntentId(),
                Intention.CARCONTROL_DEC_PRONOUN_DEVICE_HORIZONTAL.getIntentId(),
                Intention.CARCONTROL_SET_PRONOUN_DEVICE_HEIGHT.getIntentId(),
                Intention.CARCONTROL_INC_PRONOUN_DEVICE_HEIGHT.getIntentId(),
                Intention.CARCONTROL_DEC_PRONOUN_DEVICE_HEIGHT.getIntentId());
    }

    /**
     * The car-control height intents here have no pronoun. They are removed alongside scroll-page
     * and set-target-value whenever a pronoun-device variant is present.
     */
    private List<String> getPageControlIntentIds() {
        return Arrays.asList(
                Intention.SCROLL_PAGE.getIntentId(),
                Intention.SET_TARGET_VALUE.getIntentId(),
                Intention.CARCONTROL_SET_HEIGHT.getIntentId(),
                Intention.CARCONTROL_INC_HEIGHT.getIntentId(),
                Intention.CARCONTROL_DEC_HEIGHT.getIntentId());
    }

    private boolean isPronounDeviceIntent(Candidate candidate) {
        return getPronounDeviceIntentIds().contains(candidate.getIntentId());
    }

    private boolean isPageControlIntent(Candidate candidate) {
        return getPageControlIntentIds().contains(candidate.getIntentId());
    }
    /**
     * The list comes back unchanged when it is empty, when vars is empty (vars is read nowhere
     * else), or when either group is missing.
     */
    @Override
    public List<Candidate> apply(List<Candidate> pathOfAllCandidate, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(pathOfAllCandidate) || MapUtils.isEmpty(vars)) {
            return pathOfAllCandidate;
        }
        final List<Candidate> pronounDeviceCandidateList = pathOfAllCandidate.stream()
                .filter(Objects::nonNull)
                .filter(this::isPronounDeviceIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(pronounDeviceCandidateList)) {
            return pathOfAllCandidate;
        }
        final List<Candidate> pageControlCandidateList = pathOfAllCandidate.stream()
                .filter(Objects::nonNull)
                .filter(this::isPageControlIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(pageControlCandidateList)) {
            return pathOfAllCandidate;
        }
        // Only the page-control group is ever removed. Every element equal to a collected
        // candidate goes, and pronoun-device candidates always stay.
        pathOfAllCandidate.removeAll(pageControlCandidateList);
        return pathOfAllCandidate;
    }
}
