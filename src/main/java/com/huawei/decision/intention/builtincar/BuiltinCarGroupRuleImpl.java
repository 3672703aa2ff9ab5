/*
 * Decides the winning intent for the in-car scenario by passing candidates through a fixed chain:
 * business filtering, cross-device media sorting, the humor, story, news and in-car play-control
 * rules, then the chain selector. The list is then split into visual intents and the rest. The
 * rest is grouped, each group is weighted and sorted, and the visual-priority step merges both
 * lists before finalizeCandidates is called. A smart-home friendly reply may then replace the
 * result code. The single hdPlayControlConstraint instance serves both as a pattern and as the
 * return value of getPlayControlConstraint.
 */
package com.huawei.decision.intention.builtincar;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.basegroup.BaseGroupRule;
import com.huawei.decision.intention.base.crossdevicemediasort.CrossDeviceMediaSortRule;
import com.huawei.decision.intention.base.customgroup.GroupCustomSortRule;
import com.huawei.decision.intention.base.generalgroup.GeneralSortRule;
import com.huawei.decision.intention.base.selectchain.humor.HumorPlayControlRule;
import com.huawei.decision.intention.base.selectchain.humor.StoryPlayControlRule;
import com.huawei.decision.intention.base.selectchain.newsplaycontrol.NewsPlayControlRule;
import com.huawei.decision.intention.builtincar.filter.BuiltinCarIntentFilterRuleImpl;
import com.huawei.decision.intention.builtincar.mediaplaycontrol.BuiltinCarPlayControlIntentRuleImpl;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.PlayControlIntentUtils;
import com.huawei.decision.util.SelectFilterUtils;
import com.huawei.decision.util.SmartHomeClashIntentUtils;
import com.huawei.decision.util.TextUtils;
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
 * 车内项目组案场级实现类
 */
public class BuiltinCarGroupRuleImpl extends BaseGroupRule {
    // 按任务类型自定义排序的分组下标
    private static final int CUSTOM_SORT_R_GROUP_INDEX = 12;

    private static final int PATTERN_GROUP_INDEX_17 = 17;

    // 按更新次数自定义排序的分组下标
    private static final int CUSTOM_SORT_W_GROUP_INDEX = 23;

    // 按技能自定义排序的分组下标
    private static final int CUSTOM_SORT_S_GROUP_INDEX = 27;

    // 第一部分
    private static final int PRIMARY_PATTERN_CAPACITY = 30;

    // 第二部分
    private static final int SECONDARY_PATTERN_CAPACITY = 38;

    /**
     * Sized for the thirty primary patterns, the fallback divider and the thirty-five secondary
     * patterns, sixty-six in all, with some headroom; the list still grows if more entries are
     * added.
     */
    private static final int CANDIDATE_LIST_CAPACITY = 69;

    /**
     * Kept in a field so the pattern list and getPlayControlConstraint hand out the same lambda;
     * for each candidate it defers to isExitVoiceAssistantIntent with the decision params.
     */
    private Constraint<Candidate> hdPlayControlConstraint =
            (candidate, params) -> isExitVoiceAssistantIntent(candidate, params);

    /**
     * 构造函数，初始化分组并添加到父类
     */
    public BuiltinCarGroupRuleImpl() {
        // The order of entries here is the order passed to setPatterns: thirty primary
        // constraints, then the fallback-intent constraint at position 30 as the divider, then the
        // secondary ones. Inserting or moving an entry shifts every later pattern, while the
        // CUSTOM_SORT group constants are fixed positions and do not move with it.
        List<Pattern<Candidate>> patternList = new ArrayList<>(CANDIDATE_LIST_CAPACITY);

        //第一部分全局优先排序
        patternList.addAll(buildPrimaryPatterns());

        // 插入getFallbackIntent规则作为排序的分割点
        patternList.add(Pattern.ofConstraint(getFallbackIntentConstraint()));

        //第二部分全局优先排序兜底
        patternList.addAll(buildSecondaryPatterns());
        setPatterns(patternList);
    }

