/*
 * Selection-chain rule that, after a story-domain turn, prunes play-control candidates and keeps
 * story play controls in place of joke or twister ones. apply skips car devices that have the
 * story switch on. It then requires a story last intent and at least one story play-control
 * candidate, takes a snapshot, and has removeStoryCandidates strip story, common, poetry and
 * previous/next controls from the live list in place. selectStoryResult and mergeStoryResult then
 * drop joke and twister controls and append the story controls at the end, or return the snapshot
 * when no story controls are found.
 */
package com.huawei.decision.intention.base.selectchain.humor;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 故事播控边控规则
 * 上一轮意图为故事域意图且候选中存在故事播控意图时：
 * 1、删除故事播控、普通播控、诗词播控以及上一首/下一首候选
 * 2、再删除笑话播控和绕口令播控候选，并追加故事播控候选
 * 车机设备开启故事开关时不进入此逻辑
 */
public class StoryPlayControlRule implements SelectOperation<Candidate> {



    /**
     * The story-intent check repeats the one in apply, so when this is called from apply the
     * branch is always taken, and the snapshot can only come back through mergeStoryResult.
     */
    private List<Candidate> selectStoryResult(List<Candidate> candidates,
                                              String lastIntent,
                                              List<Candidate> storyPlayControlCandidates,
                                              List<Candidate> originalCandidates) {
        //上一轮为故事域意图
        if(IntentDecisionUtils.getStoryIntentIds().contains(lastIntent)) {
            // This yields the same candidates as storyPlayControlCandidates, because apply
            // collected them with the same null filter and the same id test.
            List<Candidate> playControlCandidates = storyPlayControlCandidates.stream()
                    .filter(Objects::nonNull)
                    .filter(candidate -> isStoryPlayControlIntent(candidate))
                    .collect(Collectors.toList());
            return mergeStoryResult(candidates,originalCandidates,playControlCandidates);
        }
        return originalCandidates;
    }


    private static boolean isStoryPlayControlIntent(Candidate candidate) {
        //故事播控意图判断
        return IntentDecisionUtils.getStoryPlayControlIntentIds().contains(candidate.getIntentId());
    }

    /**
     * The common play-control ids are looked up from vars on each call; the poetry ids come from
     * IntentDecisionUtils.
     */
    private static boolean isCommonOrPoetryPlayControl(Map vars,Candidate candidate) {
        return PlayControlIntentUtils.getCommonPlayControlList(vars).contains(candidate.getIntentId())||
                IntentDecisionUtils.getPoetryPlayControlIntentIds().contains(candidate.getIntentId());
    }

    private static boolean isPreviousOrNext(Candidate candidate) {
        //上一首/下一首意图判断
        return Intention.PREVIOUS.getIntentId().equals(candidate.getIntentId())||
                Intention.NEXT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isStoryPlayControlCandidate(Candidate candidate) {
        //故事播控意图判断
        return IntentDecisionUtils.getStoryPlayControlIntentIds().contains(candidate.getIntentId());
    }
    /**
     * Matches twister or joke play-control ids; these are the candidates a story turn displaces in
     * mergeStoryResult.
     */
    private static boolean isTwisterOrJokePlayControl(Candidate candidate) {
        return IntentDecisionUtils.getTwisterPlayControlIntentIds().contains(candidate.getIntentId()) ||
                IntentDecisionUtils.getJokePlayControlIntentIds().contains(candidate.getIntentId());
    }

    /**
     * Three removals run in order on the live list: first the story controls, then common or
     * poetry controls, then PREVIOUS/NEXT. Each later filter scans only what the earlier removals
     * left.
     */
    private void removeStoryCandidates(List<Candidate> candidates,
                                     List<Candidate> storyPlayControlCandidates,
                                     Map<String, Object> vars) {
        //删除所有故事播控意图
        candidates.removeAll(storyPlayControlCandidates);

        //普通播控和诗词播控候选丟弃
        List<Candidate> commonOrPoetryPlayControlCandidates=candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isCommonOrPoetryPlayControl(vars,candidate))
                .collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(commonOrPoetryPlayControlCandidates)) {
            candidates.removeAll(commonOrPoetryPlayControlCandidates);
        }

        //previous next：previous next丟弃
        List<Candidate> previousOrNextCandidatte = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isPreviousOrNext(candidate))
                .collect(Collectors.toList());
        if(CollectionUtils.isNotEmpty(previousOrNextCandidatte)) {
            candidates.removeAll(previousOrNextCandidatte);
        }
    }


    /**
     * Example: with a live list [J, A], where J is a joke control, and playControlCandidates [S1],
     * the result is [A, S1]. The story controls lose their original positions. When there are no
     * story controls, the pre-removal snapshot is returned.
     */
    private List<Candidate> mergeStoryResult(List<Candidate> candidates,
                                 List<Candidate> originalCandidates, List<Candidate> playControlCandidates) {
        if(CollectionUtils.isNotEmpty(playControlCandidates)){
            List<Candidate> twisterOrJokePlayControl = candidates.stream()
                    .filter(candidate -> isTwisterOrJokePlayControl(candidate))
                    .collect(Collectors.toList());
            candidates.removeAll(twisterOrJokePlayControl);
            candidates.addAll(playControlCandidates);
            return candidates;
        }
        return originalCandidates;
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if(CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)){
            return candidates;
        }

        //车机设备开启故事开关时不过滤
        if(VarsUtils.isStorySwitch(vars)
                && DeviceStatus.STATUS_BUILTIN_CAR.getDeviceFormation().equals(VarsUtils.getDeviceType(vars))){
            return candidates;
        }

        //第一步判断上一轮意图是否是故事域意图，不是直接返回
        String lastIntent = VarsUtils.getLastIntent(vars);
        if (!IntentDecisionUtils.getStoryIntentIds().contains(lastIntent)) {
            return candidates;
        }

        //第二步获取所有的故事播控意图，不包含故事播控意图直接返回
        List<Candidate> storyPlayControlCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isStoryPlayControlCandidate(candidate))
                .collect(Collectors.toList());
        if(CollectionUtils.isEmpty(storyPlayControlCandidates)) {
            return candidates;
        }

        //第三步先拷贝一份原始候选
        List<Candidate> originalCandidates = new ArrayList<>(candidates);

        //第四步删除故事播控候选以及普通播控、诗词播控、上一首/下一首候选
        removeStoryCandidates(candidates, storyPlayControlCandidates, vars);

        //第五步处理选择播控候选
        candidates = selectStoryResult(candidates, lastIntent, storyPlayControlCandidates, originalCandidates);

        return candidates;
    }
}
