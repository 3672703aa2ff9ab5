/*
 * Decides the ranked intent result for HD devices from NLU candidates. The constructor builds an
 * ordered pattern list and hands it to the base class with setPatterns: primary constraints come
 * first, then one fallback constraint, then secondary constraints. decideIntent runs the
 * candidates through filtering, default-priority sorting, humor and story rules, speaker or
 * general play control, chain-select filtering and visual-priority calibration. It then separates
 * out the visual-priority intents, sorts the rest group by group in sortGroupedCandidates,
 * combines both lists through visualPriorityDecision and passes the outcome to finalizeCandidates.
 * Bad input or a missing intermediate list yields a fresh FAILED result, and a true
 * fillEmptyCandidates check returns the working result early.
 */
package com.huawei.decision.intention.hd;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.basegroup.BaseGroupRule;
import com.huawei.decision.intention.base.crossdevicemediasort.CrossDeviceMediaSortRule;
import com.huawei.decision.intention.base.customgroup.GroupCustomSortRule;
import com.huawei.decision.intention.base.generalgroup.GeneralSortRule;
import com.huawei.decision.intention.base.selectchain.humor.HumorPlayControlRule;
import com.huawei.decision.intention.base.selectchain.humor.StoryPlayControlRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.intention.hd.filter.HdIntentFilterRuleImpl;
import com.huawei.decision.intention.hd.globaljump.GlobalJumpSortRule;
import com.huawei.decision.intention.hd.mediaplaycontrol.HdPlayControllntentRule;
import com.huawei.decision.intention.hd.mediaplaycontrol.HdSpeakerPlayControlIntentRule;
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

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 组内排序规则
 *
 */
public class HdGroupRuleImpl extends BaseGroupRule {
    /**
     * Index 3 in the grouped list, the fourth group, is sorted by vision type in
     * sortGroupedCandidates. The ROUTE, WINDOW, GLOBAL_JUMP and CUSTOM_SORT indexes below likewise
     * pick their own sorter there, and any index without a match uses GeneralSortRule.
     */
    private static final int MAIN_GROUP_INDEX = 3;
    private static final int ROUTE_GROUP_INDEX = 12;
    private static final int RESERVED_GROUP_INDEX = 16;
    private static final int WINDOW_GROUP_INDEX = 22;
    private static final int GLOBAL_JUMP_GROUP_INDEX = 24;
    private static final int CUSTOM_SORT_GROUP_INDEX = 26;
    /**
     * These serve only as initial ArrayList capacities for the primary, secondary and combined
     * pattern lists. They affect allocation, not which patterns or how many are registered.
     */
    private static final int PRIMARY_PATTERN_COUNT = 36;
    private static final int SECONDARY_PATTERN_COUNT = 40;
    private static final int TOTAL_PATTERN_COUNT = 77;
    /**
     * Matches a candidate only when its intentId equals SEARCH_CHAT's id. The second lambda
     * argument is passed on but ignored, and a null candidate never matches.
     */
    private Constraint<Candidate> searchChatConstraint =
        (candidate, nluIntents) -> isVisionHotwordsOrSelectWheel(candidate, nluIntents);

    /**
     * The pattern list runs primary block, then the fallback constraint, then the secondary block,
     * so the fallback sits right after the 36 primary entries. Adding or removing a primary
     * pattern shifts the position of every later pattern.
     */
    public HdGroupRuleImpl() {
        List<Pattern<Candidate>> patterns = new ArrayList<>(TOTAL_PATTERN_COUNT);
        patterns.addAll(buildPrimaryPatterns());
        patterns.add(Pattern.ofConstraint(getFallbackIntentConstraint()));
        patterns.addAll(buildSecondaryPatterns());
        setPatterns(patterns);
    }

