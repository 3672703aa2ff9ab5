/*
 * Collapses competing sleep-related candidates into a single winner. The constructor registers
 * eight constraints, in a fixed order, as the sort patterns of the inherited SortRule. apply runs
 * only when a device sleep on or off candidate is present and at least two sleep-related
 * candidates exist. It then sorts those candidates with the context, removes them all from the
 * list and appends the first sorted one. The constraints read device and scene state from the
 * context map through VarsUtils, so the same candidate can match different patterns from one
 * request to the next.
 */
package com.huawei.decision.intention.base.selectchain.sleepmodel;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.engine.rule.SortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.DeviceDecisionUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class SleepModelSelectRule extends SortRule<Candidate> implements SelectOperation<Candidate> {

    private static final int SORT_RULE_COUNT = 8;
    private static final String NORMAL_VALUE_KEY = "normalValue";

    /**
     * 功能描述 和技能布局相关的意图
     */
    private Constraint<Candidate> layoutMatchConstraint = (candidate, variables) -> {
        if (candidate == null) {
            return false;
        }
        return Arrays.asList(Intention.MATCH_SCENARIO_LAYOUT_FUZZY.getIntentId(),
                Intention.MATCH_SKILL_LAYOUT.getIntentId(),
                Intention.MATCH_SCENARIO_LAYOUT.getIntentId()).contains(candidate.getIntentId());
    };

    /**
     * 功能描述 智能家居-打开睡眠模式
     */
    private Constraint<Candidate> turnOnDeviceSleepConstraint = (candidate, contextMap) -> {
        if (candidate == null || MapUtils.isEmpty(contextMap)) {
            return false;
        }
        if (!Intention.TURN_ON_DEVICE_SLEEP_SCENE.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        return isDeviceSleepSceneMatched(candidate, contextMap);
    };

    /**
     * 功能描述 智能家居-关闭睡眠模式
     */
    private Constraint<Candidate> turnOffDeviceSleepConstraint = (candidate, variables) -> {
        if (candidate == null) {
            return false;
        }
        return Intention.TURN_OFF_DEVICE_SLEEP_SCENE.getIntentId().equals(candidate.getIntentId());
    };

    /**
     * 功能描述 智能家居-睡眠模式
     */
    private Constraint<Candidate> smartHomeIftttSceneConstraint = (candidate, contextMap) -> {
        if (candidate == null || MapUtils.isEmpty(contextMap)) {
            return false;
        }
        if (!Intention.SMARTHOME_SCENE_IFTTT.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }

        // This pattern takes the IFTTT scene when the smart home sleep scene is on.
        // iftttSleepConstraint takes it when the scene is off and the device has no sleep
        // capacity. So with sleep capacity and the scene off, the IFTTT candidate matches neither
        // pattern.
        return VarsUtils.isTurnOnSmartHomeSleepScene(contextMap);
    };

    /**
     * 功能描述 智能家居-睡眠模式
     */
    private Constraint<Candidate> smartHomeSceneConstraint = (candidate, contextMap) -> {
        if (candidate == null || MapUtils.isEmpty(contextMap)) {
            return false;
        }
        if (!Intention.SMARTHOME_SCENE.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }

        return VarsUtils.isTurnOnSmartHomeSleepScene(contextMap);
    };

    /**
     * 功能描述 智能家居-设置场景
     */
    private Constraint<Candidate> setModeConstraint = (candidate, contextMap) -> {
        if (candidate == null || MapUtils.isEmpty(contextMap)) {
            return false;
        }
        // Only a non-empty context is needed here; no device or scene state is checked.
        return Intention.SMARTHOME_SET_MODE.getIntentId().equals(candidate.getIntentId());
    };

    /**
     * 功能描述 智能家居-待机问候
     */
    private Constraint<Candidate> standbyGreetConstraint = (candidate, contextMap) -> {
        if (candidate == null || MapUtils.isEmpty(contextMap)) {
            return false;
        }
        if (!Intention.STANDBY.getIntentId().equals(candidate.getIntentId())
                && !Intention.GREET_WITH_TIME.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }

        // Standby and greeting qualify only when the device has no sleep capacity and the smart
        // home sleep scene is off. Exactly one of the two then matches, chosen by whether the
        // device gives the time greeting priority.
        if (VarsUtils.isDeviceSleepCapacity(contextMap)) {
            return false;
        }
        if (VarsUtils.isTurnOnSmartHomeSleepScene(contextMap)) {
            return false;
        }
        if (VarsUtils.isGreetWithTimePriorityDevice(contextMap)) {
            return Intention.GREET_WITH_TIME.getIntentId().equals(candidate.getIntentId());
        }
        return Intention.STANDBY.getIntentId().equals(candidate.getIntentId());
    };

    /**
     * 功能描述 IFTTT睡眠场景
     */
    private Constraint<Candidate> iftttSleepConstraint = (candidate, context) -> isIftttSleepMatched(candidate, context);

    public SleepModelSelectRule() {
        // SORT_RULE_COUNT is only the initial capacity and equals the eight patterns added below.
        // The order of the add calls is the order passed to setSortRules, so moving a line changes
        // the pattern list the inherited sort works with.
        List<Pattern<Candidate>> patterns = new ArrayList<>(SORT_RULE_COUNT);
        patterns.add(Pattern.ofConstraint(layoutMatchConstraint));
        patterns.add(Pattern.ofConstraint(turnOnDeviceSleepConstraint));
        patterns.add(Pattern.ofConstraint(turnOffDeviceSleepConstraint));
        patterns.add(Pattern.ofConstraint(smartHomeIftttSceneConstraint));
        patterns.add(Pattern.ofConstraint(smartHomeSceneConstraint));
        patterns.add(Pattern.ofConstraint(setModeConstraint));
        patterns.add(Pattern.ofConstraint(standbyGreetConstraint));
        patterns.add(Pattern.ofConstraint(iftttSleepConstraint));
        setSortRules(patterns);
    }

    /**
     * Every intent that any constraint can match is listed here, so each candidate that reaches
     * sort can satisfy some pattern under some context.
     */
    private List<String> getSleepIntentIds() {
        return Arrays.asList(
                Intention.MATCH_SKILL_LAYOUT.getIntentId(),
                Intention.MATCH_SCENARIO_LAYOUT.getIntentId(),
                Intention.TURN_ON_DEVICE_SLEEP_SCENE.getIntentId(),
                Intention.TURN_OFF_DEVICE_SLEEP_SCENE.getIntentId(),
                Intention.SMARTHOME_SCENE_IFTTT.getIntentId(),
                Intention.SMARTHOME_SCENE.getIntentId(),
                Intention.SMARTHOME_SET_MODE.getIntentId(),
                Intention.STANDBY.getIntentId(),
                Intention.GREET_WITH_TIME.getIntentId(),
                Intention.MATCH_SCENARIO_LAYOUT_FUZZY.getIntentId());
    }

    private List<String> getDeviceSleepIntentIds() {
        return Arrays.asList(
                Intention.TURN_ON_DEVICE_SLEEP_SCENE.getIntentId(),
                Intention.TURN_OFF_DEVICE_SLEEP_SCENE.getIntentId());
    }

    /**
     * Example: with sleep capacity present and the slot's deviceType normalValue naming the
     * requesting device, the result is true. If the slot names another device, the result is true
     * only while the smart home sleep scene is off. Without sleep capacity the result is false,
     * whatever the slot holds.
     */
    private boolean isDeviceSleepSceneMatched(Candidate candidate, Map<String, Object> contextMap) {
        if (!VarsUtils.isDeviceSleepCapacity(contextMap)) {
            return false;
        }
        String candidateSlot = SlotUtils.getSlotPropertyBySlotName(candidate, "deviceType", NORMAL_VALUE_KEY);
        String deviceType = VarsUtils.getDeviceType(contextMap);
        if (DeviceDecisionUtils.isDeviceSlotEqualsSrcDevice(deviceType, candidateSlot)) {
            return true;
        } else {
            return !VarsUtils.isTurnOnSmartHomeSleepScene(contextMap);
        }
    }

    /**
     * Counterpart of smartHomeIftttSceneConstraint for the case where the sleep scene is off. It
     * also rejects devices that have sleep capacity.
     */
    private static boolean isIftttSleepMatched(Candidate candidate, Map contextMap) {
        if (candidate == null || MapUtils.isEmpty(contextMap)) {
            return false;
        }
        if (!Intention.SMARTHOME_SCENE_IFTTT.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }

        if (VarsUtils.isDeviceSleepCapacity(contextMap)) {
            return false;
        } else {
            return !VarsUtils.isTurnOnSmartHomeSleepScene(contextMap);
        }
    }

    private boolean isDeviceSleepIntent(Candidate candidate) {
        return getDeviceSleepIntentIds().contains(candidate.getIntentId());
    }

    private boolean isSleepIntent(Candidate candidate) {
        return getSleepIntentIds().contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contextMap) {
        if (CollectionUtils.isEmpty(candidates)
                || MapUtils.isEmpty(contextMap)) {
            return candidates;
        }

        // Only the turn-on and turn-off device sleep intents count here. Layout, scene or standby
        // candidates on their own never trigger the merge.
        List<Candidate> deviceSleepList = candidates.stream()
                .filter(this::isDeviceSleepIntent)
                .collect(Collectors.toList());

        // 没有设备睡眠模式意图时不需要过滤
        if (CollectionUtils.isEmpty(deviceSleepList)) {
            return candidates;
        }

        // 获取所有睡眠相关意图
        List<Candidate> smartHomeSceneList = candidates.stream()
                .filter(this::isSleepIntent)
                .collect(Collectors.toList());
        // A single sleep-related candidate has nothing to compete with. The triggering device
        // sleep candidate is itself in this list, so its size is at least one here.
        if (CollectionUtils.isEmpty(smartHomeSceneList) || smartHomeSceneList.size() < 2) {
            return candidates;
        }

        List<Candidate> sortedScenario = sort(smartHomeSceneList, contextMap);
        if (CollectionUtils.isNotEmpty(sortedScenario)) {
            // removeAll drops every element equal to a sleep candidate, and the winner is then
            // appended at the end, so its position changes. Example: [turn-on sleep, weather,
            // standby], with a sort result led by turn-on sleep, becomes [weather, turn-on sleep].
            // An empty sort result leaves the list as it is.
            candidates.removeAll(smartHomeSceneList);
            candidates.add(sortedScenario.get(0));
        }
        return candidates;
    }

    /**
     * Each getter returns the same constraint instance that the constructor registered as a
     * pattern.
     */
    public Constraint<Candidate> getLayoutMatchConstraint() {
        return layoutMatchConstraint;
    }

    public Constraint<Candidate> getSetModeConstraint() {
        return setModeConstraint;
    }

    public Constraint<Candidate> getSmartHomeSceneConstraint() {
        return smartHomeSceneConstraint;
    }

    public Constraint<Candidate> getSmartHomeIftttSceneConstraint() {
        return smartHomeIftttSceneConstraint;
    }

    public Constraint<Candidate> getTurnOffDeviceSleepConstraint() {
        return turnOffDeviceSleepConstraint;
    }

    public Constraint<Candidate> getTurnOnDeviceSleepConstraint() {
        return turnOnDeviceSleepConstraint;
    }

    public Constraint<Candidate> getIftttSleepConstraint() {
        return iftttSleepConstraint;
    }

    public Constraint<Candidate> getStandbyGreetConstraint() {
        return standbyGreetConstraint;
    }
}
