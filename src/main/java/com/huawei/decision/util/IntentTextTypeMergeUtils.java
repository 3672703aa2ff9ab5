/*
 * Resolves a request whose candidates are tagged by text type: candidates of type merge and all
 * others are decided separately by SingleDecision, and the two top intents are then compared. The
 * comparison uses the merge fallback intent IDs from VarsConfig and an eight-character subdomain
 * prefix to keep one result or to run a final decision over just the two winning candidates. The
 * two split decisions set candidates on objects returned by requestIntent.clone(); only the final
 * step replaces the candidates of the caller's request.
 */
package com.huawei.decision.util;

import com.huawei.common.util.Logger;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.data.VarsConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public final class IntentTextTypeMergeUtils {
    private static final String TAG = "IntentTextTypeMergeUtils";

    private IntentTextTypeMergeUtils() {
    }

    private static ResultIntent buildAndDecision(RequestIntent requestIntent, Map<String, Object> paramMap,
                                                 List<Candidate> mergeList) throws CloneNotSupportedException {
        // Candidates are set on the object returned by clone, not on requestIntent, so the split
        // lists stay separate from the caller's request.
        Optional<RequestIntent> requestIntentClone = requestIntent.clone();
        requestIntentClone.ifPresent(requestIntent1 -> requestIntent1.setCandidates(mergeList));
        return SingleDecision.singleGroupIntentDecision(requestIntentClone.get(), paramMap);
    }

    private static void buildCandidateRequest(RequestIntent requestIntent, List<Candidate> mergeList,
                                              List<Candidate> normalList, String mergeId, String normalId) {
        // Merge winner first, normal winner second; the IDs come from decisions over these same
        // lists, so each lookup is expected to find its candidate.
        List<Candidate> candidateList = Arrays.asList(findCandidateByIntentId(mergeList, mergeId),
                findCandidateByIntentId(normalList, normalId));
        // Mutates the caller's request, which mergeDecision then hands to the final decision.
        requestIntent.setCandidates(candidateList);
    }

    private static Candidate findCandidateByIntentId(List<Candidate> candidateList, String normalId) {
        return candidateList.stream().filter(Objects::nonNull)
                .filter(candidate -> candidate.getIntentId().equals(normalId)).findFirst().get();
    }

    // 取意图ID的前8位作为子领域ID
    private static String getSubDomainId(String mergeIntent) {
        // An ID of eight characters or fewer, including an empty one, is returned whole.
        return mergeIntent.length() >= 8
                ? mergeIntent.substring(0, 8) : mergeIntent;
    }

    /**
     * 根据数据列表进行意图消歧
     *
     * @param requestIntent 待消歧的意图列表
     * @param paramMap      参数Map
     * @return 消歧后的意图
     */
    public static ResultIntent mergeDecision(RequestIntent requestIntent, Map<String, Object> paramMap) {
        // A missing request or parameter map yields FAILED without running any decision.
        if (requestIntent == null || paramMap == null) {
            Logger.w(TAG, "RequestIntent or paramMap should not be null");
            return new ResultIntent(ResultCode.FAILED);
        }

        List<Candidate> mergeList = new ArrayList<>();
        List<Candidate> normalList = new ArrayList<>();
        // Both lists are filled before either decision runs.
        setMergeAndNormalList(requestIntent, mergeList, normalList);
        ResultIntent mergeIntent;
        ResultIntent normalIntent;
        try {
            mergeIntent = buildAndDecision(requestIntent, paramMap, mergeList);
            normalIntent = buildAndDecision(requestIntent, paramMap, normalList);
        } catch (CloneNotSupportedException exception) {
            Logger.e(TAG, "requestIntent clone failed");
            return new ResultIntent(ResultCode.FAILED);
        }

        // An ID stays empty when its decision produced no candidates; the empty-side branches
        // below rely on that.
        String mergeId = "";
        String mergeSubId = "";
        if (CollectionUtils.isNotEmpty(mergeIntent.getCandidates())) {
            mergeId = mergeIntent.getCandidates().get(0).getIntentId();
            mergeSubId = getSubDomainId(mergeId);
        }
        String normalId = "";
        String normalSubId = "";
        if (CollectionUtils.isNotEmpty(normalIntent.getCandidates())) {
            normalId = normalIntent.getCandidates().get(0).getIntentId();
            normalSubId = getSubDomainId(normalId);
        }

        VarsConfig varsConfig = new VarsConfig(paramMap);
        Set<String> fallBackIntentIds = varsConfig.getMergeFallBackIntentIds();
        // An empty ID counts as a fallback only if the configured set itself contains the empty
        // string.
        boolean mergeInAbnormal = fallBackIntentIds.contains(mergeId);
        boolean normalInAbnormal = fallBackIntentIds.contains(normalId);
        // Both winners are fallbacks: the merge result is kept without further decision.
        if (mergeInAbnormal && normalInAbnormal) {
            return mergeIntent;
        }

        if (!mergeInAbnormal && !normalInAbnormal) {
            // If one side has no winner, the other side's result is used; with both empty, the
            // merge result is returned.
            if (TextUtils.isEmpty(mergeId) || TextUtils.isEmpty(normalId)) {
                return !TextUtils.isEmpty(normalId) ? normalIntent : mergeIntent;
            } else {
                // Example: ABCDEFGH01 against ABCDEFGH02 keeps mergeIntent, while ABCDEFGH01
                // against ZZZZZZZZ01 re-decides over those two candidates.
                if (mergeSubId.equals(normalSubId)) {
                    return mergeIntent;
                } else {
                    buildCandidateRequest(requestIntent, mergeList, normalList, mergeId, normalId);
                    return SingleDecision.singleGroupIntentDecision(requestIntent, paramMap);
                }
            }
        } else {
            // Exactly one winner is a fallback: the same empty-side rule applies; otherwise the
            // two winners are re-decided whatever their subdomains.
            if (TextUtils.isEmpty(mergeId) || TextUtils.isEmpty(normalId)) {
                return !TextUtils.isEmpty(normalId) ? normalIntent : mergeIntent;
            } else {
                buildCandidateRequest(requestIntent, mergeList, normalList, mergeId, normalId);
                return SingleDecision.singleGroupIntentDecision(requestIntent, paramMap);
            }
        }
    }

    private static void setMergeAndNormalList(RequestIntent requestIntent, List<Candidate> mergeList,
                                              List<Candidate> normalList) {
        // Null entries are dropped; a candidate joins the merge list only when its text type
        // equals merge exactly, so a null or any other type lands in the normal list.
        List<Candidate> candidates = requestIntent.getCandidates().stream().filter(Objects::nonNull)
                .collect(Collectors.toList());
        candidates.forEach(candidate -> {
            if ("merge".equals(candidate.getIntentTextType())) {
                mergeList.add(candidate);
            } else {
                normalList.add(candidate);
            }
        });
    }
}