    private List<Pattern<Candidate>> buildPrimaryPatterns() {
        // Double-brace initialization creates an anonymous ArrayList subclass whose instance
        // initializer adds the patterns, and the returned list also keeps a reference to this rule
        // object.
        return new ArrayList<Pattern<Candidate>>(PRIMARY_PATTERN_COUNT) {
            {
                add(Pattern.ofConstraint(getContinuousListeningConstraint()));
                add(Pattern.ofConstraint(getGlobalExitConstraint()));
                add(Pattern.ofConstraint(getExitVoiceAssistantConstraint()));
                add(Pattern.ofConstraint(getVisionSingleWheelConstraint()));
                add(Pattern.ofConstraint(getBackHomescreenConstraint()));
                add(Pattern.ofConstraint(getAlarmRingCloseConstraint()));
                add(Pattern.ofConstraint(getCloseConstraint()));
                add(Pattern.ofConstraint(getDenyServicePushConstraint()));
                add(Pattern.ofConstraint(getExitMultiturnCustomConstraint()));
                add(Pattern.ofConstraint(getExitQuietlyConstraint()));
                add(Pattern.ofConstraint(getExitMultiturnConstraint()));
                add(Pattern.ofConstraint(getBackOnlyConstraint()));
                add(Pattern.ofConstraint(getCancelConstraint()));
                add(Pattern.ofConstraint(getInterruptConstraint()));
                add(Pattern.ofConstraint(getBotSkillUnknownConstraint()));
                add(Pattern.ofConstraint(getTurnOffChatModeConstraint()));
                add(Pattern.ofConstraint(getFollowupDelegatingConstraint()));
                add(Pattern.ofConstraint(getCarryonDelegatingConstraint()));
                add(Pattern.ofConstraint(getMultiturnDelegatingConstraint()));
                add(Pattern.ofConstraint(getFollowupNotDelegatingConstraint()));
                add(Pattern.ofConstraint(getCarryonNotDelegatingConstraint()));
                add(Pattern.ofConstraint(getMultiturnNotDelegatingConstraint()));
                add(Pattern.ofConstraint(getSkillLayoutConstraint()));
                add(Pattern.ofConstraint(getHdSpeakerMediaConstraint()));
                add(Pattern.ofConstraint(getOpenTabConstraint()));
                add(Pattern.ofConstraint(getHighPriorityChipsConstraint()));
                add(Pattern.ofConstraint(getTriggerBotSkillConstraint()));
                add(Pattern.ofConstraint(getOpenQaConstraint()));
                add(Pattern.ofConstraint(getPageControlConstraint()));
                add(Pattern.ofConstraint(getSystemAppOperationConstraint()));
                add(Pattern.ofConstraint(getContinuousMediaConstraint()));
                add(Pattern.ofConstraint(getHdPlayControlErrorConstraint()));
                add(Pattern.ofConstraint(getHotAppConstraint()));
                add(Pattern.ofConstraint(getPoetryConstraint()));
                add(Pattern.ofConstraint(getPlaySoundConstraint()));
                add(Pattern.ofConstraint(getHdMediaPlayConstraint()));
            }
        };
    }

