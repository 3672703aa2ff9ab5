/*
 * Builds a ten-pattern intent filter for smart-cloud speakers and runs it through the inherited
 * filter2. Four constraints are defined here: music and audio-book sub-domains, lower-priority
 * wake after the first dialog, light intents without switch support, and low-confidence IoT cloud
 * intents on robots. The other six come from inherited getters, and filterCandidates wraps the
 * filtered result in an Optional.
 */
package com.huawei.decision.intention.speaker.smartcloud.filter;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.filterchain.BaseIntentFilterRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ConfidenceLevel;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.data.RequestIntent;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 意图黑名单实现
 *
 * @see BaseIntentFilterRule
 */
public class SpeakerSmartCloudFilterRuleImpl extends BaseIntentFilterRule {
    private static final int filterCapacity = 10;

    private Constraint<Candidate> mediaBooksConstraint = SpeakerSmartCloudFilterRuleImpl::isOpenQaMultiturn;

    /**
     * Counterpart to the old-speaker wake pattern in SpeakerSameConfidenceGroupRule: matches the
     * same intent id only on speakers that are not old.
     */
    private Constraint<Candidate> firstDialogWakeConstraint = (input, params) -> isNotContinuousListening(input, params);

    private Constraint<Candidate> lightSupportConstraint = (input, params) -> isHicarCallInBlocked(input, params);

    private Constraint<Candidate> robotLowConfidenceConstraint = (intent, vars) -> isCoordinateWakeNotFirstDialog(intent, vars);

    /**
     * 构造函数
     */
    public SpeakerSmartCloudFilterRuleImpl() {
        // Own constraints sit at positions 0, 3, 7 and 9, between the inherited ones.
        List<Pattern<Candidate>> patterns = new ArrayList<>(filterCapacity);
        patterns.add(Pattern.ofConstraint(mediaBooksConstraint));
        patterns.add(Pattern.ofConstraint(getOpenQaConstraint()));
        patterns.add(Pattern.ofConstraint(getContinuousListeningConstraint()));
        patterns.add(Pattern.ofConstraint(firstDialogWakeConstraint));
        patterns.add(Pattern.ofConstraint(getSearchMediaConstraint()));
        patterns.add(Pattern.ofConstraint(getInterruptConstraint()));
        patterns.add(Pattern.ofConstraint(getVideoEntityConstraint()));
        patterns.add(Pattern.ofConstraint(lightSupportConstraint));
        patterns.add(Pattern.ofConstraint(getMatchLayoutConstraint()));
        patterns.add(Pattern.ofConstraint(robotLowConfidenceConstraint));
        this.setPatterns(patterns);
    }

    /**
     * 匹配音乐和有声书二级领域的意图
     *
     * @param candidate 候选意图
     * @param vars      参数变量map
     * @return 能否匹配成功。
     */
    private static boolean isOpenQaMultiturn(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // A candidate marked for the wisdom-domain custom decision never matches, whatever its
        // sub-domain.
        if (VarsUtils.isSpeakerWisdomDomainCustomDecision(candidate, vars)) {
            return false;
        }
        // In the match-cut-receive case only audio books match, and only when vars holds no IoT
        // intent; music does not.
        if (VarsUtils.isSpeakerMatchCutReceive(vars)) {
            return !VarsUtils.isHasIotIntent(vars)
                    && IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(candidate.getSubDomainId());
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(candidate.getSubDomainId())
                || IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isNotContinuousListening(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // Only the lower-priority coordinate-wake intent on a speaker that is not old gets past
        // these checks.
        if (!Intention.COORDINATE_WAKE_LOWER_PRIORTITY.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        if (VarsUtils.isOldSpeaker(vars)) {
            return false;
        }
        // A missing clientContext, or one of another type, means no match; instanceof also rules
        // out null before the cast.
        Object o = vars.get("clientContext");
        if (!(o instanceof RequestIntent.ClientContext)) {
            return false;
        }
        RequestIntent.ClientContext clientContext = (RequestIntent.ClientContext) o;
        return !clientContext.isIsFirstDialogAfterCoordination();
    }

    /**
     * 不支持灯光开关且无归属槽位时，匹配灯光支持的意图
     *
     * @param candidate 候选意图
     * @param vars      参数变量map
     * @return 能否匹配成功。
     */
    private static boolean isHicarCallInBlocked(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        // An ownership slot or light-switch support keeps the candidate out; only then is its
        // intent id checked against the light-support set.
        if (SlotUtils.isExistSlotName(candidate, "ownership")) {
            return false;
        }
        if (VarsUtils.isSupportLightSwitch(vars)) {
            return false;
        }
        return IntentDecisionUtils.getLightSupportIntent().contains(candidate.getIntentId());
    }

    /**
     * 机器人设备上部分可信及以下置信度的iot云端意图
     *
     * @param candidate 候选意图
     * @param vars      参数变量map
     * @return 能否匹配成功。
     */
    private static boolean isCoordinateWakeNotFirstDialog(Candidate candidate, Map<String, Object> vars) {
        if (candidate == null || MapUtils.isEmpty(vars)) {
            return false;
        }
        if (!DeviceStatus.ROBOT.getDeviceFormation().equals(VarsUtils.getDeviceType(vars))) {
            return false;
        }
        if (!VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        int confidenceLevel = candidate.getConfidenceLevel();
        // Inclusive bound: a level equal to the partially trusted level still matches.
        return confidenceLevel <= ConfidenceLevel.PARTIALLY_TRUSTED_LEVEL.getLevel();
    }

    @Override
    public Optional<List<Candidate>> filterCandidates(List<Candidate> candidateList,
                                                       Map<String, Object> vars) {
        // Empty input or vars gives an empty Optional without running any pattern; a null from
        // filter2 also becomes empty.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(vars)) {
            return Optional.empty();
        }
        return Optional.ofNullable(filter2(candidateList, vars));
    }

    /**
     * Getters return the instances registered as patterns, so callers share this exact matching
     * logic.
     */
    public Constraint<Candidate> getRobotLowConfidenceConstraint() {
        return robotLowConfidenceConstraint;
    }

    public Constraint<Candidate> getLightSupportConstraint() {
        return lightSupportConstraint;
    }

    public Constraint<Candidate> getFirstDialogWakeConstraint() {
        return firstDialogWakeConstraint;
    }

    public Constraint<Candidate> getMediaBooksConstraint() {
        return mediaBooksConstraint;
    }
}
