/*
 * Decides the final intent for speaker cloud requests. decideIntent passes the candidates through
 * IoT confidence scoring, filtering, cross-device media sorting, humor, story and play-control
 * rules and chain selection, and stops with FAILED or an early result when a stage yields nothing.
 * The constructor registers an ordered pattern list whose positions become group numbers.
 * applyVisualPriority takes visual intents out before grouping and merges them back after
 * sortGroups has weighted, sorted and joined each group in group order.
 */
package com.huawei.decision.intention.speaker.smartcloud.group;

import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.basegroup.BaseGroupRule;
import com.huawei.decision.intention.base.crossdevicemediasort.CrossDeviceMediaSortRule;
import com.huawei.decision.intention.base.customgroup.GroupCustomSortRule;
import com.huawei.decision.intention.base.playcontrol.PlayControlRule;
import com.huawei.decision.intention.base.selectchain.humor.HumorPlayControlRule;
import com.huawei.decision.intention.base.selectchain.humor.StoryPlayControlRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.speaker.smartcloud.customscene.SpeakerCustomSceneRule;
import com.huawei.decision.intention.speaker.smartcloud.filter.SpeakerSmartCloudFilterRuleImpl;
import com.huawei.decision.intention.speaker.smartcloud.sort.SpeakerSortRule;
import com.huawei.decision.intention.speaker.util.SpeakerDecisionUtils;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.SelectFilterUtils;
import com.huawei.decision.util.VarsUtils;
import com.huawei.decision.util.VisualIntentDecisionUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * The two group-index constants below are positions in the pattern list built by the constructor,
 * so reordering or inserting patterns changes which group receives custom handling in sortGroups.
 */
public class SpeakerSmartCloudGroupRuleImpl extends BaseGroupRule {
    // 自定义排序的组ID
    private static final int CUSTOM_SORT_GROUP_INDEX = 10;

    // 自定义场景的组ID
    private static final int CUSTOM_SCENE_GROUP_INDEX = 21;

    private static final int UNUSED_GROUP_SIZE = 14;

    // 第一个构造规则值
    private static final int FIRST_PATTERN_GROUP_SIZE = 21;

    // 第二个构造规则值
    private static final int SECOND_PATTERN_GROUP_SIZE = 39;

    // 构造规则
    private static final int TOTAL_PATTERN_CAPACITY = 61;

    /**
     * A pattern's position in patternList is its group number, and sortGroups relies on that
     * numbering to pick each group's handling and weight.
     */
    public SpeakerSmartCloudGroupRuleImpl() {
        // TOTAL_PATTERN_CAPACITY only presizes the list; its real length is what the two builders
        // add plus the one fallback pattern.
        List<Pattern<Candidate>> patternList = new ArrayList<>(TOTAL_PATTERN_CAPACITY);
        List<Pattern<Candidate>> firstPatterns = buildFirstPatterns();
        patternList.addAll(firstPatterns);
        // This pattern lands at index 21, right after groups 0-20 from buildFirstPatterns, which
        // is CUSTOM_SCENE_GROUP_INDEX, so its matches go through SpeakerCustomSceneRule; adding an
        // entry to the first list moves it off that index.
        patternList.add(Pattern.ofConstraint(getFallbackIntentConstraint()));
        List<Pattern<Candidate>> secondPatterns = buildSecondPatterns();
        patternList.addAll(secondPatterns);
        setPatterns(patternList);
    }

