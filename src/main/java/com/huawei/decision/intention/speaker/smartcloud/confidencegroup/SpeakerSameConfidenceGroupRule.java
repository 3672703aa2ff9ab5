/*
 * Sorts speaker intent candidates that tie on confidence by splitting them into groups, one per
 * pattern, and then rebuilding a single list group by group. The constructor registers nine
 * patterns in a fixed order: smart training, skill layout, lower-priority wake, bot skill, open
 * QA, skill combination, full-confidence IoT, match scene and any non-null candidate.
 * groupBySameConfidence walks the groups from group(), sending groups 1 and 3 to custom sorts and
 * the rest through applyHiVoiceConfidenceToList. prioritizeSameConfidence passes each group's
 * index plus one as its weight and hands group 8 to the sub-domain sort instead.
 */
package com.huawei.decision.intention.speaker.smartcloud.confidencegroup;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.GroupRule;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.customgroup.GroupCustomSortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentProviderInfo;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.speaker.smartcloud.subdomainidsort.SpeakerSubDomainIdSortRule;
import com.huawei.decision.intention.speaker.util.SpeakerDecisionUtils;
import com.huawei.decision.util.VarsUtils;
import com.huawei.decision.util.VisualIntentDecisionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 相同置信度组排序规则实现
 */
public class SpeakerSameConfidenceGroupRule extends GroupRule<Candidate> {
    /**
     * 技能bot定制排序分组排序位置
     */
    private static final int customSortGroupIndex = 3;

    /**
     * 定制顺序排序分组排序位置
     */
    private static final int sortByOrderGroupIndex = 1;

    /**
     * 二级领域排序id分组位置
     */
    private static final int subDomainSortGroupIndex = 8;

    /**
     * pattern容量
     */
    private static final int patternCapacity = 9;

    /**
     * Matches any of the five skill-learning and layout intent ids; it is pattern 1, the index
     * sortByOrderGroupIndex picks. Field initializers run before the constructor body, so every
     * constraint here is already set when the patterns are built.
     */
    private Constraint<Candidate> skillLayoutConstraint = (input, params) -> isSkillLayout(input, params);

    /**
     * Matches the lower-priority coordinate-wake intent only on an old speaker; on other speakers
     * the filter rule's first-dialog wake constraint handles the same intent id.
     */
    private Constraint<Candidate> lowerPriorityWakeConstraint = SpeakerSameConfidenceGroupRule::isLowerPriorityWake;

    /**
     * Pattern 3, the group that groupBySameConfidence sends to the bot-skill custom sort.
     */
    private Constraint<Candidate> botSkillConstraint = SpeakerSameConfidenceGroupRule::isBotSkillTrigger;

    private Constraint<Candidate> openQaConstraint = SpeakerSameConfidenceGroupRule::isOpenQa;

    /**
     * Pattern 0, so in prioritizeSameConfidence smart-training candidates get weight 1.0F.
     */
    private Constraint<Candidate> smartTrainingConstraint = (input, params) -> isSmartTraining(input, params);

    private Constraint<Candidate> skillCombinationConstraint = SpeakerSameConfidenceGroupRule::isSkillCombination;

    /**
     * Pattern 6; unlike the intent-id checks, it returns false whenever vars is null or empty.
     */
    private Constraint<Candidate> iotConfidenceConstraint = SpeakerSameConfidenceGroupRule::isIotFullConfidence;

    private Constraint<Candidate> matchSceneConstraint = SpeakerSameConfidenceGroupRule::isMatchScene;

    /**
     * Last pattern, 8: accepts every non-null candidate, and its group is the one
     * prioritizeSameConfidence passes to the sub-domain sort.
     */
    private Constraint<Candidate> nonNullConstraint = SpeakerSameConfidenceGroupRule::isNonNull;

    /**
     * 构造函数
     */
    public SpeakerSameConfidenceGroupRule() {
        // The index constants 1, 3 and 8 used by both grouping methods point at positions in this
        // list, so reordering or inserting patterns shifts which constraint those indexes land on.
        List<Pattern<Candidate>> patterns = new ArrayList<>(patternCapacity);
        patterns.add(Pattern.ofConstraint(smartTrainingConstraint));
        patterns.add(Pattern.ofConstraint(skillLayoutConstraint));
        patterns.add(Pattern.ofConstraint(lowerPriorityWakeConstraint));
        patterns.add(Pattern.ofConstraint(botSkillConstraint));
        patterns.add(Pattern.ofConstraint(openQaConstraint));
        patterns.add(Pattern.ofConstraint(skillCombinationConstraint));
        patterns.add(Pattern.ofConstraint(iotConfidenceConstraint));
        patterns.add(Pattern.ofConstraint(matchSceneConstraint));
        patterns.add(Pattern.ofConstraint(nonNullConstraint));
        this.setPatterns(patterns);
    }

