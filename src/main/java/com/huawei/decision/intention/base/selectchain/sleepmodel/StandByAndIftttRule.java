/*
 * Resolves a clash between the standby intent and smart home scenes. When the list holds both a
 * standby candidate and an IFTTT or plain smart home scene candidate, one side is dropped from the
 * list in place. Which side stays depends only on whether the context reports the smart home sleep
 * scene as turned on.
 */
package com.huawei.decision.intention.base.selectchain.sleepmodel;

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

public class StandByAndIftttRule implements SelectOperation<Candidate> {

    private static boolean isStandbyIntent(Candidate candidate) {
        return Intention.STANDBY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isIftttOrSmartHomeScene(Candidate candidate) {
        return Intention.SMARTHOME_SCENE_IFTTT.getIntentId().equals(candidate.getIntentId())
                || Intention.SMARTHOME_SCENE.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contextMap) {
        // Empty input or an empty context returns the list unchanged, as does a list that lacks
        // either side of the clash.
        if (CollectionUtils.isEmpty(candidates)
                || MapUtils.isEmpty(contextMap)) {
            return candidates;
        }

        List<Candidate> standbyList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(StandByAndIftttRule::isStandbyIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(standbyList)) {
            return candidates;
        }

        List<Candidate> smartHomeSceneList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(StandByAndIftttRule::isIftttOrSmartHomeScene)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(smartHomeSceneList)) {
            return candidates;
        }

        // With the sleep scene on, standby candidates go, so [standby, IFTTT scene] becomes [IFTTT
        // scene]. With it off, both scene kinds go and standby stays. Other candidates are kept
        // either way.
        if (VarsUtils.isTurnOnSmartHomeSleepScene(contextMap)) {
            candidates.removeAll(standbyList);
        } else {
            candidates.removeAll(smartHomeSceneList);
        }
        return candidates;
    }
}
