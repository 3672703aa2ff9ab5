/*
 * Removes aspect-ratio, definition and reset-screen candidates when a car-control display size
 * (set, increase, decrease) candidate is also present, and returns the same mutated list. Null
 * entries are skipped when matching, so they stay in the list, and each intent id list is rebuilt
 * on every predicate call.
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
 * 车控显示尺寸调节与画面比例、清晰度意图互斥,
 * 当同时出现某一个意图的两个或多个候选模块时，判断互斥的模块，删除掉互斥模块中的候选
 */
public class CarControlAndSetAspectRule implements SelectOperation<Candidate> {
    /**
     * These are the three display size intents. One matching candidate is enough for this side to
     * win.
     */
    private List<String> getSetAspectSizeIntentIds() {
        return Arrays.asList(
                Intention.CARCONTROL_SET_ASPECT_SIZE.getIntentId(),
                Intention.CARCONTROL_INC_ASPECT_SIZE.getIntentId(),
                Intention.CARCONTROL_DEC_ASPECT_SIZE.getIntentId());
    }

    /**
     * This is the losing side: stretch and restore aspect ratio, raise and lower definition (each
     * with a news variant), and reset screen.
     */
    private List<String> getAspectRatioIntentIds() {
        return Arrays.asList(
                Intention.STRETCH_ASPECT_RATIO.getIntentId(),
                Intention.STRETCH_ASPECT_RATIO_NEWS.getIntentId(),
                Intention.RESTORE_ASPECT_RATIO.getIntentId(),
                Intention.RESTORE_ASPECT_RATIO_NEWS.getIntentId(),
                Intention.INCREASE_DEFINITION.getIntentId(),
                Intention.INCREASE_NEWS_DEFINITION.getIntentId(),
                Intention.REDUCE_DEFINITION.getIntentId(),
                Intention.REDUCE_NEWS_DEFINITION.getIntentId(),
                Intention.RESET_SCREEN.getIntentId());
    }

    private boolean isSetAspectSizeIntent(Candidate candidate) {
        return getSetAspectSizeIntentIds().contains(candidate.getIntentId());
    }

    private boolean isAspectRatioIntent(Candidate candidate) {
        return getAspectRatioIntentIds().contains(candidate.getIntentId());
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
        final List<Candidate> setAspectSizeCandidateList = pathOfAllCandidate.stream()
                .filter(Objects::nonNull)
                .filter(this::isSetAspectSizeIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(setAspectSizeCandidateList)) {
            return pathOfAllCandidate;
        }
        final List<Candidate> aspectRatioCandidateList = pathOfAllCandidate.stream()
                .filter(Objects::nonNull)
                .filter(this::isAspectRatioIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(aspectRatioCandidateList)) {
            return pathOfAllCandidate;
        }
        // Only the aspect-ratio group is removed, through equals matching. Display size candidates
        // always stay.
        pathOfAllCandidate.removeAll(aspectRatioCandidateList);
        return pathOfAllCandidate;
    }
}