    /**
     * The visual priority decision merges the raw visual selection with the sorted group list.
     * finalizeCandidates then receives that merged list together with resultIntent. The smart-home
     * step inspects resultIntent only after that call, so the three calls must keep this order.
     */
    private void decideVisualIntents(Map<String, Object> vars, ResultIntent resultIntent, List<Candidate> rawSelectedIntent,
            List<Candidate> sortedGroupIntents) {
        // 第三步：用非选择器集合的挑选结果和分组意图集合做优先级比较
        List<Candidate> visionPriorityChoices = VisualIntentDecisionUtils.visualPriorityDecision(sortedGroupIntents, rawSelectedIntent);
        // 第四步：组装最终结果
        finalizeCandidates(visionPriorityChoices, resultIntent, vars);
        // 第五步：如果为智能家居案场需求：智能家居友好回复
        applySmartHomeFriendlyReply(visionPriorityChoices, resultIntent, vars);
    }

    /**
     * Only a Boolean stored under isErrorCode counts; a missing key or a value of another type,
     * such as the string "true", leaves isErrorCode false. Example: isErrorCode true with
     * isNewsPlayControlIntentWin false returns false at once. isErrorCode true with the news flag
     * true, or isErrorCode false, falls through to the HD play-control check.
     */
    private static boolean isExitVoiceAssistantIntent(Candidate candidate, Map<String, Object> params) {
        // A null candidate or empty params never match, and no map lookup happens.
        if (candidate == null || MapUtils.isEmpty(params)) {
            return false;
        }
        boolean isErrorCode = Optional.of(params)
                .map(map -> getErrorCodeValue(map))
                .filter((Object value) -> isBooleanValue2(value))
                .map((Object value) -> toBoolean(value))
                .orElse(false);
        // The news flag likewise counts only when it is a Boolean; any other value, or none,
        // leaves it false.
        Object isNews = params.get("isNewsPlayControlIntentWin");
        boolean isNewsPlayControl = false;
        if (isNews instanceof Boolean) {
            isNewsPlayControl = (Boolean) isNews;
        }

        // 媒体派发异常且新闻播控未胜出时不命中
        if (isErrorCode && !isNewsPlayControl) {
            return false;
        }

        return PlayControlIntentUtils.isHdPlayControlIntent(candidate, params);
    }

    /**
     * Groups the non-visual candidates, walks the groups in index order and appends each group's
     * sorted members. Every member of an earlier group therefore precedes those of a later group
     * in the result, and empty groups add nothing.
     */
    private List<Candidate> sortGroupsByPriority(Map<String, Object> params,
            List<Candidate> notSelectedCandidates) {
        List<List<Candidate>> patternGroup = group(
                notSelectedCandidates, params);
        List<Candidate> sortedResult = new LinkedList<>();
        // 自定义排序
        GroupCustomSortRule customSortRule = new GroupCustomSortRule();
        // 常规排序
        GeneralSortRule generalSortRule = new GeneralSortRule();
        for (int groupIndex = 0; groupIndex < patternGroup.size(); groupIndex++) {
            if (CollectionUtils.isNotEmpty(patternGroup.get(groupIndex))) {
                // 组间排序，设置分组优先级加权值
                VisualIntentDecisionUtils.setGroupPriorityWeight(patternGroup.get(groupIndex), groupIndex + 1.0F);
                // Three group positions use custom orderings (task type, update times, bot skill),
                // and only the update-times sort runs without params. Every other group uses the
                // general sort with params.
                switch (groupIndex) {
                    case CUSTOM_SORT_R_GROUP_INDEX:
                        sortedResult.addAll(customSortRule.sortByTaskType(patternGroup.get(groupIndex), params));
                        break;
                    case CUSTOM_SORT_W_GROUP_INDEX:
                        sortedResult.addAll(customSortRule.sortByUpdateTimes(patternGroup.get(groupIndex)));
                        break;
                    case CUSTOM_SORT_S_GROUP_INDEX:
                        sortedResult.addAll(customSortRule.sortByBotSkill(patternGroup.get(groupIndex), params));
                        break;
                    default:
                        List<Candidate> defaultRuleSort = generalSortRule.sortCandidates(patternGroup.get(groupIndex), params);
                        sortedResult.addAll(defaultRuleSort);
                        break;
                }
            }
        }
        return sortedResult;
    }