    /**
     * Twenty-one patterns, groups 0-20. Group 10 (getCancelConstraint) is the group handled by
     * CUSTOM_SORT_GROUP_INDEX. The capacity value only sizes the list, so adding an entry still
     * works, but it shifts the later indices.
     */
    private List<Pattern<Candidate>> buildFirstPatterns() {
        // The instance initializer appends one group per add call, so the order of the lines below
        // is the group order.
        return new ArrayList<Pattern<Candidate>>(FIRST_PATTERN_GROUP_SIZE) {
            {
                // 连续聆听任务
                add(Pattern.ofConstraint(getContinuousListeningConstraint()));
                // 全局退出
                add(Pattern.ofConstraint(getGlobalExitConstraint()));
                // 语音助手退出
                add(Pattern.ofConstraint(getExitVoiceAssistantConstraint()));
                // 返回主屏幕
                add(Pattern.ofConstraint(getBackHomescreenConstraint()));
                // 铃声闹钟关闭
                add(Pattern.ofConstraint(getAlarmRingCloseConstraint()));
                // 关闭
                add(Pattern.ofConstraint(getCloseConstraint()));
                // 消息拒绝
                add(Pattern.ofConstraint(getDenyServicePushConstraint()));
                // 闲聊内自定义技能
                add(Pattern.ofConstraint(getExitMultiturnCustomConstraint()));
                // 静默退出
                add(Pattern.ofConstraint(getExitQuietlyConstraint()));
                // 退出
                add(Pattern.ofConstraint(getExitMultiturnConstraint()));
                // 取消
                add(Pattern.ofConstraint(getCancelConstraint()));
                // 打断
                add(Pattern.ofConstraint(getInterruptConstraint()));
                // 技能未知意图
                add(Pattern.ofConstraint(getBotSkillUnknownConstraint()));
                // 关闭闲聊模式
                add(Pattern.ofConstraint(getTurnOffChatModeConstraint()));

                // 闲聊场景下属于LLM续流的意图
                add(Pattern.ofConstraint(getFollowupDelegatingConstraint()));
                // The three delegating groups (14-16) come before the three non-delegating ones
                // (17-19), so their matches appear earlier in the list that sortGroups
                // concatenates.
                add(Pattern.ofConstraint(getCarryonDelegatingConstraint()));
                add(Pattern.ofConstraint(getMultiturnDelegatingConstraint()));

                // 闲聊场景下不属于LLM续流的意图
                add(Pattern.ofConstraint(getFollowupNotDelegatingConstraint()));
                add(Pattern.ofConstraint(getCarryonNotDelegatingConstraint()));
                add(Pattern.ofConstraint(getMultiturnNotDelegatingConstraint()));
                // 高优芯片意图
                add(Pattern.ofConstraint(getHighPriorityChipsConstraint()));
            }
        };
    }

    /**
     * These groups follow the fallback-intent group, so the first one (getChatGeneralConstraint)
     * is group 22 and gets weight 24 from applyGroupWeight; SECOND_PATTERN_GROUP_SIZE only
     * presizes the list.
     */
    private List<Pattern<Candidate>> buildSecondPatterns() {
        return new ArrayList<Pattern<Candidate>>(SECOND_PATTERN_GROUP_SIZE) {
            {
                // 闲聊，开心聊天
                add(Pattern.ofConstraint(getChatGeneralConstraint()));
                // 优质其他意图
                add(Pattern.ofConstraint(getPriorityOthersConstraint()));
                // 关闭闹铃,焦点之外
                add(Pattern.ofConstraint(getCloseRingConstraint()));
                // 焦点匹配的计算器股票和未找到计算器股票
                add(Pattern.ofConstraint(getCalculatorStockConstraint()));
                // 关键词搜索网站
                add(Pattern.ofConstraint(getSearchWebsiteConstraint()));
                // 兜底确认不澄清
                add(Pattern.ofConstraint(getFallbackNotClarifyConstraint()));
                // 百科词条和翻译
                add(Pattern.ofConstraint(getEncyclopediaQaConstraint()));
                // 人设闲聊
                add(Pattern.ofConstraint(getPersonaChatConstraint()));
                // FAQ问答
                add(Pattern.ofConstraint(getGeneralizedQaConstraint()));
                // 广义问答兜底百科
                add(Pattern.ofConstraint(getGeneralizedQaBaikeConstraint()));
                // 查询健康
                add(Pattern.ofConstraint(getQueryHealthConstraint()));
                // APP百科
                add(Pattern.ofConstraint(getAppEncyclopediaConstraint()));
                // 查询是谁
                add(Pattern.ofConstraint(getPersonNameEntityConstraint()));
                // 查询人物
                add(Pattern.ofConstraint(getPersonEncyclopediaConstraint()));
                // 查询诗词
                add(Pattern.ofConstraint(getPoetryEncyclopediaConstraint()));
                // 查询名言警句
                add(Pattern.ofConstraint(getFamousSentenceConstraint()));
                // 其他文学百科
                add(Pattern.ofConstraint(getLiteratureEncyclopediaConstraint()));
                // 媒体兜底
                add(Pattern.ofConstraint(getMediaFallbackConstraint()));
                // 观星问答
                add(Pattern.ofConstraint(getStarQaConstraint()));
                // 低置信度意图
                add(Pattern.ofConstraint(getIotLowConfidenceConstraint()));
                // 闲聊问答
                add(Pattern.ofConstraint(getChitchatQaConstraint()));
                // PA闲聊风控
                add(Pattern.ofConstraint(getChatRiskControlConstraint()));
                // 文本搜索映射cache优质意图
                add(Pattern.ofConstraint(getChatCacheConstraint()));
                // 搜索知识图谱
                add(Pattern.ofConstraint(getSearchKgConstraint()));
                // 搜索百科
                add(Pattern.ofConstraint(getSearchEncyclopediaConstraint()));
                // 搜索深度问答
                add(Pattern.ofConstraint(getSearchDeepQaConstraint()));
                // 搜索百科问答
                add(Pattern.ofConstraint(getFallbackEncyclopediaQaConstraint()));
                // 搜索闲聊
                add(Pattern.ofConstraint(getSearchChatConstraint()));
                // 搜索网页
                add(Pattern.ofConstraint(getSearchWebConstraint()));
                // 低优先级意图
                add(Pattern.ofConstraint(getLowPriorityConstraint()));
                // 能力类技能或问答
                add(Pattern.ofConstraint(getChipsSkillOrQaConstraint()));
                // 端可落的IOT
                add(Pattern.ofConstraint(getIotCloudAllSceneConstraint()));
                // 建议类低优先级的意图
                add(Pattern.ofConstraint(getSuggestLowPriorityConstraint()));
                // 匹配场景
                add(Pattern.ofConstraint(getMatchSceneFallbackConstraint()));
                // 纯问答
                add(Pattern.ofConstraint(getQaConstraint()));
                // LLM
                add(Pattern.ofConstraint(getLlmGenerateConstraint()));
            }
        };
    }

