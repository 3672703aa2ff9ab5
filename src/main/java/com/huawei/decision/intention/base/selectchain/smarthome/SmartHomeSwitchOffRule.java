/*
 * Handles a new-session smart-home switch-off candidate that competes with a generic close intent
 * or a close-type play-control intent. If the switch-off candidates carry a smart-home device
 * slot, the close candidates are removed; otherwise the switch-off candidates are removed. Edits
 * happen in place on the input list.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.SmartHomeClashIntentUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 智能家居关闭设备枢纽规则:
 * 新会话的关闭设备意图与关闭或播放控制意图同时存在时，带智能家居设备名词则剔除关闭意图，否则剔除关闭设备意图
 **/
public class SmartHomeSwitchOffRule implements SelectOperation<Candidate> {

    /**
     * Task type must be exactly "NEW", so multi-turn switch-offs do not match.
     */
    private static boolean isNewSmartHomeSwitchOff(Candidate candidate) {
        return Intention.SMARTHOME_SWITCH_OFF.getIntentId().equals(candidate.getIntentId()) && "NEW".equals(candidate.getTaskType());
    }

    /**
     * Matches the CLOSE intent or any id in the play-control close set from
     * PlayControlIntentUtils.
     */
    private static boolean isCloseIntent(Candidate candidate) {
        return Intention.CLOSE.getIntentId().equals(candidate.getIntentId()) || PlayControlIntentUtils.getClosePlayControlIntents().contains(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> currentResult, Map<String, Object> intentCtx) {
        if (CollectionUtils.isEmpty(currentResult) || MapUtils.isEmpty(intentCtx)) {
            return currentResult;
        }
        // 判断多策略识别的意图是否是新会话的关闭设备意图
        List<Candidate> smartHomeCandidates = currentResult.stream().filter(SmartHomeSwitchOffRule::isNewSmartHomeSwitchOff).collect(Collectors.toList());
        // These scans apply no null filter, so every element must be non-null.
        if (CollectionUtils.isEmpty(smartHomeCandidates)) {
            return currentResult;
        }

        // 筛选关闭或播放控制类关闭意图
        List<Candidate> closeCandidates = currentResult.stream().filter(SmartHomeSwitchOffRule::isCloseIntent).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(closeCandidates)) {
            return currentResult;
        }
        // The device-slot check looks only at the switch-off candidates, never at the close
        // candidates.
        if (SmartHomeClashIntentUtils.isSmartHomeDeviceSlot(smartHomeCandidates)) {
            currentResult.removeAll(closeCandidates);
        } else {
            currentResult.removeAll(smartHomeCandidates);
        }

        return currentResult;
    }

}