    /**
     * Adds thirty constraints, matching PRIMARY_PATTERN_CAPACITY; the last one is the shared
     * hdPlayControlConstraint field rather than a fresh lambda.
     */
    private List<Pattern<Candidate>> buildPrimaryPatterns() {
        return new ArrayList<Pattern<Candidate>>(PRIMARY_PATTERN_CAPACITY) {
            {
                // 持续交互、全局退出、退出语音助手意图
                add(Pattern.ofConstraint(getContinuousListeningConstraint()));
                add(Pattern.ofConstraint(getGlobalExitConstraint()));
                add(Pattern.ofConstraint(getExitVoiceAssistantConstraint()));
                // 视觉热词、视觉选择、返回桌面意图
                add(Pattern.ofConstraint(getVisionHotwordsWheelConstraint()));
                add(Pattern.ofConstraint(getVisionSelectConstraint()));
                add(Pattern.ofConstraint(getBackHomescreenConstraint()));
                // 闹钟铃声停止、退出连续追问意图
                add(Pattern.ofConstraint(getAlarmRingCloseConstraint()));
                add(Pattern.ofConstraint(getDenyServicePushConstraint()));
                add(Pattern.ofConstraint(getExitMultiturnCustomConstraint()));
                add(Pattern.ofConstraint(getExitQuietlyConstraint()));
                add(Pattern.ofConstraint(getExitMultiturnConstraint()));
                add(Pattern.ofConstraint(getBackOnlyConstraint()));
                // 打断、取消意图
                add(Pattern.ofConstraint(getCancelConstraint()));
                add(Pattern.ofConstraint(getInterruptConstraint()));
                // 电话意图
                add(Pattern.ofConstraint(getPhoneCallConstraint()));
                // 未知bot技能意图
                add(Pattern.ofConstraint(getBotSkillUnknownConstraint()));
                // 关闭闲聊模式
                add(Pattern.ofConstraint(getTurnOffChatModeConstraint()));
                // 委托的跟随、继续、续问意图
                add(Pattern.ofConstraint(getFollowupDelegatingConstraint()));
                add(Pattern.ofConstraint(getCarryonDelegatingConstraint()));
                add(Pattern.ofConstraint(getMultiturnDelegatingConstraint()));
                // 非委托的跟随、继续、续问意图
                add(Pattern.ofConstraint(getFollowupNotDelegatingConstraint()));
                add(Pattern.ofConstraint(getCarryonNotDelegatingConstraint()));
                add(Pattern.ofConstraint(getMultiturnNotDelegatingConstraint()));
                // 技能卡片布局
                add(Pattern.ofConstraint(getSkillLayoutConstraint()));
                // 场景匹配
                add(Pattern.ofConstraint(getMatchSceneConstraint()));
                // 本地未知意图
                add(Pattern.ofConstraint(getLocalUnknownConstraint()));
                // 高优先级贴标、触发bot技能
                add(Pattern.ofConstraint(getHighPriorityChipsConstraint()));
                add(Pattern.ofConstraint(getTriggerBotSkillConstraint()));
                // 连续媒体、播控意图
                add(Pattern.ofConstraint(getContinuousMediaConstraint()));
                add(Pattern.ofConstraint(hdPlayControlConstraint));
            }
        };
    }

