/*
 * Arbitrates phone intents. decideIntent passes the model candidates through a fixed chain of
 * steps: user-guide page handling, a pre-filter, removal of extended intents in vision mode,
 * complaint tagging, cross-device media sorting, humor, story and play-control rules, and
 * chain-select filtering. It stops early with FAILED or an empty result when a step yields
 * nothing. The survivors are split into visual display candidates and the rest. The rest are
 * grouped by the inherited group method using the ordered pattern list set in the constructor.
 * Each group is then weighted and sorted, and the two sets are merged in finishIntentDecision.
 */
package com.huawei.decision.intention.phone;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.basegroup.BaseGroupRule;
import com.huawei.decision.intention.base.crossdevicemediasort.CrossDeviceMediaSortRule;
import com.huawei.decision.intention.base.customgroup.GroupCustomSortRule;
import com.huawei.decision.intention.base.generalgroup.GeneralSortRule;
import com.huawei.decision.intention.base.playcontrol.PlayControlRule;
import com.huawei.decision.intention.base.selectchain.humor.HumorPlayControlRule;
import com.huawei.decision.intention.base.selectchain.humor.StoryPlayControlRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.phone.complains.PhoneComplainVoiceRule;
import com.huawei.decision.intention.phone.filter.PhoneIntentFilterRuleImpl;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.SelectFilterUtils;
import com.huawei.decision.util.VarsUtils;
import com.huawei.decision.util.VisualIntentDecisionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 手机端分组仲裁规则
 *
 */
public class PhoneGroupRuleImpl extends BaseGroupRule {
    /**
     * Used as a group position in sortByGroupRules. In the constructor's pattern list, position 13
     * is the cancel pattern.
     */
    private static final int RANK_INDEX_13 = 13;

    private static final int RANK_INDEX_18 = 18;

    /**
     * Group position 24, which in the constructor's pattern list is the skill-layout pattern;
     * groups here are sorted by update times.
     */
    private static final int RANK_INDEX_24 = 24;

    /**
     * Group position 27, which in the constructor's pattern list is the bot-skill trigger pattern.
     */
    private static final int RANK_INDEX_27 = 27;

    private static final int RANK_INDEX_30 = 30;

    private static final int RANK_INDEX_48 = 48;

    private static final int RANK_INDEX_79 = 79;

    /**
     * Matches phone play intents unless the input carries a Boolean isErrorCode of true. It is
     * exposed through getPlayCandidateConstraint and sits last in the first batch, at position 29.
     */
    private Constraint<Candidate> playCandidateConstraint =
        (candidate, input) -> isVisionHotwordsOrSelectWheel(candidate, input);

    /**
     * 构造方法
     *
     */
    public PhoneGroupRuleImpl() {
        // The capacity is only a hint. The list ends up with 30 first-batch patterns, 1 fallback
        // and 45 second-batch patterns, 76 in all, and their order is the priority order used for
        // grouping.
        List<Pattern<Candidate>> patternList = new ArrayList<>(RANK_INDEX_79);
        patternList.addAll(buildFirstPatterns());

        // The fallback-intent pattern lands at position 30, between the two batches, so it
        // outranks every second-batch rule.
        patternList.add(Pattern.ofConstraint(getFallbackIntentConstraint()));

        patternList.addAll(buildSecondPatterns());
        setPatterns(patternList);
    }