    private List<Pattern<Candidate>> buildSecondaryPatterns() {
        return new ArrayList<Pattern<Candidate>>(SECONDARY_PATTERN_COUNT) {
            {
                add(Pattern.ofConstraint(getChatGeneralConstraint()));
                add(Pattern.ofConstraint(getHitVideoNotHotConstraint()));
                add(Pattern.ofConstraint(getSystemAppNoPageConstraint()));
                add(Pattern.ofConstraint(getErrorCodeHdPlayConstraint()));
                add(Pattern.ofConstraint(getJokeTwisterConstraint()));
                add(Pattern.ofConstraint(getPriorityOthersConstraint()));
                add(Pattern.ofConstraint(getCloseRingConstraint()));
                add(Pattern.ofConstraint(getCalculatorStockConstraint()));
                add(Pattern.ofConstraint(getFuzzySearchConstraint()));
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
                add(Pattern.ofConstraint(getChatCacheConstraint()));
                add(Pattern.ofConstraint(getSearchKgConstraint()));
                add(Pattern.ofConstraint(getSearchWebOrDeepConstraint()));
                add(Pattern.ofConstraint(getHdFallbackConstraint()));
                add(Pattern.ofConstraint(getSearchEncyclopediaConstraint()));
                add(Pattern.ofConstraint(getFallbackEncyclopediaQaConstraint()));
                // Calls this class's getSearchChatConstraint. Field initializers run before the
                // constructor body, so searchChatConstraint is already non-null when this runs.
                add(Pattern.ofConstraint(getSearchChatConstraint()));
                add(Pattern.ofConstraint(getLowPriorityConstraint()));
                add(Pattern.ofConstraint(getChipsSkillOrQaConstraint()));
                add(Pattern.ofConstraint(getSuggestLowPriorityConstraint()));
                add(Pattern.ofConstraint(getMatchSceneFallbackConstraint()));
                add(Pattern.ofConstraint(getQaConstraint()));
                add(Pattern.ofConstraint(getLlmGenerateConstraint()));
            }
        };
    }

    /**
     * Splits candidates with the inherited group method and treats each list index as a group
     * number. Non-empty groups are visited in ascending index order: each gets group priority
     * weight index + 1, is sorted by the sorter chosen for its index and is appended, so
     * lower-index groups always come first in the output. Empty groups are skipped and get no
     * weight.
     */
    private List<Candidate> sortGroupedCandidates(Map<String, Object> groupMap, List<Candidate> hdCandidateIntents) {
        List<List<Candidate>> byGroupIntents = group(hdCandidateIntents, groupMap);
        List<Candidate> sortedCandidateIntents = new LinkedList<>();
        GroupCustomSortRule groupCustomSortRule = new GroupCustomSortRule();
        GeneralSortRule generalSortRule = new GeneralSortRule();
        for (int groupNumber = 0; groupNumber < byGroupIntents.size(); groupNumber++) {
            if (CollectionUtils.isNotEmpty(byGroupIntents.get(groupNumber))) {
                // The weight is the 1-based group number: the group at index 3 gets 4.0F, and
                // index 24 gets 25.0F.
                VisualIntentDecisionUtils.setGroupPriorityWeight(byGroupIntents.get(groupNumber), groupNumber + 1.0F);
                // Each index matches at most one branch. The custom and general sort rules are
                // created once per call and reused across groups, while GlobalJumpSortRule is
                // created inside its branch.
                if (groupNumber == MAIN_GROUP_INDEX) {
                    sortedCandidateIntents.addAll(
                        groupCustomSortRule.sortByVisionType(byGroupIntents.get(groupNumber), groupMap));
                } else if (groupNumber == ROUTE_GROUP_INDEX) {
                    sortedCandidateIntents.addAll(
                        groupCustomSortRule.sortByTaskType(byGroupIntents.get(groupNumber), groupMap));
                } else if (groupNumber == WINDOW_GROUP_INDEX) {
                    sortedCandidateIntents.addAll(groupCustomSortRule.sortByUpdateTimes(byGroupIntents.get(groupNumber)));
                } else if (groupNumber == GLOBAL_JUMP_GROUP_INDEX) {
                    // 全域跳转场景的调度
                    sortedCandidateIntents.addAll(new GlobalJumpSortRule().sort(byGroupIntents.get(groupNumber),
                        groupMap));
                } else if (groupNumber == CUSTOM_SORT_GROUP_INDEX) {
                    sortedCandidateIntents.addAll(
                        groupCustomSortRule.sortByBotSkill(byGroupIntents.get(groupNumber), groupMap));
                } else {
                    sortedCandidateIntents.addAll(generalSortRule.sortCandidates(byGroupIntents.get(groupNumber), groupMap));
                }
            }
        }

        return sortedCandidateIntents;
    }

