/*
 * On the device recognised by VarsUtils.isX1F1EvDevice, drops DENY follow-up candidates whenever a
 * RECTIFY follow-up candidate is also present. Each check returns the list unchanged as soon as it
 * fails. Null candidates are ignored in the scans, and removal edits the given list in place.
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
 * @description 当设备为X1F1EV且同时存在RECTIFY和DENY的FOLLOWUP任务时，将DENY的FOLLOWUP任务删除
 */
public class RectifyAndDenyRule implements SelectOperation<Candidate> {

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        //判断当前设备是否为X1F1EV
        boolean isX1F1EventList = VarsUtils.isX1F1EvDevice(vars);
        // Other devices keep both follow-up intents.
        if (!isX1F1EventList) {
            return candidates;
        }
        //判断候选结果中是否存在rectify FOLLOWUP类型的意图
        List<Candidate> rectifyFollowupList = candidates.stream().filter(Objects::nonNull)
                .filter(candidate -> isRectifyFollowup(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(rectifyFollowupList)) {
            return candidates;
        }
        //判断候选结果中是否存在deny FOLLOWUP类型的意图
        List<Candidate> denyFollowupList = candidates.stream().filter(Objects::nonNull)
                .filter(candidate -> isDenyFollowup(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(denyFollowupList)) {
            return candidates;
        }
        //While both candidate are available , the Intention: DENY should be abandoned
        candidates.removeAll(denyFollowupList);
        return candidates;
    }

    private static boolean isRectifyFollowup(Candidate candidate) {
        // A match needs the intent name and task type FOLLOWUP together; for example, a RECTIFY
        // candidate with another task type does not trigger the removal.
        return Intention.RECTIFY.getIntentName().equals(candidate.getIntentName()) && "FOLLOWUP".equals(candidate.getTaskType());
    }

    private static boolean isDenyFollowup(Candidate candidate) {
        return Intention.DENY.getIntentName().equals(candidate.getIntentName()) && "FOLLOWUP".equals(candidate.getTaskType());
    }
}