    /**
     * Merges the sorted non-visual candidates with the visual ones, reorders them, writes them
     * into the result, resets its code, and builds a group response only in the multi-intent
     * switch scene.
     */
    private void finishIntentDecision(ResultIntent intent, List<Candidate> candidatesFinal, List<Candidate> visualCandidatesFinal,
        Map<String, Object> variables) {
        // 对最终的候选意图做可视化优先级决策
        List<Candidate> finalCandidates = VisualIntentDecisionUtils
            .visualPriorityDecision(candidatesFinal, visualCandidatesFinal);

        // Both reorderings act on finalCandidates and run before setCandidates, which receives the
        // list in its final order.
        reorderForSwitchDomain(finalCandidates, variables);
        moveForceChangeDomainFirst(finalCandidates, variables);
        intent.setCandidates(ResultIntent.buildResultCandidate(finalCandidates));
        IntentDecisionUtils.resetResultCode(intent);
        if (VarsUtils.isMultiIntentSwitchScene(variables)) {
            // The group response is built from the same reordered list that was written into the
            // result.
            buildGroupResponse(intent, finalCandidates, variables);
        }
    }

    /**
     * 手机端视觉模式下过滤掉扩域意图
     *
     * @param candidates 同分组候选集
     * @param variables  对话仲裁变量
     * @return 过滤后的候选集
     */
    private List<Candidate> filterVisionCandidates(List<Candidate> candidates, Map<String, Object> variables) {
        // The list is returned unchanged unless it is non-empty, vision mode is on and the device
        // is a phone. Extended intents are dropped only when there are at least two candidates.
        // For example, [extended, weather] becomes [weather], while [extended] alone is kept.
        if (CollectionUtils.isEmpty(candidates)) {
            return candidates;
        } else if (!VarsUtils.isVisionMode(variables)) {
            return candidates;
        } else if (!VarsUtils.isBelongTheDevice(variables, DeviceStatus.STATUS_PHONE)) {
            return candidates;
        }
        // 从候选模型结果中获取意图IDList
        List<String> intentIds =
            candidates.stream().map(Candidate::getIntentId).collect(Collectors.toList());
        // 意图ID列表为空时直接返回
        if (CollectionUtils.isEmpty(intentIds)) {
            return candidates;
        }

        // 处于视觉模式下，过滤掉扩域意图
        return (candidates.size() > 1 && intentIds.contains(Intention.EXTENDED_INTENT.getIntentId()))
            ? candidates.stream().filter(candidate -> isNotExtendedIntent(candidate)).collect(Collectors.toList())
            : candidates;
    }

