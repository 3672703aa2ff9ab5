/*
 * Selection-chain step that drops back-to-home-screen candidates when the same list also holds a
 * multi-turn smart-home switch-off candidate. apply scans the list twice, once for each intent
 * kind. Only when both scans find something does it remove the back-home candidates from the input
 * list in place; otherwise the list comes back untouched.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 回到桌面和关闭设备的枢纽规则
 * 当用户意图识别到回到桌面和多轮关闭设备意图的时剔除回到桌面意图
 **/
public class BackHomeScreenAndSmartHomeOffRule implements SelectOperation<Candidate> {

    private static boolean isBackHomeScreenIntent(Candidate candidate) {
        return Intention.BACK_HOMESCREEN.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Matches only switch-off candidates whose task type is exactly "MULTITURN", so a switch-off
     * with any other task type never triggers the removal.
     */
    private static boolean isMultiturnSmartHomeSwitchOff(Candidate candidate) {
        return Intention.SMARTHOME_SWITCH_OFF.getIntentId().equals(candidate.getIntentId()) && "MULTITURN".equals(
                candidate.getTaskType());
    }

    @Override
    public List<Candidate> apply(List<Candidate> currentResult, Map<String, Object> intentCtx) {
        // An empty list or an empty context returns the input list as is, even though the context
        // is not read afterwards.
        if (CollectionUtils.isEmpty(currentResult) || MapUtils.isEmpty(intentCtx)) {
            return currentResult;
        }

        List<Candidate> backHomeIntentList = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(BackHomeScreenAndSmartHomeOffRule::isBackHomeScreenIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(backHomeIntentList)) {
            return currentResult;
        }

        List<Candidate> smartHomeIntentList = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(BackHomeScreenAndSmartHomeOffRule::isMultiturnSmartHomeSwitchOff)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(smartHomeIntentList)) {
            return currentResult;
        }

        // removeAll mutates the caller's list, so that list must support removal. Every element
        // equal to a collected back-home candidate is dropped, duplicates included, while the
        // switch-off candidates stay.
        currentResult.removeAll(backHomeIntentList);
        return currentResult;
    }
}
