/*
 * Builds an ordered chain of eleven candidate constraints in the constructor and hands it to the
 * inherited filter through setPatterns. filterCandidates then runs the inherited filter2 over the
 * candidate list with the context map. Three of the constraints are instance fields backed by
 * private predicates in this class, and the other eight come from base-class getters. Field
 * initializers run before the constructor body, so those three lambdas are already assigned when
 * they are added to the list. Each local predicate returns false on a null candidate or an empty
 * context, so such input matches nothing.
 */
package com.huawei.decision.intention.hd.filter;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.filterchain.BaseIntentFilterRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * Hd filter(The core business serves the UI scenario) the rule implementation class
 */
public class HdIntentFilterRuleImpl extends BaseIntentFilterRule {
    /**
     * Media-search scene predicate, delegating to isOpenQaMultiturn. It is registered eighth in
     * the chain.
     */
    private Constraint<Candidate> searchMediaConstraint2 = (candidate, vars) -> isOpenQaMultiturn(candidate, vars);
    /**
     * Media-clash predicate, delegating to isNotContinuousListening. It is registered ninth.
     */
    private Constraint<Candidate> mediaClashConstraint = (candidate, vars) -> isNotContinuousListening(candidate, vars);
    /**
     * Next/previous predicate, delegating to the next/previous check below. It is registered
     * tenth.
     */
    private Constraint<Candidate> nextPreviousConstraint = (candidate, vars) -> isHicarCallInBlocked(candidate, vars);

    /**
     * Hd device filter construction method, registers the filter constraints in order
     */
    public HdIntentFilterRuleImpl() {
        // Capacity 11 matches the eleven patterns added below, and the list order here is the
        // order handed to setPatterns.
        List<Pattern<Candidate>> patterns = new ArrayList<>(11);
        patterns.add(Pattern.ofConstraint(getOpenQaConstraint()));
        patterns.add(Pattern.ofConstraint(getContinuousListeningConstraint()));
        patterns.add(Pattern.ofConstraint(getHicarCallInConstraint()));
        patterns.add(Pattern.ofConstraint(getCoordinateConstraint()));
        patterns.add(Pattern.ofConstraint(getSearchMediaConstraint()));
        patterns.add(Pattern.ofConstraint(getInterruptConstraint()));
        patterns.add(Pattern.ofConstraint(getOpenChannelConstraint()));
        patterns.add(Pattern.ofConstraint(searchMediaConstraint2));
        patterns.add(Pattern.ofConstraint(mediaClashConstraint));
        patterns.add(Pattern.ofConstraint(nextPreviousConstraint));
        patterns.add(Pattern.ofConstraint(getMatchLayoutConstraint()));
        setPatterns(patterns);
    }

    /**
     * 媒体搜索场景下判断候选意图是否命中
     *
     * @param candidate candidate Intention     candidate意图
     * @param vars      vars Context            上下文
     * @return is open_qa MultiTurn bool        判定结果
     */
    private boolean isOpenQaMultiturn(Candidate candidate, Map vars) {
        // Guard: without a candidate or a context there is nothing to test, so the candidate is
        // not matched.
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // 海外设备不命中
        if (VarsUtils.isBelongOverseasDev(vars)) {
            return false;
        }
        // 不属于媒体搜索场景则不命中
        if (!VarsUtils.isBelongHdSearchMediaScene(vars)) {
            return false;
        }
        // 全场景下仅命中媒体搜索意图
        if (VarsUtils.isBelongAllScene(vars)) {
            // Example: in the all-scene case a PLAY_MUSIC candidate returns false here, even
            // though the final branch would accept it.
            return Intention.HD_SEARCH_MEDIA.getIntentId().equals(candidate.getIntentId());
        }
        // The two remaining branches differ only in how wide the accepted set is: the search-media
        // intent alone, or the six media ids.
        boolean isSameDevice = VarsUtils.isSameDeviceWithRoomType(vars);
        // 设备与房间类型一致时仅命中媒体搜索意图
        if (isSameDevice) {
            return Intention.HD_SEARCH_MEDIA.getIntentId().equals(candidate.getIntentId());
        }
        // 其他情况命中媒体播放与搜索类意图
        return getMediaIntentIds().contains(candidate.getIntentId());
    }