    /**
     * 构建第一批规则列表
     *
     * @return 规则列表
     */
    private List<Pattern<Candidate>> buildFirstPatterns() {
        // An anonymous ArrayList subclass whose instance initializer adds exactly 30 patterns. The
        // add order sets their positions 0 to 29, so inserting or moving an entry shifts the
        // positions that sortByGroupRules switches on.
        return new ArrayList<Pattern<Candidate>>(RANK_INDEX_30) {
            {
                add(Pattern.ofConstraint(getContinuousListeningConstraint())); // 连续拾音
                add(Pattern.ofConstraint(getGlobalExitConstraint())); // 全局退出
                add(Pattern.ofConstraint(getExitVoiceAssistantConstraint())); // 关闭语音助手
                add(Pattern.ofConstraint(getVisionHotwordsWheelConstraint())); // 可视化热词控件
                add(Pattern.ofConstraint(getVisionClickConstraint())); // 点击控件
                add(Pattern.ofConstraint(getBackHomescreenConstraint())); // 返回首页
                add(Pattern.ofConstraint(getAlarmRingCloseConstraint())); // 闹钟铃声关闭
                add(Pattern.ofConstraint(getClosePhonePadConstraint())); // 关闭播放控制面板
                add(Pattern.ofConstraint(getDenyServicePushConstraint())); // 主动推送拒答
                add(Pattern.ofConstraint(getExitMultiturnCustomConstraint())); // 自定义退出多轮
                add(Pattern.ofConstraint(getExitQuietlyConstraint())); // 静默退出多轮
                add(Pattern.ofConstraint(getExitMultiturnConstraint())); // 退出多轮
                add(Pattern.ofConstraint(getBackOnlyConstraint())); // 返回
                add(Pattern.ofConstraint(getCancelConstraint())); // 取消
                add(Pattern.ofConstraint(getInterruptConstraint())); // 打断规则
                add(Pattern.ofConstraint(getPhoneCallConstraint())); // 拨打电话规则
                add(Pattern.ofConstraint(getBotSkillUnknownConstraint())); // 语音理解bot候选抑制规则
                add(Pattern.ofConstraint(getTurnOffChatModeConstraint())); // 关闭对话模式规则

                // Positions 18 to 23 hold the delegating and non-delegating variants of follow-up,
                // carry-on and multi-turn.
                add(Pattern.ofConstraint(getFollowupDelegatingConstraint())); // 续话开启扩域
                add(Pattern.ofConstraint(getCarryonDelegatingConstraint())); // 接话开启扩域
                add(Pattern.ofConstraint(getMultiturnDelegatingConstraint())); // 多轮开启扩域
                add(Pattern.ofConstraint(getFollowupNotDelegatingConstraint())); // 续话未开启扩域
                add(Pattern.ofConstraint(getCarryonNotDelegatingConstraint())); // 接话未开启扩域
                add(Pattern.ofConstraint(getMultiturnNotDelegatingConstraint())); // 多轮未开启扩域

                // Position 24 is skill layout, and position 27, two lines below, is bot-skill
                // trigger; both get custom sorting.
                add(Pattern.ofConstraint(getSkillLayoutConstraint())); // 卡片类意图上屏
                add(Pattern.ofConstraint(getMatchSceneConstraint())); // 适配场景
                add(Pattern.ofConstraint(getHighPriorityChipsConstraint())); // 高优先级屏显控件
                add(Pattern.ofConstraint(getTriggerBotSkillConstraint())); // 明确技能触发规则
                add(Pattern.ofConstraint(getContinuousMediaConstraint())); // 媒体播放意图连续对话处理逻辑

                add(Pattern.ofConstraint(playCandidateConstraint)); // 手机端播放意图
            }
        };
    }

