/*
 * Keeps only the intent candidates whose supported package names include the current app package,
 * checked either against the app playing media or against the foreground app. For each candidate
 * the package set comes from GetPackageNamesUtils, keyed by sub-domain, the vars map and the
 * intent id. The foreground filter also records in the caller's vars map which candidate controls
 * live media on a car device, so that map is changed as a side effect.
 */
package com.huawei.decision.intention.base.basepackagedecision.impl;

import com.huawei.decision.intention.base.basepackagedecision.BasePackageDecision;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 三方软件播放过程决策类
 *
 */
public class BasePackageDecisionImpl implements BasePackageDecision {
    /**
     * Writes the candidate's intent id under currentPlayControllerIntentId only when the device vt
     * id is the car one and the candidate's sub-domain is live media. It runs for every candidate
     * in order, so the id of the last matching candidate is the one left in the map.
     */
    private void updateCurrentPlayController(Candidate candidate, Map<String, Object> varsMap) {
        if (DeviceStatus.STATUS_CAR_BU.getVtId().equals(VarsUtils.getDeviceVtId(varsMap))
                && IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId().equals(candidate.getSubDomainId())) {
            // 当前domain是在哪个controller，方便domain决策使用
            varsMap.put("currentPlayControllerIntentId", candidate.getIntentId());
        }
    }

    @Override
    public List<Candidate> filterByPlayerPackage(List<Candidate> candidates, Map<String, Object> varsMap) {
        // Empty candidates or an empty vars map return an immutable empty list, so callers must
        // not add to the result.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsMap)) {
            return Collections.emptyList();
        }
        String currentPlayerAppPackage = VarsUtils.getPlayerAppPackage(varsMap);

        List<Candidate> filterAppCandidates = new ArrayList<>(10);
        for (Candidate candidate : candidates) {
            Set<String> packageNames = GetPackageNamesUtils.getPackageNamesByDeviceType(candidate.getSubDomainId(),
                    varsMap, candidate.getIntentId());
            // A candidate with an empty or null package set is dropped whatever the current
            // package is.
            if (CollectionUtils.isNotEmpty(packageNames) && packageNames.contains(currentPlayerAppPackage)) {
                filterAppCandidates.add(candidate);
            }
        }
        return filterAppCandidates;
    }

    @Override
    public List<Candidate> filterByForegroundPackage(List<Candidate> candidates, Map<String, Object> varsMap) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(varsMap)) {
            return Collections.emptyList();
        }
        // Holds the foreground package, which each candidate's package set is checked against.
        String currentPlayerAppPackage = VarsUtils.getForgroundPackage(varsMap);

        List<Candidate> filterAppCandidates = new ArrayList<>(10);
        for (Candidate candidate : candidates) {
            // Runs before the package check, so a candidate that is filtered out can still set the
            // play controller id.
            updateCurrentPlayController(candidate, varsMap);
            Set<String> packageNames = GetPackageNamesUtils.getPackageNamesByDeviceType(candidate.getSubDomainId(),
                    varsMap, candidate.getIntentId());
            if (CollectionUtils.isNotEmpty(packageNames) && packageNames.contains(currentPlayerAppPackage)) {
                filterAppCandidates.add(candidate);
            }
        }
        return filterAppCandidates;
    }
}