    /**
     * When the list is null or empty, or the map is empty, the input comes back unchanged: null
     * gives an empty Optional, and an empty list gives an Optional of that list. Otherwise
     * HdPlayControllntentRule decides, and if it returns nothing the original list is kept, so a
     * non-empty input never yields an empty Optional here.
     */
    private Optional<List<Candidate>> applyPlayControl(List<Candidate> hdCandidateIntents, Map<String, Object> groupMap,
        ResultIntent result) {
        if (CollectionUtils.isEmpty(hdCandidateIntents) || MapUtils.isEmpty(groupMap)) {
            return Optional.ofNullable(hdCandidateIntents);
        }
        // map(Optional::of) wraps the rule's list one level deeper so orElseGet can supply an
        // Optional fallback. Together they act like Optional.or, preferring the rule's list and
        // otherwise keeping hdCandidateIntents.
        return new HdPlayControllntentRule().decideIntents(hdCandidateIntents, groupMap, result).map(Optional::of)
            .orElseGet(() -> Optional.of(hdCandidateIntents));
    }

    /**
     * Returns an empty Optional when the list is empty, the map is empty or result is null, which
     * makes decideIntent return FAILED. On an HD speaker the play candidates are pulled out of the
     * caller's list, and only the first selected one is put back at the head. For example, input
     * [A, P1, B, P2] with P1 and P2 playable and selection [P2, P1] gives [P2, A, B]. Other
     * devices go through applyPlayControl.
     */
    private Optional<List<Candidate>> applySpeakerPlayControl(List<Candidate> hdCandidateIntents,
        Map<String, Object> groupMap, ResultIntent result) {
        if (CollectionUtils.isEmpty(hdCandidateIntents) || MapUtils.isEmpty(groupMap) || result == null) {
            return Optional.empty();
        }
        if (DeviceStatus.STATUS_HD_SPEAKER.getDeviceFormation().equals(VarsUtils.getDeviceType(groupMap))) {
            List<Candidate> nluPlaymusicIntent = PlayControlIntentUtils.getContainPlayCandidates(hdCandidateIntents,
                groupMap);
            if (CollectionUtils.isNotEmpty(nluPlaymusicIntent)) {
                // This mutates the passed list in place, so the list must be modifiable. removeAll
                // drops every element equal to a play candidate, duplicates included.
                hdCandidateIntents.removeAll(nluPlaymusicIntent);
                List<Candidate> selectResult = HdSpeakerPlayControlIntentRule.selectSpeakerCandidates(
                    nluPlaymusicIntent, result, groupMap);
                // If nothing is selected, the play candidates stay removed and the list keeps only
                // the non-play ones.
                if (CollectionUtils.isNotEmpty(selectResult)) {
                    hdCandidateIntents.add(0, selectResult.get(0));
                }
            }
            return Optional.of(hdCandidateIntents);
        } else {
            return applyPlayControl(hdCandidateIntents, groupMap, result);
        }
    }