    /**
     * 构建第二批规则列表
     *
     * @return 规则列表
     */
    private List<Pattern<Candidate>> buildSecondPatterns() {
        // Adds 45 patterns, which follow the fallback and occupy positions 31 to 75 in the
        // constructor's list.
        return new ArrayList<Pattern<Candidate>>(RANK_INDEX_48) {
            {
                // 通用chat意图规则
                add(Pattern.ofConstraint(getChatGeneralConstraint()));
                add(Pattern.ofConstraint(getPriorityOthersConstraint()));
                add(Pattern.ofConstraint(getCloseRingConstraint()));

                add(Pattern.ofConstraint(getCalculatorStockConstraint()));
                add(Pattern.ofConstraint(getSearchWebsiteConstraint()));
                add(Pattern.ofConstraint(getFallbackNotClarifyConstraint()));
                add(Pattern.ofConstraint(getEncyclopediaQaConstraint())); // 百科问答规则
                add(Pattern.ofConstraint(getPersonaChatConstraint()));
                add(Pattern.ofConstraint(getGeneralizedQaConstraint())); // 通用搜索知识问答规则
                add(Pattern.ofConstraint(getGeneralizedQaBaikeConstraint()));
                add(Pattern.ofConstraint(getMedicineEncyclopediaConstraint())); // 药品实体识别规则
                add(Pattern.ofConstraint(getQueryHealthConstraint()));
                add(Pattern.ofConstraint(getAppEncyclopediaConstraint()));

                add(Pattern.ofConstraint(getPersonNameEntityConstraint())); // 人名实体
                add(Pattern.ofConstraint(getPoetryEncyclopediaConstraint())); // 诗词百科规则
                add(Pattern.ofConstraint(getFamousSentenceConstraint())); // 名句规则
                add(Pattern.ofConstraint(getMediaFallbackConstraint()));

                add(Pattern.ofConstraint(getStarQaConstraint())); // 明星问答
                add(Pattern.ofConstraint(getSearchEngineConstraint())); // 搜索引擎兜底

                // 聊天规则
                add(Pattern.ofConstraint(getEmotionConstraint()));
                add(Pattern.ofConstraint(getChitchatQaConstraint()));
                add(Pattern.ofConstraint(getChatCompetitorConstraint()));

                add(Pattern.ofConstraint(getLowPriorityConstraint()));
                add(Pattern.ofConstraint(getChatOtherConstraint()));
                add(Pattern.ofConstraint(getChatRiskControlConstraint()));
                add(Pattern.ofConstraint(getChitchatConstraint()));
                add(Pattern.ofConstraint(getChitchatTemplateConstraint()));
                add(Pattern.ofConstraint(getEncyclopediaCacheConstraint()));
                add(Pattern.ofConstraint(getChatCacheConstraint()));
                add(Pattern.ofConstraint(getWebCacheConstraint()));
                add(Pattern.ofConstraint(getDistributeWikiConstraint()));
                add(Pattern.ofConstraint(getSearchKgConstraint()));

                add(Pattern.ofConstraint(getSearchEncyclopediaConstraint())); // 搜索百科
                add(Pattern.ofConstraint(getQaConstraint())); // 知识问答
                add(Pattern.ofConstraint(getLlmGenerateQaConstraint()));
                add(Pattern.ofConstraint(getLlmGenerateConstraint()));
                add(Pattern.ofConstraint(getSearchDeepQaConstraint()));
                add(Pattern.ofConstraint(getFallbackEncyclopediaQaConstraint()));

                add(Pattern.ofConstraint(getSearchChatConstraint()));
                add(Pattern.ofConstraint(getSearchWebConstraint()));
                add(Pattern.ofConstraint(getVisionFallbackConstraint()));
                add(Pattern.ofConstraint(getFallbackSearchConstraint())); // 搜索兜底

                add(Pattern.ofConstraint(getChipsSkillOrQaConstraint()));

                // 兜底规则
                add(Pattern.ofConstraint(getSuggestLowPriorityConstraint()));

                // The match-scene fallback is the last pattern, at position 75.
                add(Pattern.ofConstraint(getMatchSceneFallbackConstraint())); // 匹配场景兜底
            }
        };
    }

    /**
     * Sorts the non-visual candidates by group rules, then hands both sets to
     * finishIntentDecision. It returns the same resultIntent it was given.
     */
    private ResultIntent decideAndSort(Map<String, Object> variables, ResultIntent resultIntent,
        List<Candidate> candidatesAppIds, List<Candidate> visualCandidatesFinal) {
        // 从候选集中移除可视化意图
        if (CollectionUtils.isNotEmpty(visualCandidatesFinal)) {
            // removeAll mutates the caller's list and relies on Candidate equality. The removed
            // visual candidates come back in during visualPriorityDecision.
            candidatesAppIds.removeAll(visualCandidatesFinal);
        }

        // If only visual candidates remain, the final decision receives this empty, immutable list
        // as its non-visual part.
        List<Candidate> candidatesFinals = Collections.emptyList();
        // 对候选集进行域重排序
        if (CollectionUtils.isNotEmpty(candidatesAppIds)) {
            candidatesFinals = sortByGroupRules(variables, candidatesAppIds);
        }
        finishIntentDecision(resultIntent, candidatesFinals, visualCandidatesFinal, variables);
        return resultIntent;
    }