    /**
     * After calibration, the intents chosen by finalVisualIntentFilter are removed from
     * sortCandidates, which is the caller's list and is changed in place. The rest are grouped and
     * sorted, and visualPriorityDecision then combines the sorted list with the removed visual
     * intents.
     */
    private void applyVisualPriority(Map<String, Object> globalVars, ResultIntent resultIntent,
            List<Candidate> sortCandidates) {
        VisualIntentDecisionUtils.visualPriorityCalibrateHandler(sortCandidates, 15.0F);
        List<Candidate> visualIntents = VisualIntentDecisionUtils.finalVisualIntentFilter(sortCandidates);
        if (CollectionUtils.isNotEmpty(visualIntents)) {
            // removeAll matches by equals, so every element equal to a visual intent leaves the
            // list, duplicates included.
            sortCandidates.removeAll(visualIntents);
        }
        // If the removal empties the list, sortGroups returns it unchanged and only the visual
        // intents are left for the merge.
        List<Candidate> candidateList = sortGroups(globalVars, sortCandidates);
        candidateList = VisualIntentDecisionUtils.visualPriorityDecision(candidateList, visualIntents);
        // Both reorder steps are called for their effect on candidateList, and the
        // force-change-domain move runs after the switch-domain reorder.
        reorderForSwitchDomain(candidateList, globalVars);
        moveForceChangeDomainFirst(candidateList, globalVars);
        resultIntent.setCandidates(ResultIntent.buildResultCandidate(candidateList));
        IntentDecisionUtils.resetResultCode(resultIntent);
        // A grouped response is built only in the multi-intent switch scene; otherwise
        // resultIntent carries just the candidate list.
        if (VarsUtils.isMultiIntentSwitchScene(globalVars)) {
            buildGroupResponse(resultIntent, candidateList, globalVars);
        }
    }

    /**
     * The weight is the group number plus one up to group 21 and plus two beyond it. For example,
     * group 0 gets 1.0, group 10 gets 11.0, group 21 gets 22.0 and group 22 gets 24, so no group
     * receives 23.
     */
    private void applyGroupWeight(List<Candidate> sortCandidates, int groupId) {
        if (groupId > CUSTOM_SCENE_GROUP_INDEX) {
            VisualIntentDecisionUtils.setGroupPriorityWeight(sortCandidates, groupId + 2);
        } else {
            VisualIntentDecisionUtils.setGroupPriorityWeight(sortCandidates, groupId + 1.0f);
        }
    }

