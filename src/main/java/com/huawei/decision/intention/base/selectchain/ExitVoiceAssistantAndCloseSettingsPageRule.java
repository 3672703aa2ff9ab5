/*
 * For the device that VarsUtils.isX1F1EvDevice accepts, chooses between an exit-voice-assistant
 * intent and a close-settings-page intent. Both groups must be present. If the foreground package
 * is in the settings package list taken from the vars config, the exit-voice-assistant candidates
 * are removed, so the close-page intent wins. Outside the settings page, neither group is removed
 * and both remain in the returned list. The caller's list is modified in place.
 */
package com.huawei.decision.intention.base.selectchain;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 退出语音助手和关闭系统设置页面 规则
 */
public class ExitVoiceAssistantAndCloseSettingsPageRule implements SelectOperation<Candidate> {

    /**
     * 是否是退出语音助手意图
     *
     * @param candidate 候选者
     * @return boolean
     */
    private static boolean isExitVoiceAssistantIntent(Candidate candidate) {
        return Intention.EXIT_VOICE_ASSISTANT.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 是否是关闭系统设置页面意图
     *
     * @param candidate 候选者
     * @return boolean
     */
    private static boolean isCloseSettingsPageIntent(Candidate candidate) {
        return Intention.CLOSE_SETTINGS_PAGE.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 逻辑判断
     *
     * @param candidates 候选列表
     * @param varsConfig 变量列表
     * @return 结果列表
     */
    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> varsConfig) {
        // 说退出：在X1语音助手，决策退出语音助手意图；在X1系统设置：决策关闭页面 意图
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsConfig)) {
            return candidates;
        }
        // 是否是X1车机
        if (!VarsUtils.isX1F1EvDevice(varsConfig)) {
            return candidates;
        }
        // 是否有退出语音助手意图候选
        List<Candidate> exitVoiceAssistantCandidates = candidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isExitVoiceAssistantIntent(candidate))
            .collect(Collectors.toList());
        // With no exit-voice-assistant candidate there is nothing to remove, so the list returns
        // before the settings lookup.
        if (CollectionUtils.isEmpty(exitVoiceAssistantCandidates)) {
            return candidates;
        }
        // 是否有关闭系统设置意图候选
        List<Candidate> closeSettingsPageCandidates = candidates.stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isCloseSettingsPageIntent(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(closeSettingsPageCandidates)) {
            return candidates;
        }
        // 是否在系统设置页面
        if (VarsUtils.getX1SettingPackageNames(varsConfig).contains(VarsUtils.getForgroundPackage(varsConfig))) {
            candidates.removeAll(exitVoiceAssistantCandidates);
        }
        return candidates;
    }
}
