/*
 * Decides one intent result for a request by running it through validation, an optional text-type
 * merge path, and a group-based decision. MultipleIntentDecisionUtils splits the request into
 * groups, and SingleDecision decides each group on its own. When more than one group yields a
 * result, a selection request built from them is decided the same way and combined with the group
 * results. Every branch past validation that cannot produce an answer falls back to deciding the
 * original request as a single group.
 */
package com.huawei.decision.intention;

import com.huawei.common.util.Logger;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.CrossDevicesInfo;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.data.VarsConfig;
import com.huawei.decision.util.IntentTextTypeMergeUtils;
import com.huawei.decision.util.MultipleIntentDecisionUtils;
import com.huawei.decision.util.SingleDecision;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

public class IntentDecision {
    private static final String TAG = "IntentDecision";

    /**
     * Adds the group's decision to the shared results list, so the forEach lambda below can
     * collect per-group results without reassigning a local.
     */
    private static void addSingleGroupDecision(List<ResultIntent> results, Map<String, Object> paramMap,
        RequestIntent request) {
        results.add(SingleDecision.singleGroupIntentDecision(request, paramMap));
    }

    /**
     * Fallback for when the multi-group path gives nothing: the whole original request is decided
     * as one group.
     */
    private static ResultIntent singleGroupDecision(RequestIntent request, Map<String, Object> paramMap) {
        return SingleDecision.singleGroupIntentDecision(request, paramMap);
    }

    /***
     * decide
     *
     * @param requestIntent request intent
     * @param paramMap param map
     * @return ResultIntent result intent
     */
    public ResultIntent decide(RequestIntent requestIntent, Map<String, Object> paramMap) {
        // 1. validate requestIntent by each other
        if (requestIntent == null) {
            Logger.w(TAG, "RequestIntent should not be null");
            return new ResultIntent(ResultCode.FAILED);
        }
        List<Candidate> candidates = requestIntent.getCandidates();
        List<CrossDevicesInfo> crossDevicesInfos = requestIntent.getCrossDevicesInfo();
        // Returns early only when both lists are empty, so a request with just candidates or just
        // cross-device info continues. This check runs before the paramMap check, so an empty
        // request succeeds even when paramMap is null.
        if (CollectionUtils.isEmpty(candidates) && CollectionUtils.isEmpty(crossDevicesInfos)) {
            Logger.w(TAG, "candidates is null or crossDevicesInfo is null");
            return new ResultIntent(ResultCode.SUCCESS);
        }
        if (paramMap == null) {
            Logger.w(TAG, "paramMap should not be null");
            return new ResultIntent(ResultCode.FAILED);
        }

        VarsConfig varsConfig = new VarsConfig(paramMap);
        // The merge path is taken only when the config switch is on and the candidates are of the
        // intent-text type, and it skips grouping entirely.
        if (varsConfig.isMergeLogicSwitch() && VarsUtils.isIntentTextType(candidates)) {
            // 合并决策
            return IntentTextTypeMergeUtils.mergeDecision(requestIntent, paramMap);
        }

        // 2. parse multiple groups
        List<RequestIntent> requestIntents = MultipleIntentDecisionUtils.parseGroupRequest(requestIntent,
            candidates, crossDevicesInfos);
        // An empty grouping result is replaced by the original request, so the loop below always
        // has at least one group to decide.
        if (CollectionUtils.isEmpty(requestIntents)) {
            // 防止invalid情况
            requestIntents.add(requestIntent);
        }

        // 3. single group decision
        List<ResultIntent> results = new ArrayList<>();
        requestIntents.forEach(request -> {
            addSingleGroupDecision(results, paramMap, request);
        });
        if (CollectionUtils.isEmpty(results)) {
            return singleGroupDecision(requestIntent, paramMap);
        }
        // With one group there is nothing to choose between, so its result is returned as is and
        // the selection step is skipped.
        if (results.size() == 1) {
            return results.get(0);
        }

        // 4. multiple-group decision.
        Optional<RequestIntent> multipleGroupRequestIntentOptional =
            MultipleIntentDecisionUtils.buildMultipleGroupSelectRequest(requestIntent, requestIntents, results);
        // No selection request could be built from the groups, so the whole request is decided as
        // one group.
        if (!multipleGroupRequestIntentOptional.isPresent()) {
            return singleGroupDecision(requestIntent, paramMap);
        }
        ResultIntent selectGroupResult =
            SingleDecision.singleGroupIntentDecision(multipleGroupRequestIntentOptional.get(), paramMap);
        // The selection result is used to choose among the per-group results. If that yields
        // nothing, orElseGet computes the single-group fallback only at that point.
        Optional<ResultIntent> finalDecisionOptional =
            MultipleIntentDecisionUtils.finalMultipleGroupIntentDecision(results, selectGroupResult, requestIntent, paramMap);
        return finalDecisionOptional.orElseGet(() -> singleGroupDecision(requestIntent, paramMap));
    }
}
