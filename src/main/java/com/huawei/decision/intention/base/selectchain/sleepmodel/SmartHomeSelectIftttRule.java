/*
 * Keeps an IFTTT smart home scene ahead of its siblings. When the list holds at least one IFTTT
 * scene candidate, every other non-null candidate in the smart home subdomain is removed in place,
 * and the same list is returned.
 */
package com.huawei.decision.intention.base.selectchain.sleepmodel;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class SmartHomeSelectIftttRule implements SelectOperation<Candidate> {

    private static boolean isSmartHomeIftttScene(Candidate candidate) {
        return Intention.SMARTHOME_SCENE_IFTTT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isOtherSmartHomeIntent(Candidate candidate) {
        // Both conditions are needed so that IFTTT candidates in this subdomain are never removed.
        // Candidates outside the subdomain are untouched, whatever their intent.
        return IntentionDomain.SMART_HOME_SMART_HOME.getSubDomainId().equals(candidate.getSubDomainId())
                && !Intention.SMARTHOME_SCENE_IFTTT.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> contextMap) {
        if (CollectionUtils.isEmpty(candidates)
                || MapUtils.isEmpty(contextMap)) {
            return candidates;
        }

        List<Candidate> iftttList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(SmartHomeSelectIftttRule::isSmartHomeIftttScene)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(iftttList)) {
            return candidates;
        }

        List<Candidate> smartHomeList = candidates.stream()
                .filter(Objects::nonNull)
                .filter(SmartHomeSelectIftttRule::isOtherSmartHomeIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(smartHomeList)) {
            return candidates;
        }
        // Example: [IFTTT scene, smart home set mode, weather] becomes [IFTTT scene, weather]. An
        // empty context map, or a list without an IFTTT candidate, is returned unchanged.
        candidates.removeAll(smartHomeList);
        return candidates;
    }
}
