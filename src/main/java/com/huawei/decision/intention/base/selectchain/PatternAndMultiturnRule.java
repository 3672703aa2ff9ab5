/*
 * Removes pattern follow-up candidates, meaning those of task type FOLLOWUP whose intent name is
 * the pattern intent's, when any candidate has task type MULTITURN. Null candidates are skipped
 * and empty input or vars short-circuits. The given list is changed in place.
 */
package com.huawei.decision.intention.base.selectchain;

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
 * @description 候选结果中存在多轮任务时，将pattern FOLLOWUP类型的候选移除
 */
public class PatternAndMultiturnRule implements SelectOperation<Candidate> {


    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        // vars must be non-empty even though nothing is read from it.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        //判断候选结果中是否存在多轮任务
        List<Candidate> filtered = candidates.stream().filter(Objects::nonNull).filter(candidate -> isMultiturnTask(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(filtered)) {
            return candidates;
        }
        //判断候选结果中是否存在pattern FOLLOWUP类型的意图
        List<Candidate> patternList = candidates.stream().filter(Objects::nonNull)
                .filter(candidate -> isPatternFollowup(candidate)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(patternList)) {
            return candidates;
        }
        //多轮和pattern意图存在时将pattern任务删掉
        candidates.removeAll(patternList);
        return candidates;
    }

    private static boolean isMultiturnTask(Candidate candidate) {
        String taskType = candidate.getTaskType();
        // The constant is the receiver, so a null task type counts as not multiturn.
        return "MULTITURN".equals(taskType);
    }

    private static boolean isPatternFollowup(Candidate candidate) {
        // Both the FOLLOWUP task type and the pattern intent name must match; a FOLLOWUP of any
        // other intent stays.
        return "FOLLOWUP".equals(candidate.getTaskType()) && Intention.PATTERN_NAME.getIntentName().equals(candidate.getIntentName());
    }

}