    /**
     * Adds thirty-five constraints into a list sized for thirty-eight. The order runs from general
     * chat, error-code play control and jokes down to QA and large-model generation at the end.
     */
    private List<Pattern<Candidate>> buildSecondaryPatterns() {
        return new ArrayList<Pattern<Candidate>>(SECONDARY_PATTERN_CAPACITY) {
            {
                add(Pattern.ofConstraint(getChatGeneralConstraint()));
                add(Pattern.ofConstraint(getErrorCodeHdPlayConstraint()));
                add(Pattern.ofConstraint(getJokeTwisterConstraint()));

                add(Pattern.ofConstraint(getPriorityOthersConstraint()));
                // 闹钟铃声停止意图
                add(Pattern.ofConstraint(getCloseRingConstraint()));
                // 计算器股票控制
                add(Pattern.ofConstraint(getCalculatorStockConstraint()));
                add(Pattern.ofConstraint(getSearchWebsiteConstraint()));
                add(Pattern.ofConstraint(getFallbackNotClarifyConstraint()));
                add(Pattern.ofConstraint(getEncyclopediaQaConstraint()));
                add(Pattern.ofConstraint(getPersonaChatConstraint()));
                add(Pattern.ofConstraint(getGeneralizedQaConstraint()));
                add(Pattern.ofConstraint(getGeneralizedQaBaikeConstraint()));
                add(Pattern.ofConstraint(getQueryHealthConstraint()));
                add(Pattern.ofConstraint(getAppEncyclopediaConstraint()));
                add(Pattern.ofConstraint(getPersonNameEntityConstraint()));
                add(Pattern.ofConstraint(getPoetryEncyclopediaConstraint()));
                add(Pattern.ofConstraint(getFamousSentenceConstraint()));
                add(Pattern.ofConstraint(getMediaFallbackConstraint()));
                add(Pattern.ofConstraint(getStarQaConstraint()));
                add(Pattern.ofConstraint(getChitchatQaConstraint()));
                add(Pattern.ofConstraint(getChatRiskControlConstraint()));
                add(Pattern.ofConstraint(getSearchKgConstraint()));
                // 搜索类意图
                add(Pattern.ofConstraint(getSearchEncyclopediaConstraint()));
                add(Pattern.ofConstraint(getSearchDeepQaConstraint()));
                add(Pattern.ofConstraint(getFallbackEncyclopediaQaConstraint()));
                add(Pattern.ofConstraint(getSearchChatConstraint()));
                add(Pattern.ofConstraint(getSearchWebConstraint()));
                add(Pattern.ofConstraint(getVisionFallbackConstraint()));
                add(Pattern.ofConstraint(getFallbackSearchConstraint()));

                // 低优先级规则
                add(Pattern.ofConstraint(getLowPriorityConstraint()));

                add(Pattern.ofConstraint(getChipsSkillOrQaConstraint()));

                add(Pattern.ofConstraint(getSuggestLowPriorityConstraint()));
                // 场景匹配兜底
                add(Pattern.ofConstraint(getMatchSceneFallbackConstraint()));

                // 问答与大模型生成意图
                add(Pattern.ofConstraint(getQaConstraint()));
                add(Pattern.ofConstraint(getLlmGenerateConstraint()));
            }
        };
    }

    /**
     * Returns null when the key is absent, which leaves the Optional chain in
     * isExitVoiceAssistantIntent empty so it falls back to false.
     */
    private static Object getErrorCodeValue(Map<String, Object> map) {
        return map.get("isErrorCode");
    }

    private static boolean isBooleanValue2(Object value) {
        return value instanceof Boolean;
    }

    private static Boolean toBoolean(Object value) {
        return (Boolean) value;
    }

    /**
     * equals is called on the constant's subdomain ID, so a candidate with a null subdomain ID
     * yields false; the candidate itself must not be null.
     */
    private static boolean isSmartHomeCandidate(Candidate candidate) {
        return IntentionDomain.SMART_HOME_SMART_HOME.getSubDomainId().equals(candidate.getSubDomainId())
                ;
    }

    private static boolean hasText(String value) {
        return !TextUtils.isEmpty(value);
    }

    /**
     * A prefix match on the smart-home subdomain ID that excludes the IDs returned by
     * getUnCarControlSmartHoneIntentIds. The caller drops empty IDs first, so startsWith is never
     * called on null.
     */
    private static boolean isSmartHomeControlIntent(String firstIntentId) {
        return firstIntentId.startsWith(IntentionDomain.SMART_HOME_SMART_HOME.getSubDomainId()) && !IntentDecisionUtils.getUnCarControlSmartHoneIntentIds()
                .contains(firstIntentId);
    }

