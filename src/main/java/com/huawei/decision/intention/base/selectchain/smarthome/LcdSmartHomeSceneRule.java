/*
 * Selection-chain step that, once a smart-home scene candidate is present, removes competing
 * candidates for the go-to-work scene, leave scene, open app, poetry entity and play video
 * intents. apply first checks for the scene intent, then collects the competing candidates and
 * removes them from the input list in place. If either scan finds nothing, the list is returned
 * unchanged.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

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
 * lcd端智能家居枢纽规则：
 * 存在打开智能家居场景意图时，剔除上下班场景、打开应用、诗词实体和播放视频等意图
 */
public class LcdSmartHomeSceneRule implements SelectOperation<Candidate> {
    private static boolean isSmartHomeSceneIntent(Candidate candidate) {
        return Intention.SMARTHOME_SCENE.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * Membership is tested against the five-id list that getLcdSceneIntentIds rebuilds on each
     * call, and matching is by exact intent id.
     */
    private boolean isLcdSceneIntent(Candidate candidate) {
        return getLcdSceneIntentIds().contains(candidate.getIntentId());
    }

    private List<String> getLcdSceneIntentIds() {
        return Arrays.asList(
                Intention.GO_TO_WORK_SCENE.getIntentId(),
                Intention.LEAVE_SCENE.getIntentId(),
                Intention.OPEN_APP.getIntentId(),
                Intention.HIT_POETRY_ENTITY.getIntentId(),
                Intention.PLAY_VIDEO.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> currentResult, Map<String, Object> intentCtx) {
        if (CollectionUtils.isEmpty(currentResult) || MapUtils.isEmpty(intentCtx)) {
            return currentResult;
        }

        List<Candidate> smartHomeSceneList = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(LcdSmartHomeSceneRule::isSmartHomeSceneIntent)
                .collect(Collectors.toList());
        // Without a smart-home scene candidate nothing is removed, so the competing intents all
        // survive.
        if (CollectionUtils.isEmpty(smartHomeSceneList)) {
            return currentResult;
        }

        List<Candidate> candidateList = currentResult.stream()
                .filter(Objects::nonNull)
                .filter(this::isLcdSceneIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(candidateList)) {
            return currentResult;
        }

        // Only the competing candidates go; the scene candidate and unrelated candidates keep
        // their relative order. The caller's list must allow removal.
        currentResult.removeAll(candidateList);
        return currentResult;
    }
}