    /**
     * 匹配开放问答意图
     *
     * @param candidate 候选意图
     * @param vars 参数变量map
     * @return 能否匹配成功。
     */
    private static boolean isOpenQa(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.OPEN_QA.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 匹配技能组合场景意图
     *
     * @param candidate 候选意图
     * @param vars 参数变量map
     * @return 能否匹配成功。
     */
    private static boolean isSkillCombination(Candidate candidate, Map<String, Object> vars) {
        if ((candidate == null)) {
            return false;
        }
        return Intention.MATCH_SKILL_COMBINATION.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 匹配满置信度的iot意图
     *
     * @param candidate 候选意图
     * @param vars 参数变量map
     * @return 能否匹配成功。
     */
    private static boolean isIotFullConfidence(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // 只针对iot意图
        if (!IntentProviderInfo.IOT.getProvider().equals(candidate.getProvider())) {
            return false;
        }
        // 只针对满置信度的iot意图
        if ((candidate.getConfidence() != 1.0)) {
            return false;
        }
        // 属于全部场景的表达不参与该分组
        if (VarsUtils.isBelongAllScene(vars)) {
            return false;
        }
        // Reached only for an IoT-provider candidate at confidence exactly 1.0 whose expression
        // does not belong to all scenes.
        return SpeakerDecisionUtils.isIotUniqueConfidenceScene(vars);
    }

    /**
     * 匹配场景意图
     *
     * @param candidate 候选意图
     * @param vars 参数变量map
     * @return 能否匹配成功。
     */
    private static boolean isMatchScene(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.MATCH_SCENE.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 意图为非空
     *
     * @param candidate 候选意图
     * @param vars 参数变量map
     * @return 能否匹配成功。
     */
    private static boolean isNonNull(Candidate candidate, Map<String, Object> vars) {
        return candidate != null;
    }

    /**
     * Sorts group 3 by bot skill. Empty input or vars gives an empty list; if the sort yields
     * nothing, the group comes back unchanged and setSameConfidenceLevel is not called; otherwise
     * the sorted list, after setSameConfidenceLevel, replaces the group.
     */
    private List<Candidate> sortByCustomRule(List<Candidate> candidateList, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(vars)) {
            return Collections.emptyList();
        }
        List<Candidate> botSkillList = new GroupCustomSortRule().sortByBotSkill(candidateList, vars);
        if (CollectionUtils.isEmpty(botSkillList)) {
            return candidateList;
        }
        // 技能bot定制排序的意图，直接设置为同一组别的优先级
        SpeakerDecisionUtils.setSameConfidenceLevel(botSkillList, vars);
        return botSkillList;
    }

    /**
     * Same flow as sortByCustomRule for group 1, ordered by update times; vars only feeds
     * setSameConfidenceLevel, yet an empty vars still yields an empty list.
     */
    private List<Candidate> sortByCustomOrder(List<Candidate> candidateList, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(vars)) {
            return Collections.emptyList();
        }
        List<Candidate> sortList = new GroupCustomSortRule().sortByUpdateTimes(candidateList);
        if (CollectionUtils.isEmpty(sortList)) {
            return candidateList;
        }
        // 定制排序的意图，直接设置为同一组别的优先级
        SpeakerDecisionUtils.setSameConfidenceLevel(sortList, vars);
        return sortList;
    }

    /**
     * Builds a new fixed-size list of the five ids on each call; isSkillLayout tests membership
     * against it.
     */
    private List<String> getSkillLearningIntentIds() {
        return Arrays.asList(Intention.OPEN_SKILL_LEARNING.getIntentId(),
                Intention.MATCH_SKILL_LEARNING.getIntentId(),
                Intention.MATCH_SKILL_LAYOUT.getIntentId(),
                Intention.MATCH_SCENARIO_LAYOUT.getIntentId(),
                Intention.MATCH_SCENARIO_LAYOUT_FUZZY.getIntentId());
    }

    private static boolean isSmartTraining(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return Intention.MATCH_SMART_TRAINING.getIntentId().equals(candidate.getIntentId());
    }

    private boolean isSkillLayout(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        return getSkillLearningIntentIds().contains(candidate.getIntentId());
    }

    private static boolean isLowerPriorityWake(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        if (!VarsUtils.isOldSpeaker(vars)) {
            return false;
        }
        return Intention.COORDINATE_WAKE_LOWER_PRIORTITY.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isBotSkillTrigger(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null) {
            return false;
        }
        // Matches the bot-skill trigger intent or any candidate that carries skill info, whatever
        // its intent id.
        return Intention.TRIGGER_BOTSKILL.getIntentId().equals(candidate.getIntentId())
                || candidate.getSkillInfo() != null;
    }

    /**
     * 按照置信度分组并排序
     *
     * @param candidateList 候选意图列表
     * @param vars 参数变量map
     * @return 最终候选意图列表
     */
    public List<Candidate> groupBySameConfidence(List<Candidate> candidateList, Map<String, Object> vars) {
        // Empty lists, empty vars and lists that isEmptyOrSingle accepts come back as the same
        // list object, with no grouping.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(vars)
                || SpeakerDecisionUtils.isEmptyOrSingle(candidateList)) {
            return candidateList;
        }
        List<List<Candidate>> confidenceGroups = group(candidateList, vars);
        if (CollectionUtils.isEmpty(confidenceGroups)) {
            return candidateList;
        }
        // The result is a new list built in group order; empty groups add nothing.
        List<Candidate> finalCandidateList = new LinkedList<>();
        // 按分组顺序追加到最终集合中
        for (int i = 0; i < confidenceGroups.size(); i++) {
            if (CollectionUtils.isEmpty(confidenceGroups.get(i))) {
                continue;
            }
            // 单独针对不同的组别设置优先级
            switch (i) {
                // Case labels must be compile-time constants, which these static final ints are;
                // what the custom sorts return replaces the group in the output.
                case customSortGroupIndex:
                    finalCandidateList.addAll(sortByCustomRule(confidenceGroups.get(i), vars));
                    break;
                case sortByOrderGroupIndex:
                    finalCandidateList.addAll(sortByCustomOrder(confidenceGroups.get(i), vars));
                    break;
                default:
                    // Every other group, including 0 and 8, goes through
                    // applyHiVoiceConfidenceToList and is then appended in its existing order.
                    SpeakerDecisionUtils.applyHiVoiceConfidenceToList(confidenceGroups.get(i), vars);
                    finalCandidateList.addAll(confidenceGroups.get(i));
                    break;
            }
        }
        return finalCandidateList;
    }