    /**
     * Empty or null input is returned as is. Otherwise the index of each list returned by group is
     * taken as the group number. Empty groups are skipped without weighting, and the handled
     * non-empty groups are appended in ascending group order.
     */
    private List<Candidate> sortGroups(Map<String, Object> globalVars, List<Candidate> sortCandidates) {
        if (CollectionUtils.isEmpty(sortCandidates)) {
            return sortCandidates;
        }
        List<List<Candidate>> candidates = group(sortCandidates, globalVars);
        List<Candidate> candidateList = new LinkedList<>();
        // One instance of each shared sorter serves every group, while a SpeakerCustomSceneRule is
        // created only when group 21 has candidates.
        GroupCustomSortRule groupCustomSortRule = new GroupCustomSortRule();
        SpeakerSortRule speakerSortRule = new SpeakerSortRule();
        for (int i = 0; i < candidates.size(); i++) {
            List<Candidate> candidateIntents = candidates.get(i);
            if (CollectionUtils.isNotEmpty(candidateIntents)) {
                // Weighting runs before the group's own sort or filter, so those steps see the
                // weighted candidates.
                applyGroupWeight(candidateIntents, i);
                switch (i) {
                    // Group 10 holds getCancelConstraint matches, which are ordered by task type
                    // instead of by the speaker select chain.
                    case CUSTOM_SORT_GROUP_INDEX:
                        candidateIntents = groupCustomSortRule.sortByTaskType(candidateIntents, globalVars);
                        candidateList.addAll(candidateIntents);
                        break;
                    // Group 21 holds getFallbackIntentConstraint matches, which are filtered by
                    // SpeakerCustomSceneRule instead of being sorted.
                    case CUSTOM_SCENE_GROUP_INDEX:
                        SpeakerCustomSceneRule speakerCustomSceneRule = new SpeakerCustomSceneRule();
                        candidateIntents = speakerCustomSceneRule.filterCustomScene(candidateIntents, globalVars);
                        candidateList.addAll(candidateIntents);
                        break;
                    // Each other group goes through SpeakerSortRule, which can return an empty
                    // list and so drop the whole group.
                    default:
                        candidateIntents = speakerSortRule.sortCandidates(candidateIntents, globalVars);
                        candidateList.addAll(candidateIntents);
                        break;
                }
            }
        }
        return candidateList;
    }

    /**
     * The stages run in a fixed order, each taking the previous stage's output. An absent Optional
     * from the filter or from the play-control rule returns a new FAILED result and drops whatever
     * was already written to resultIntent.
     */
    @Override
    public ResultIntent decideIntent(List<Candidate> candidateList, Map<String, Object> globalVars) {
        ResultIntent resultIntent = new ResultIntent(ResultCode.SUCCESS);
        // With no candidates or no global variables, no rule runs, and the result is SUCCESS with
        // the input passed straight to buildResultCandidate.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(globalVars)) {
            resultIntent.setCandidates(ResultIntent.buildResultCandidate(candidateList));
            return resultIntent;
        }
        // IoT confidence is applied to the whole list before any filtering.
        SpeakerDecisionUtils.applyIotConfidenceToList(candidateList, globalVars);
        Optional<List<Candidate>> opt =
                new SpeakerSmartCloudFilterRuleImpl().filterCandidates(candidateList, globalVars);
        if (!opt.isPresent()) {
            return new ResultIntent(ResultCode.FAILED);
        }
        List<Candidate> filteredCandidateList = opt.get();
        // fillEmptyCandidates is checked after every stage that can shrink the list; a true result
        // ends the decision with resultIntent as filled there.
        if (fillEmptyCandidates(resultIntent, filteredCandidateList)) {
            return resultIntent;
        }
        CrossDeviceMediaSortRule crossDeviceMediaSortRule = new CrossDeviceMediaSortRule();
        filteredCandidateList = crossDeviceMediaSortRule.sortByDefaultPriority(filteredCandidateList, globalVars);
        if (fillEmptyCandidates(resultIntent, filteredCandidateList)) {
            return resultIntent;
        }
        // Humor play control runs first, and story play control works on its output.
        List<Candidate> humorPlayControlCandidate =
            new HumorPlayControlRule().apply(filteredCandidateList, globalVars);
        List<Candidate> storyPlayControlCandidate =
            new StoryPlayControlRule().apply(humorPlayControlCandidate, globalVars);
        // applyPhoneRule also receives resultIntent, so it can write into the result as well as
        // return the list.
        Optional<List<Candidate>> optCandidateList =
                new PlayControlRule().applyPhoneRule(storyPlayControlCandidate, globalVars, resultIntent);
        if (!optCandidateList.isPresent()) {
            return new ResultIntent(ResultCode.FAILED);
        }
        filteredCandidateList = optCandidateList.get();
        if (fillEmptyCandidates(resultIntent, filteredCandidateList)) {
            return resultIntent;
        }
        filteredCandidateList = SelectFilterUtils.filterChainSelect(filteredCandidateList, globalVars);
        if (fillEmptyCandidates(resultIntent, filteredCandidateList)) {
            return resultIntent;
        }
        // applyVisualPriority writes the final candidates and the reset result code into
        // resultIntent itself.
        applyVisualPriority(globalVars, resultIntent, filteredCandidateList);
        return resultIntent;
    }
}