    /**
     * Ignores the map and checks only that the candidate's intentId equals SEARCH_CHAT's id; a
     * null candidate returns false.
     */
    private static boolean isVisionHotwordsOrSelectWheel(Candidate candidate, Map map) {
        if (candidate == null) {
            return false;
        }
        return Intention.SEARCH_CHAT.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * result starts as SUCCESS, but every failure exit returns a new FAILED ResultIntent instead.
     * Anything already written to result, including the error-code flag, is dropped on those
     * paths.
     */
    @Override
    public ResultIntent decideIntent(List<Candidate> nluIntents, Map<String, Object> groupMap) {
        ResultIntent result = new ResultIntent(ResultCode.SUCCESS);
        // A null or empty candidate list or group map fails before any rule runs.
        if (CollectionUtils.isEmpty(nluIntents) || MapUtils.isEmpty(groupMap)) {
            return new ResultIntent(ResultCode.FAILED);
        }
        Optional<List<Candidate>> filterIntentResultOpt = new HdIntentFilterRuleImpl().filterCandidates(nluIntents,
            groupMap);
        if (!filterIntentResultOpt.isPresent()) {
            return new ResultIntent(ResultCode.FAILED);
        }

        List<Candidate> filteredEffictiveIntents = filterIntentResultOpt.get();
        // Whenever fillEmptyCandidates returns true, the decision ends with result as that call
        // left it. The same check repeats after the default sort, play control and chain-select
        // steps.
        if (fillEmptyCandidates(result, filteredEffictiveIntents)) {
            return result;
        }

        List<Candidate> defaultPrioritySortedIntents = new CrossDeviceMediaSortRule().sortByDefaultPriority(
            filteredEffictiveIntents, groupMap);
        if (fillEmptyCandidates(result, defaultPrioritySortedIntents)) {
            return result;
        }

        // 先调整幽默回复权重
        defaultPrioritySortedIntents = new HumorPlayControlRule().apply(defaultPrioritySortedIntents, groupMap);
        // 随后调整故事相关的控制的权重，需要setErrorCode
        Optional<List<Candidate>> mediaControlIntents = applySpeakerPlayControl(
            new StoryPlayControlRule().apply(defaultPrioritySortedIntents, groupMap), groupMap, result);
        // 综合标志位更新errorCode
        IntentDecisionUtils.setErrorCodeFlag(result, groupMap);

        // 没有需要调整的意图
        if (!mediaControlIntents.isPresent()) {
            // This is reached only when the story rule returned a null or empty list. Here
            // groupMap is non-empty and result non-null, and a non-empty list always comes back
            // present from both play-control paths.
            return new ResultIntent(ResultCode.FAILED);
        }

        defaultPrioritySortedIntents = mediaControlIntents.get();
        if (fillEmptyCandidates(result, defaultPrioritySortedIntents)) {
            return result;
        }

        // Chain-select filtering may replace the list, so its result is checked again before
        // calibration.
        defaultPrioritySortedIntents = SelectFilterUtils.filterChainSelect(defaultPrioritySortedIntents, groupMap);
        if (fillEmptyCandidates(result, defaultPrioritySortedIntents)) {
            return result;
        }

        // The constant is passed unchanged to the calibration handler. Any return value is not
        // kept, so later steps see only the changes the handler makes to the list or its
        // candidates.
        final float deviationValue = 17;
        VisualIntentDecisionUtils.visualPriorityCalibrateHandler(defaultPrioritySortedIntents, deviationValue);

        // Visual-priority intents are taken out of the main list so they are not also
        // group-sorted. Both lists are then passed separately to visualPriorityDecision.
        List<Candidate> visualPriorityIntents =
            VisualIntentDecisionUtils.finalVisualIntentFilter(defaultPrioritySortedIntents);
        if (CollectionUtils.isNotEmpty(visualPriorityIntents)) {
            defaultPrioritySortedIntents.removeAll(visualPriorityIntents);
        }

        // Stays an immutable empty list when no candidate remains after the visual split, which
        // skips grouping entirely.
        List<Candidate> groupSortedIntents = Collections.emptyList();
        if (CollectionUtils.isNotEmpty(defaultPrioritySortedIntents)) {
            groupSortedIntents = sortGroupedCandidates(groupMap, defaultPrioritySortedIntents);
        }

        List<Candidate> visualIntentDecisionResult = VisualIntentDecisionUtils.visualPriorityDecision(
            groupSortedIntents, visualPriorityIntents);
        // finalizeCandidates fills result from the combined list; result keeps SUCCESS unless an
        // earlier step changed its code.
        finalizeCandidates(visualIntentDecisionResult, result, groupMap);
        return result;
    }

    /**
     * Returns the instance field, so the pattern registered in buildSecondaryPatterns matches only
     * SEARCH_CHAT candidates, as searchChatConstraint defines.
     */
    public Constraint<Candidate> getSearchChatConstraint() {
        return this.searchChatConstraint;
    }
}