    /**
     * 按照置信度分组并设置意图优先级权重
     *
     * @param candidateList 候选意图列表
     * @param vars 参数变量map
     * @return 最终候选意图列表
     */
    public List<Candidate> prioritizeSameConfidence(List<Candidate> candidateList, Map<String, Object> vars) {
        // Unlike groupBySameConfidence, empty input gives a new empty list rather than the input,
        // and a single candidate is still grouped and weighted.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(vars)) {
            return Collections.emptyList();
        }
        List<List<Candidate>> confidenceGroups = this.group(candidateList, vars);
        if (CollectionUtils.isEmpty(confidenceGroups)) {
            return candidateList;
        }
        List<Candidate> finalCandidateList = new LinkedList<>();
        // 按照优先级加入权重并计算最终意图
        SpeakerSubDomainIdSortRule sortRule = new SpeakerSubDomainIdSortRule();
        // Weight is group index plus one: group 0 gets 1.0F, group 4 gets 5.0F, and group 8 has
        // 9.0F passed to sortCandidates, whose result is appended instead of the group.
        for (int i = 0; i < confidenceGroups.size(); i++) {
            if (CollectionUtils.isEmpty(confidenceGroups.get(i))) {
                continue;
            }
            // 单独针对不同的组别设置优先级
            if (i == subDomainSortGroupIndex) {
                finalCandidateList.addAll(
                        sortRule.sortCandidates(confidenceGroups.get(i), vars, i + 1.0F));
            } else {
                VisualIntentDecisionUtils.setIntentPriorityWeight(confidenceGroups.get(i), i + 1.0F);
                finalCandidateList.addAll(confidenceGroups.get(i));
            }
        }
        return finalCandidateList;
    }

    /**
     * Each getter returns the same instance the constructor put into its pattern, so callers reuse
     * exactly this matching logic.
     */
    public Constraint<Candidate> getBotSkillConstraint() {
        return botSkillConstraint;
    }

    public Constraint<Candidate> getLowerPriorityWakeConstraint() {
        return lowerPriorityWakeConstraint;
    }

    public Constraint<Candidate> getSkillLayoutConstraint() {
        return skillLayoutConstraint;
    }

    public Constraint<Candidate> getMatchSceneConstraint() {
        return matchSceneConstraint;
    }

    public Constraint<Candidate> getOpenQaConstraint() {
        return openQaConstraint;
    }

    public Constraint<Candidate> getNonNullConstraint() {
        return nonNullConstraint;
    }

    public Constraint<Candidate> getSkillCombinationConstraint() {
        return skillCombinationConstraint;
    }

    public Constraint<Candidate> getSmartTrainingConstraint() {
        return smartTrainingConstraint;
    }

    public Constraint<Candidate> getIotConfidenceConstraint() {
        return iotConfidenceConstraint;
    }
}