    private static boolean isNotExtendedIntent(Candidate candidate) {
        // Calling equals on the constant keeps a null intent id from throwing and treats it as not
        // extended.
        return !Intention.EXTENDED_INTENT.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isUserGuideIntent(Map variables, Candidate candidate) {
        // A candidate qualifies when its intent id is in the user-guide page's supported intent
        // list.
        return VarsUtils.getUserGuidePageIntentsData(variables).contains(candidate.getIntentId());
    }

    /**
     * Appends each non-empty group in group order, so every candidate of an earlier group precedes
     * all later ones; only ordering within a group varies.
     */
    private List<Candidate> sortByGroupRules(Map<String, Object> variables, List<Candidate> candidatesAppIds) {
        List<List<Candidate>> groups = group(candidatesAppIds, variables);
        List<Candidate> candidatesFinals = new LinkedList<>();
        GroupCustomSortRule groupCustomSortRule = new GroupCustomSortRule();
        GeneralSortRule generalSortRule = new GeneralSortRule();
        for (int i = 0; i < groups.size(); i++) {
            // Empty groups are skipped but still consume their index, so weights and switch cases
            // stay tied to list position.
            if (CollectionUtils.isNotEmpty(groups.get(i))) {
                // 对分组规则进行排序赋权分数
                VisualIntentDecisionUtils
                    .setGroupPriorityWeight(groups.get(i), i + 1.0F);
                // Positions 13, 24 and 27 use custom sorts (task type, update times, bot skill);
                // every other position uses the general sort.
                switch (i) {
                    case RANK_INDEX_13:
                        candidatesFinals.addAll(groupCustomSortRule.sortByTaskType(groups.get(i), variables));
                        break;
                    case RANK_INDEX_24:
                        candidatesFinals.addAll(groupCustomSortRule.sortByUpdateTimes(groups.get(i)));
                        break;
                    case RANK_INDEX_27:
                        candidatesFinals.addAll(groupCustomSortRule.sortByBotSkill(groups.get(i), variables));
                        break;
                    default:
                        // 其他情况按照常规排序
                        candidatesFinals.addAll(generalSortRule.sortCandidates(groups.get(i), variables));
                        break;
                }
            }
        }
        return candidatesFinals;
    }

    private Optional<List<Candidate>> applyPlayControl(Map<String, Object> variables, ResultIntent resultIntent,
        List<Candidate> filterCandidates) {
        // A new PlayControlRule is created per call. It may write into resultIntent, and an empty
        // Optional makes decideIntent return FAILED.
        return new PlayControlRule().applyPhoneRule(filterCandidates, variables, resultIntent);
    }

    /**
     * Returns true when the page decides the result on its own. With exactly one supported
     * candidate, that candidate becomes the sole result. With none, the code becomes
     * USER_GUIDE_PAGE_NO_SUPPORT_INTENT and no candidates are set. With two or more it returns
     * false and normal arbitration continues; for example, three candidates of which two are
     * supported go on through the pipeline.
     */
    private boolean handleUserGuidePage(List<Candidate> candidates, Map<String, Object> variables,
        ResultIntent resultIntent) {
        if (!VarsUtils.isUserGuidePage(variables)) {
            return false;
        }
        // 筛选用户引导页支持的意图
        List<Candidate> userGuidePageCandidates =
            candidates.stream().filter(candidate -> isUserGuideIntent(variables, candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(userGuidePageCandidates)) {
            if (userGuidePageCandidates.size() == 1) {
                resultIntent.setCandidates(ResultIntent.buildResultCandidate(userGuidePageCandidates));
                return true;
            } else {
                // 多个意图时不在此处决策
                return false;
            }
        }
        resultIntent.setResultCode(ResultCode.USER_GUIDE_PAGE_NO_SUPPORT_INTENT);
        return true;
    }

    /**
     * 判断候选是否为手机端播放意图，错误码场景下不成立
     *
     * @param candidate 候选意图
     * @param input 对话仲裁变量
     * @return 是否为手机端播放意图
     */
    private static boolean isVisionHotwordsOrSelectWheel(Candidate candidate, Map input) {
        // A missing or non-Boolean isErrorCode counts as false. A null candidate or an empty input
        // never matches.
        return candidate != null && !MapUtils.isEmpty(input)
                && (!(input.get("isErrorCode") instanceof Boolean) || !((Boolean) input
                .get("isErrorCode")))
                && PlayControlIntentUtils.isPhonePlayIntent(candidate);
    }

    /**
     * 获取重排序且过滤后的候选集
     *
     * @param candidates 模型原始输出的候选集
     * @param variables  对话仲裁输入变量
     * @return 重排序且过滤后的候选集
     */
    @Override
    public ResultIntent decideIntent(List<Candidate> candidates, Map<String, Object> variables) {
        // This SUCCESS result is shared by the later steps, which may fill it before an early
        // return.
        ResultIntent resultIntent = new ResultIntent(ResultCode.SUCCESS);
        if (!CollectionUtils.isEmpty(candidates) && !MapUtils.isEmpty(variables)) {
            // The user-guide check runs only on devices flagged for it, and only a true return
            // ends arbitration here.
            if (VarsUtils.isUserGuidePageDevice(variables) && handleUserGuidePage(candidates, variables, resultIntent)) {
                return resultIntent;
            }
            // 前置过滤规则
            Optional<List<Candidate>> dropFilteredCandidates =
                new PhoneIntentFilterRuleImpl().filterCandidates(candidates, variables);
            // An empty Optional from the pre-filter yields a fresh FAILED result, discarding
            // resultIntent.
            if (!dropFilteredCandidates.isPresent()) {
                return new ResultIntent(ResultCode.FAILED);
            }
            // 视觉模式下过滤候选集
            List<Candidate> filterCandidates = filterVisionCandidates(dropFilteredCandidates.get(), variables);
            // 候选集为空时直接返回
            if (fillEmptyCandidates(resultIntent, filterCandidates)) {
                return resultIntent;
            }

            // 投诉类别打标
            new PhoneComplainVoiceRule().applyComplainVoiceRule(filterCandidates, variables);
            // 跨设备媒体排序
            List<Candidate> candidatesEnhanced =
                new CrossDeviceMediaSortRule().sortByDefaultPriority(filterCandidates, variables);

            // 候选集为空时直接返回
            if (fillEmptyCandidates(resultIntent, candidatesEnhanced)) {
                return resultIntent;
            }

            // 幽默类播放控制
            List<Candidate> candidateAfterMiao = new HumorPlayControlRule().apply(candidatesEnhanced, variables);

            // 故事类播放控制
            candidateAfterMiao = new StoryPlayControlRule().apply(candidateAfterMiao, variables);

            // 媒体播放控制规则处理
            Optional<List<Candidate>> filterListOptional =
                applyPlayControl(variables, resultIntent, candidateAfterMiao);
            if (!filterListOptional.isPresent()) {
                return new ResultIntent(ResultCode.FAILED);
            }
            List<Candidate> filterList = filterListOptional.get();
            // 播放控制后无结果
            if (fillEmptyCandidates(resultIntent, filterList)) {
                return resultIntent;
            }

            // 链式选择的规则过滤
            filterList = SelectFilterUtils.filterChainSelect(filterList, variables);

            // 选择无结果
            if (fillEmptyCandidates(resultIntent, filterList)) {
                return resultIntent;
            }

            // 校准可视化意图的上屏优先级
            VisualIntentDecisionUtils.visualPriorityCalibrateHandler(filterList, 19.0F);

            // 取出可视化上屏的意图候选
            List<Candidate> visualCandidatesFinal =
                VisualIntentDecisionUtils.finalVisualIntentFilter(filterList);
            // filterList is passed on and loses its visual candidates inside decideAndSort.
            return decideAndSort(variables, resultIntent, filterList, visualCandidatesFinal);
        }
        // Reached when candidates or variables are null or empty.
        return new ResultIntent(ResultCode.FAILED);
    }

    /**
     * 获取手机端播放意图的仲裁条件
     *
     * @return 仲裁条件
     */
    public Constraint<Candidate> getPlayCandidateConstraint() {
        // Returns the same constraint instance that the first batch of patterns uses.
        return this.playCandidateConstraint;
    }
}