    /**
     * Acts only when VarsUtils.isX1F1EvDevice is true and at least one final candidate belongs to
     * the smart-home subdomain.
     */
    private void applySmartHomeFriendlyReply(List<Candidate> finalCandidates, ResultIntent resultIntent, Map<String, Object> vars) {
        if (!VarsUtils.isX1F1EvDevice(vars)) {
            return;
        }
        List<Candidate> smartHomeCandidates = finalCandidates.stream()
                .filter(candidate -> isSmartHomeCandidate(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(smartHomeCandidates)) {
            return;
        }
        // Looks only at the first candidate resultIntent holds at this point. A null resultIntent,
        // a null or empty candidate list, or an empty first intent ID all make this false, so
        // setResultCode is never reached with a null resultIntent.
        boolean isSmartHomeControlWin = Optional.ofNullable(resultIntent)
                .map(ResultIntent::getCandidates)
                .orElse(Collections.emptyList())
                .stream()
                .findFirst()
                .map(ResultIntent.ResultCandidate::getIntentId)
                .filter(firstIntentId -> hasText(firstIntentId))
                .filter(firstIntentId -> isSmartHomeControlIntent(firstIntentId))
                .isPresent();
        if (isSmartHomeControlWin) {
            // 未携带房间或空间槽位时使用智能家居友好回复
            if (!SmartHomeClashIntentUtils.isSmartHomeCarryRoomOrSpaceSlot(finalCandidates, vars)) {
                resultIntent.setResultCode(ResultCode.SMARTHOME_FRIENDLY_REPLY);
            }
        }
    }

    @Override
    public ResultIntent decideIntent(List<Candidate> candidates, Map<String, Object> params) {
        // Missing candidates or params, or an empty Optional from either filter stage, produce a
        // new FAILED result.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(params)) {
            return new ResultIntent(ResultCode.FAILED);
        }
        // 业务意图过滤
        Optional<List<Candidate>> businessCandidatesOptional = new BuiltinCarIntentFilterRuleImpl()
                .filterCandidates(candidates, params);
        if (!businessCandidatesOptional.isPresent()) {
            return new ResultIntent(ResultCode.FAILED);
        }
        List<Candidate> businessCandidate = businessCandidatesOptional.get();
        // 部分跨设备媒体意图进行优先级排序
        List<Candidate> sortedCandidates = new CrossDeviceMediaSortRule().sortByDefaultPriority(businessCandidate, params);
        // Created as SUCCESS before the play-control chain because
        // BuiltinCarPlayControlIntentRuleImpl and the error-code flag both act on it. Whenever a
        // fillEmptyCandidates check reports true, this result is returned as is and the decision
        // ends early.
        ResultIntent resultIntent = new ResultIntent(ResultCode.SUCCESS);
        if (fillEmptyCandidates(resultIntent, sortedCandidates)) {
            return resultIntent;
        }
        // The humor, story and news rules run in sequence, each on the previous output, so their
        // order decides which candidates the in-car play-control filter sees.
        List<Candidate> playControlCandidates = new HumorPlayControlRule().apply(sortedCandidates, params);
        List<Candidate> afterStoryCandidates = new StoryPlayControlRule().apply(playControlCandidates, params);
        List<Candidate> afterNewsCandidates =
                new NewsPlayControlRule().filterNewsPlayControl(afterStoryCandidates, params);
        Optional<List<Candidate>> candidateList =
                new BuiltinCarPlayControlIntentRuleImpl().filterByResultIntent(afterNewsCandidates, params, resultIntent);
        // 设置媒体派发异常贴标
        IntentDecisionUtils.setErrorCodeFlag(resultIntent, params);
        if (!candidateList.isPresent()) {
            return new ResultIntent(ResultCode.FAILED);
        }
        List<Candidate> selectedCandidates = candidateList.get();
        if (fillEmptyCandidates(resultIntent, selectedCandidates)) {
            return resultIntent;
        }
        // 支持意图选择器的分组首先进入选择过程
        selectedCandidates = SelectFilterUtils.filterChainSelect(selectedCandidates, params);
        if (fillEmptyCandidates(resultIntent, selectedCandidates)) {
            return resultIntent;
        }
        // 视觉意图优先对调规则
        VisualIntentDecisionUtils.visualPriorityCalibrateHandler(selectedCandidates, 18.0F);
        // 获取视觉支持意图列表（部分意图）
        List<Candidate> visualSupportIntent = VisualIntentDecisionUtils.finalVisualIntentFilter(selectedCandidates);
        if (CollectionUtils.isNotEmpty(visualSupportIntent)) {
            // Removing the visual intents keeps them out of grouping; they come back only as the
            // raw selection given to decideVisualIntents.
            selectedCandidates.removeAll(visualSupportIntent);
        }
        // Stays an empty list when every candidate was visual, so decideVisualIntents still
        // receives a non-null group list.
        List<Candidate> sortedGroupCandidates = Collections.emptyList();
        if (CollectionUtils.isNotEmpty(selectedCandidates)) {
            sortedGroupCandidates = sortGroupsByPriority(params, selectedCandidates);
        }
        // 设置视觉决策
        decideVisualIntents(params, resultIntent, visualSupportIntent, sortedGroupCandidates);
        return resultIntent;
    }

    /**
     * 获取播控意图约束单元
     *
     * @return 返回播控意图约束单元
     */
    public Constraint<Candidate> getPlayControlConstraint() {
        // Returns the same instance that sits last in the primary patterns.
        return hdPlayControlConstraint;
    }
}
