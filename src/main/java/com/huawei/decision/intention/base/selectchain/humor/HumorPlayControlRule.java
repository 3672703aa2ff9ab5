/*
 * Selection-chain rule that, after a humor-type turn, prunes play-control candidates and may swap
 * in joke or twister play controls. apply checks the last intent and the presence of humor
 * play-control candidates, then takes a snapshot of the list. removeHumorCandidates then strips
 * humor, common, poetry and previous/next controls from the live list in place. selectHumorResult
 * chooses the outcome by last intent. For a joke or twister turn with matching controls among the
 * removed humor candidates, mergePlayControlResult drops story controls and appends those matching
 * controls; otherwise the pre-removal snapshot is returned.
 */
package com.huawei.decision.intention.base.selectchain.humor;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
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
 * 幽默播控边控规则
 * 上一轮意图为幽默类意图且候选中存在幽默播控意图时：
 * 1、删除幽默播控、普通播控、诗词播控以及上一首/下一首候选
 * 2、上一轮为笑话或绕口令时，若存在对应的播控候选，则删除故事播控候选并追加对应的播控候选
 * 3、否则返回原始候选
 */
public class HumorPlayControlRule implements SelectOperation<Candidate>
{
    /**
     * Joke is tested before twister, so a last intent found in both id sets takes the joke branch.
     * humorCandidates holds the humor play-control candidates that apply has already removed, so
     * the matching controls are re-added from that list rather than looked up in candidates.
     */
    private List<Candidate> selectHumorResult(List<Candidate> candidates,
            String lastIntent,
            List<Candidate> humorCandidates,
            List<Candidate> originalCandidates) {
        // 满足条件一：上一轮是笑话,需要保证播放逻辑中‘播放笑话’的保留,且替换候选
        if (IntentDecisionUtils.getJokePlayIntentIds().contains(lastIntent)) {
            // Only the joke play controls among the removed humor controls are kept. An empty
            // result makes mergePlayControlResult fall back to the snapshot.
            List<Candidate> jokePlayControlCandidates = humorCandidates
                .stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isJokePlayControl(candidate))
                .collect(Collectors.toList());
            // 如果存在笑话，返回过滤后的候选，并且丢失笑话播控在原来候选中的位置
            return mergePlayControlResult(candidates, originalCandidates, jokePlayControlCandidates);
        }

        // 满足条件二：上一轮是绕口令,需要保证播放逻辑中'播放绕口令'的保留
        if (IntentDecisionUtils.getTwisterPlayIntentIds().contains(lastIntent)) {
            List<Candidate> twisterPlayControlCandidates = humorCandidates
                .stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isTwisterPlayControl(candidate))
                .collect(Collectors.toList());
            // 如果存在绕口令，返回过滤后的候选
            return mergePlayControlResult(candidates, originalCandidates, twisterPlayControlCandidates);
        }

        // 原始候选
        return originalCandidates;
    }

    private static boolean isJokePlayControl(Candidate candidate) {
        return IntentDecisionUtils.getJokePlayControlIntentIds().contains(candidate.getIntentId());
    }

    private static boolean isTwisterPlayControl(Candidate candidate) {
        return IntentDecisionUtils.getTwisterPlayControlIntentIds().contains(candidate.getIntentId());
    }

    /**
     * The common play-control list is looked up from vars each time a candidate is tested; the
     * poetry ids come from IntentDecisionUtils.
     */
    private static boolean isCommonOrPoetryPlayControl(Map vars, Candidate candidate) {
        return PlayControlIntentUtils.getCommonPlayControlList(vars).contains(candidate.getIntentId()) ||
            IntentDecisionUtils.getPoetryPlayControlIntentIds().contains(candidate.getIntentId());
    }

    private static boolean isPreviousOrNext(Candidate candidate) {
        // 上一首/下一首意图判断
        return Intention.PREVIOUS.getIntentId().equals(candidate.getIntentId())
            || Intention.NEXT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isHumorPlayControl(Candidate candidate) {
        // 幽默播控意图判断
        return IntentDecisionUtils.getHumorPlayControlId().contains(candidate.getIntentId());
    }

    private static boolean isStoryPlayControl(Candidate candidate) {
        // 故事播控意图判断
        return IntentDecisionUtils.getStoryPlayControlIntentIds().contains(candidate.getIntentId());
    }

    /**
     * Three removals run in order on the live list: first the humor controls found in apply, then
     * common or poetry controls, then PREVIOUS/NEXT. Each later filter scans only what the earlier
     * removals left.
     */
    private void removeHumorCandidates(List<Candidate> candidates, List<Candidate> humorPlayControlCandidates,
            Map<String, Object> vars) {
        // 删除所有幽默播控意图
        candidates.removeAll(humorPlayControlCandidates);

        // 普通播控和诗词播控候选丟弃
        List<Candidate> commonOrPoetryPlayControlCandidates = candidates
            .stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isCommonOrPoetryPlayControl(vars, candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(commonOrPoetryPlayControlCandidates)) {
            candidates.removeAll(commonOrPoetryPlayControlCandidates);
        }

        // previous&next：previous&next丟弃
        List<Candidate> previousOrNextCandidatte = candidates
            .stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isPreviousOrNext(candidate))
            .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(previousOrNextCandidatte)) {
            candidates.removeAll(previousOrNextCandidatte);
        }
    }

    /**
     * Example: with a live list [S, A], where S is a story control, and playControlCandidates [J],
     * the result is [A, J]. Appended controls go to the end, not back to their original positions.
     * When there are no controls, the snapshot is returned, and the edits made to the live list do
     * not appear in the result.
     */
    private List<Candidate> mergePlayControlResult(List<Candidate> candidates,
            List<Candidate> originalCandidates, List<Candidate> playControlCandidates) {
        if (CollectionUtils.isNotEmpty(playControlCandidates)) {
            List<Candidate> storyCandidates = candidates
                .stream()
                .filter(candidate -> isStoryPlayControl(candidate))
                .collect(Collectors.toList());
            candidates.removeAll(storyCandidates);
            candidates.addAll(playControlCandidates);
            return candidates;
        }
        // 如果没有笑话或绕口令播控候选，直接返回原始候选
        return originalCandidates;
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars)
    {
        // Returns the input unchanged when either argument is empty or null.
        if(CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)){
            return candidates;
        }

        // 第一步获取上一轮意图，如果是幽默类意图，那么进入逻辑，否则直接返回
        String lastIntent = VarsUtils.getLastIntent(vars);
        if (!IntentDecisionUtils.getHumorId().contains(lastIntent)) {
            return candidates;
        }

        // 第二步获取所有的幽默播控名单，如果不包含幽默播控，直接返回
        List<Candidate> humorPlayControlCandidates = candidates
            .stream()
            .filter(Objects::nonNull)
            .filter(candidate -> isHumorPlayControl(candidate))
            .collect(Collectors.toList());
        if(CollectionUtils.isEmpty(humorPlayControlCandidates)){
            return candidates;
        }

        // 第三步先拷贝一份原始候选
        List<Candidate> originalCandidates = new ArrayList<>(candidates);

        // 第四步删除幽默播控候选以及普通播控、诗词播控、上一首/下一首候选
        removeHumorCandidates(candidates, humorPlayControlCandidates,vars);

        // 第五步处理选择绕口令候选或者笑话候选
        candidates = selectHumorResult(candidates, lastIntent, humorPlayControlCandidates, originalCandidates);

        return candidates;
    }
}