    /**
     * 媒体冲突场景下：播放中命中媒体搜索意图，否则命中随机播放意图
     *
     * @param candidate candidate Intention     candidate意图
     * @param vars      vars Context            上下文
     * @return is not continuous listening bool 判定结果
     */
    private static boolean isNotContinuousListening(Candidate candidate, Map vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // 不属于媒体冲突场景则不命中
        if (!VarsUtils.isBelongHdMediaClashes(vars)) {
            return false;
        }
        // Inside a media clash, the playing state picks the single accepted intent: playing keeps
        // search-media, not playing keeps random play, and every other intent is dropped.
        if (VarsUtils.isPlaying(vars)) {
            return Intention.HD_SEARCH_MEDIA.getIntentId().equals(candidate.getIntentId());
        }
        return Intention.RANDOM_PLAY.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 不存在下一个/上一个内容时，命中对应的“下一首”/“上一首”意图
     *
     * @param candidate candidate Intention	candidate意图
     * @param vars      vars Context		    上下文
     * @return 判定结果
     */
    private static boolean isHicarCallInBlocked(Candidate candidate, Map vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // Either of these two device states turns the next/previous check off entirely.
        if (VarsUtils.isVisibleThree(vars)) {
            return false;
        }
        if (VarsUtils.isBelongTheDevice(vars, DeviceStatus.STATUS_HOME_PANEL)) {
            return false;
        }
        // A NEXT candidate matches only when isExistNext holds a Boolean false. A true value, a
        // missing key or a non-Boolean value all end at the final return false. Example:
        // {isExistNext=false} gives true, while {isExistNext=true} gives false.
        if (Intention.NEXT.getIntentId().equals(candidate.getIntentId())) {
            Object existNext = vars.get("isExistNext");
            if (existNext instanceof Boolean) {
                return !(boolean) existNext;
            }
        }
        // PREVIOUS follows the same rule with the isExistPrevious key.
        if (Intention.PREVIOUS.getIntentId().equals(candidate.getIntentId())) {
            Object existPrevious = vars.get("isExistPrevious");
            if (existPrevious instanceof Boolean) {
                return !((boolean) existPrevious);
            }
        }
        return false;
    }

    /**
     * Returns a new anonymous ArrayList subclass filled in an instance initializer. Every call
     * therefore gets its own six-element list, and a caller cannot alter later results.
     */
    private List<String> getMediaIntentIds() {
        return new ArrayList<String>(6) {
            {
                add(Intention.LISTEN_VOICE.getIntentId());
                add(Intention.PLAY_MUSIC.getIntentId());
                add(Intention.PLAY_VIDEO.getIntentId());
                add(Intention.SEARCH_MUSIC.getIntentId());
                add(Intention.SEARCH_VIDEO.getIntentId());
                add(Intention.SEARCH_VOICE.getIntentId());
            }
        };
    }

    @Override
    public Optional<List<Candidate>> filterCandidates(List<Candidate> data, Map<String, Object> vars) {
        // Empty input short-circuits to an empty Optional without running any constraint.
        if (CollectionUtils.isEmpty(data) || MapUtils.isEmpty(vars)) {
            return Optional.empty();
        }
        // ofNullable also turns a null from filter2 into an empty Optional.
        return Optional.ofNullable(filter2(data, vars));
    }

    /**
     * These getters expose the three locally defined constraints, the same instances that were
     * placed in the chain.
     */
    public Constraint<Candidate> getSearchMediaConstraint2() {
        return searchMediaConstraint2;
    }

    public Constraint<Candidate> getMediaClashConstraint() {
        return mediaClashConstraint;
    }

    public Constraint<Candidate> getNextPreviousConstraint() {
        return nextPreviousConstraint;
    }
}
