/*
 * Sorts speaker intent ids into fixed sets (playback, device setting, scene, celebration) and
 * adjusts lists of Candidate objects: it adds group priority, checks for a lone full-confidence
 * IOT candidate, and turns a raw confidence into a confidence level. The public apply methods
 * filter candidates by provider and pass each one to selectConfidenceRuleMap. That method takes
 * the IOT or HiVoice rule map from the VarsConfig stored under "varsConfig" in grParams, or a
 * built-in default. resolveConfidenceRule then picks the candidate's domain entry or the "default"
 * entry, and applyConfidenceRules walks that comma-separated threshold list to set the level. The
 * class holds only constants, and each set getter builds a new set on every call.
 */
package com.huawei.decision.intention.speaker.util;

import com.huawei.common.util.Logger;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.ConfidenceLevel;
import com.huawei.decision.intention.data.IntentProviderInfo;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.VarsConfig;
import com.huawei.decision.util.TextUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public final class SpeakerDecisionUtils {
    private static final String TAG = "SpeakerDecisionUtils";

    private static final int ZERO_VALUE = 0;

    private static final int ONE_VALUE = 1;

    /**
     * Initial capacity for the union in getAllSpecialIntentIds: 8 playback + 22 device-setting +
     * 14 scene = 44, matching the number of ids each getter adds.
     */
    private static final int ALL_INTENTS_CAPACITY = 44;

    private static final int PLAYBACK_INTENTS_CAPACITY = 8;

    private static final int SCENE_INTENTS_CAPACITY = 14;

    private static final int DEVICE_SETTING_INTENTS_CAPACITY = 22;

    private static final int CELEBRATION_INTENTS_CAPACITY = 4;

    /**
     * Nlu规则置信度分割符
     */
    private static final String SEPARATOR = ",";

    private static final String DEFAULT_KEY = "default";

    /**
     * Six thresholds from high to low; with these defaults an IOT candidate at 0.7 fails 1.0 and
     * 0.8, then passes 0.6 at index 2, so its level is the top level minus 2.
     */
    private static final String DEFAULT_IOT_CONFIDENCE_RULES = "1.0,0.8,0.6,0.0,0.0,0.0";

    /**
     * Used for non-IOT candidates without a configured rule map: exactly 1.0 gets the top level,
     * and any confidence from 0.0 up to below 1.0 stops at index 1 and gets the top level minus 1.
     */
    private static final String DEFAULT_HI_VOICE_CONFIDENCE_RULES = "1.0,0.0,0.0,0.0,0.0,0.0";

    private SpeakerDecisionUtils() {}

    /**
     * 获取设置内意图列表
     *
     * @return 设置意图列表
     */
    public static Set<String> getDeviceSettingIntentIds() {
        // Double-brace initialisation makes an anonymous HashSet subclass; each call returns a
        // fresh set holding 22 ids, so callers can change it without touching later results.
        return new HashSet<String>(DEVICE_SETTING_INTENTS_CAPACITY) {{
            add(Intention.TURN_UP_VOLUME.getIntentId());
            add(Intention.TURN_DOWN_VOLUME.getIntentId());
            add(Intention.QUIET_VOLUME.getIntentId());
            add(Intention.SET_VOLUME.getIntentId());
            add(Intention.UNMUTE.getIntentId());
            add(Intention.CHECK_VOLUME.getIntentId());
            add(Intention.TURN_ON_BLUETOOTH.getIntentId());
            add(Intention.TURN_OFF_BLUETOOTH.getIntentId());
            add(Intention.CHECK_BLUETOOTH.getIntentId());

            add(Intention.CHECK_UPDATE.getIntentId());
            add(Intention.CHECK_ISCHARGING.getIntentId());
            add(Intention.CHECK_BATTERY_LEVEL.getIntentId());

            add(Intention.TURN_ON_STEREOVOICE.getIntentId());
            add(Intention.TURN_OFF_STEREOVOICE.getIntentId());

            add(Intention.TURN_ON_INDICATOR_LIGHT.getIntentId());
            add(Intention.TURN_OFF_INDICATOR_LIGHT.getIntentId());

            add(Intention.SET_COLOR.getIntentId());
            add(Intention.SET_WALLPAPER.getIntentId());

            add(Intention.TURN_ON_WLAN.getIntentId());

            add(Intention.SET_POWER_SAVING_MODE.getIntentId());
            add(Intention.TURN_ON_POWER_SAVING_MODE.getIntentId());
            add(Intention.TURN_OFF_POWER_SAVING_MODE.getIntentId());
        }};
    }

    /**
     * 音箱的特殊场景意图列表
     *
     * @return 场景意图列表
     */
    public static Set<String> getSceneIntentIds() {
        return new HashSet<String>(SCENE_INTENTS_CAPACITY) {{
            add(Intention.STANDBY.getIntentId());
            add(Intention.REBOOT.getIntentId());
            add(Intention.BOOT.getIntentId());
            add(Intention.SHUTDOWN.getIntentId());

            add(Intention.TURN_ON_LIGHT.getIntentId());
            add(Intention.TURN_OFF_LIGHT.getIntentId());

            add(Intention.TURN_ON_SCREEN.getIntentId());
            add(Intention.TURN_OFF_SCREEN.getIntentId());

            add(Intention.TURN_ON_DEVICE_SLEEP_SCENE.getIntentId());
            add(Intention.TURN_OFF_DEVICE_SLEEP_SCENE.getIntentId());

            add(Intention.UNBIND.getIntentId());

            add(Intention.GO_TO_WORK_SCENE.getIntentId());
            add(Intention.GET_OFF_WORK_SCENE.getIntentId());
            add(Intention.LEAVE_SCENE.getIntentId());
        }};
    }

    /**
     * candidate为空或者只有一个简单判别方法
     *
     * @param candidateList candidateList
     * @return 是否为空或者candidate为1
     */
    public static boolean isEmptyOrSingle(final List<Candidate> candidateList) {
        // The size check alone already covers an empty list, so the isEmpty call is what handles a
        // null list; for example, null, [] and [a] all give true and [a, b] gives false.
        return CollectionUtils.isEmpty(candidateList) || candidateList.size() < 2;
    }

    /**
     * 当且仅当只有1个IOT候选且置信度为1.0，且其他候选置信度均小于1.0时，返回true。
     * 如多个IOT候选为1.0时不返回true
     *
     * @param candidateList 候选列表
     * @return 是否含有高置信度候选
     */
    public static boolean hasSingleFullConfidenceIotOnly(final List<Candidate> candidateList) {
        if (CollectionUtils.isEmpty(candidateList)) {
            return false;
        }
        // Keeps only IOT-provider candidates whose confidence is exactly 1.0; the list must hold
        // no null elements, because the provider filter dereferences each one.
        List<Candidate> iotCandidateList = candidateList.stream()
            .filter(SpeakerDecisionUtils::isIotCandidate)
            .filter(SpeakerDecisionUtils::hasFullConfidence)
            .collect(Collectors.toList());
        // Collects non-IOT candidates with confidence exactly 1.0; any entry here makes the result
        // false.
        List<Candidate> otherCandidateList = candidateList.stream()
            .filter(SpeakerDecisionUtils::isNonIotCandidate)
            .filter(SpeakerDecisionUtils::isFullyConfident)
            .collect(Collectors.toList());
        // For example, [IOT 1.0, IOT 0.9, cloud 0.95] gives true, [IOT 1.0, IOT 1.0] gives false
        // because of the count, and [IOT 1.0, cloud 1.0] gives false because of the non-IOT match.
        return CollectionUtils.isNotEmpty(iotCandidateList)
            && iotCandidateList.size() == ONE_VALUE
            && CollectionUtils.isEmpty(otherCandidateList);
    }

    /**
     * 判断是否为Iot唯一置信度场景
     *
     * @param intentGroup 当前构图对象
     * @return 是或否
     */
    public static boolean isIotUniqueConfidenceScene(final Map<String, Object> intentGroup) {
        // Gives true only when grParams is non-null and maps "isIotUniqueConfidenceScene" to a
        // Boolean true; a missing key, a null value or a value of another type such as the string
        // "true" all give false.
        return Optional.ofNullable(intentGroup)
            .map(SpeakerDecisionUtils::getIotUniqueConfidenceSceneFlag)
            .filter(SpeakerDecisionUtils::isBooleanValue)
            .map(SpeakerDecisionUtils::toBoolean)
            .orElse(Boolean.FALSE);
    }

    /**
     * 为所有候选增加group优先级
     *
     * @param candidateList 候选列表
     * @param groupPriority group优先级
     */
    public static void addGroupPriorityToAll(final List<Candidate> candidateList, final int groupPriority) {
        if (CollectionUtils.isEmpty(candidateList)) {
            return;
        }
        // The priority is added to each candidate's current value rather than replacing it, so a
        // candidate at 3 with groupPriority 2 ends at 5; null elements are not filtered here.
        candidateList.forEach(candidate -> addGroupPriority(groupPriority, candidate));
    }

    /**
     * 为IOT候选设置置信度等级
     *
     * @param candidateList 候选列表
     * @param grParams      grParams
     */
    public static void applyIotConfidenceToList(final List<Candidate> candidateList,
        final Map<String, Object> grParams) {
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(grParams)) {
            return;
        }
        candidateList.stream()
            // 为了防止后续的空指针操作造成crash，因此过滤空指针
            .filter(Objects::nonNull)
            .filter(SpeakerDecisionUtils::isIotProvider)
            // 计算该候选的置信度
            .forEach(candidate -> applyIotConfidenceRules(grParams, candidate));
    }

    /**
     * 利用第一个候选的置信度等级为所有候选设置同样的置信度等级
     *
     * @param candidateList 候选列表
     * @param grParams      grParams
     */
    public static void setSameConfidenceLevel(final List<Candidate> candidateList,
        final Map<String, Object> grParams) {
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(grParams)) {
            Logger.e(TAG, "setSpeakerSameConfidenceLevel candidateList is empty or vars is empty");
            return;
        }
        // The first element decides everything: its provider picks the IOT or HiVoice rule map,
        // and its confidence and domain decide the level copied to the whole list.
        Candidate iotCandidate = candidateList.get(0);
        Map<String, String> confidenceMap = selectConfidenceRuleMap(iotCandidate, grParams);
        applyConfidenceRules(iotCandidate, confidenceMap);
        // If no threshold matched or a rule entry failed to parse, the first candidate's earlier
        // level is read unchanged and still copied to all the others.
        int confidenceLevel = iotCandidate.getConfidenceLevel();
        // 将所有候选的置信度等级设置成第一个候选的置信度等级
        candidateList.forEach(candidate -> setConfidenceLevelOf(confidenceLevel, candidate));
    }

    /**
     * 手机HiVoice候选置信度等级设置
     *
     * @param candidateList 候选列表
     * @param grParams      grParams
     */
    public static void applyHiVoiceConfidenceToList(final List<Candidate> candidateList,
        final Map<String, Object> grParams) {
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(grParams)) {
            Logger.e(TAG, "setSpeakerSmartCloudCandidatesConfidenceLevel candidateList is empty or vars is empty");
            return;
        }
        // Every candidate whose provider is not IOT is handled, including providers other than
        // HiVoice; unlike the IOT variant, null elements are not filtered here.
        candidateList.stream()
            .filter(SpeakerDecisionUtils::isNonIotProvider)
            .forEach(candidate -> applyHiVoiceConfidenceRules(grParams, candidate));
    }

    /**
     * Union of the playback, device-setting and scene sets, with any shared ids stored once; the
     * celebration ids are not included.
     */
    public static Set<String> getAllSpecialIntentIds() {
        Set<String> specialIntentIds = new HashSet<>(ALL_INTENTS_CAPACITY);
        specialIntentIds.addAll(getPlaybackIntentIds());
        specialIntentIds.addAll(getDeviceSettingIntentIds());
        specialIntentIds.addAll(getSceneIntentIds());
        return specialIntentIds;
    }

    /**
     * 庆祝类意图列表
     *
     * @return 意图列表
     */
    public static Set<String> getCelebrationIntentIds() {
        return new HashSet<String>(CELEBRATION_INTENTS_CAPACITY) {{
            add(Intention.SET_INDICATOR_LIGHT.getIntentId());
            add(Intention.PLAY_FIREWORKS.getIntentId());
            add(Intention.PLAY_FIRECRACKERS.getIntentId());
            add(Intention.CELEBRATE_BIRTHDAY.getIntentId());
        }};
    }

    /**
     * 获取媒体内意图列表（播控意图）
     *
     * @return 媒体内意图列表
     */
    public static Set<String> getPlaybackIntentIds() {
        return new HashSet<String>(PLAYBACK_INTENTS_CAPACITY) {{
            add(Intention.PAUSE_MUSIC.getIntentId());
            add(Intention.PAUSE_VOICE.getIntentId());
            add(Intention.CLOSE_MUSIC.getIntentId());
            add(Intention.CLOSE_VOICE.getIntentId());
            add(Intention.CANCEL_SCHEDULED_PAUSE_VOICE.getIntentId());
            add(Intention.CANCEL_SCHEDULED_PAUSE_MUSIC.getIntentId());
            add(Intention.CANCEL_SCHEDULED_CLOSE_VOICE.getIntentId());
            add(Intention.CANCEL_SCHEDULED_CLOSE_MUSIC.getIntentId());
        }};
    }

    /**
     * 从当前构图对象中获取VarsConfig对象
     *
     * @param grParams 当前构图
     * @return VarsConfig对象
     */
    private static Object getVarsConfigObject(final Map grParams) {
        // Used by the IOT branch of selectConfidenceRuleMap; getVarsConfigFromMap reads the same
        // key for the HiVoice branch.
        return grParams.get("varsConfig");
    }

    /**
     * 判断给定对象是否属于VarsConfig
     *
     * @param varsConfig 给定对象
     * @return 是或否
     */
    private static boolean isVarsConfigObject(final Object varsConfig) {
        return varsConfig instanceof VarsConfig;
    }

    /**
     * 将给定对象转换成VarsConfig
     *
     * @param varsConfig 给定上下文对象
     * @return VarsConfig对象
     */
    private static VarsConfig toVarsConfig(final Object varsConfig) {
        return (VarsConfig) varsConfig;
    }

    /**
     * IotConfidenceRuleMap是否非空
     *
     * @param iotConfidenceRuleMap 置信度规则
     * @return 是或否
     */
    private static boolean hasIotConfidenceRules(final Map iotConfidenceRuleMap) {
        return !MapUtils.isEmpty(iotConfidenceRuleMap);
    }

    /**
     * 从当前构图对象中获取VarsConfig对象
     *
     * @param grParams 当前构图
     * @return VarsConfig对象
     */
    private static Object getVarsConfigFromMap(final Map grParams) {
        // HiVoice-branch twin of getVarsConfigObject, reading the same "varsConfig" entry.
        return grParams.get("varsConfig");
    }

    /**
     * 判断给定的对象是否属于VarsConfig
     *
     * @param varsConfig 待判断的VarsConfig对象
     * @return 是或否
     */
    private static boolean isVarsConfigValue(final Object varsConfig) {
        return varsConfig instanceof VarsConfig;
    }

    /**
     * 将给定的对象转换成VarsConfig
     *
     * @param varsConfig 给定待转换的对象
     * @return VarsConfig对象
     */
    private static VarsConfig toVarsConfigValue(final Object varsConfig) {
        return (VarsConfig) varsConfig;
    }

    /**
     * HiVoiceConfidenceRuleMap是否非空
     *
     * @param hiVoiceConfidenceRuleMap hiVoiceConfidenceRuleMap
     * @return 是否非空
     */
    private static boolean hasHiVoiceConfidenceRules(final Map hiVoiceConfidenceRuleMap) {
        return !MapUtils.isEmpty(hiVoiceConfidenceRuleMap);
    }

    /**
     * 从当前构图对象中获取是否为Iot唯一置信度场景标识
     *
     * @param grParams 当前构图对象
     * @return 标识
     */
    private static Object getIotUniqueConfidenceSceneFlag(final Map grParams) {
        // Raw value for isIotUniqueConfidenceScene, which accepts it only if it is a Boolean.
        return grParams.get("isIotUniqueConfidenceScene");
    }

    /**
     * 判断给定对象是否为Boolean
     *
     * @param value 给定对象
     * @return 是或否
     */
    private static boolean isBooleanValue(final Object value) {
        return value instanceof Boolean;
    }

    /**
     * 将给定对象转换为Boolean
     *
     * @param value 给定对象
     * @return Boolean值
     */
    private static Boolean toBoolean(final Object value) {
        return (Boolean) value;
    }

    /**
     * 找到是IOT提供商的候选
     *
     * @param candidate 候选
     * @return 是IOT或否
     */
    private static boolean isIotCandidate(final Candidate candidate) {
        return IntentProviderInfo.IOT.getProvider().equals(candidate.getProvider());
    }

    /**
     * 候选的置信度等于1
     *
     * @param candidate 候选
     * @return 置信度等于1或否
     */
    private static boolean hasFullConfidence(final Candidate candidate) {
        // Exact double comparison: a confidence of 0.9999 does not count as full.
        return candidate.getConfidence() == 1.0;
    }

    /**
     * 查找不为IOT的所有候选
     *
     * @param candidate 候选
     * @return 不是IOT候选或否
     */
    private static boolean isNonIotCandidate(final Candidate candidate) {
        return !IntentProviderInfo.IOT.getProvider().equals(candidate.getProvider());
    }

    /**
     * 找到置信度等于1的候选
     *
     * @param candidate 候选
     * @return 置信度等于1或否
     */
    private static boolean isFullyConfident(final Candidate candidate) {
        return candidate.getConfidence() == 1.0;
    }

    /**
     * 将优先级级别进行提增设置
     *
     * @param groupPriority 优先级级别
     * @param candidate     候选
     */
    private static void addGroupPriority(final int groupPriority, final Candidate candidate) {
        // Plain int addition, so a sum beyond Integer.MAX_VALUE wraps to a negative value.
        candidate.setGroupPriority(candidate.getGroupPriority() + groupPriority);
    }

    /**
     * 判断是否为IOT
     *
     * @param candidate 候选
     * @return 是或否
     */
    private static boolean isIotProvider(final Candidate candidate) {
        return IntentProviderInfo.IOT.getProvider().equals(candidate.getProvider());
    }

    /**
     * IOT候选置信度等级设置
     *
     * @param grParams  grParams
     * @param candidate 候选
     */
    private static void applyIotConfidenceRules(final Map<String, Object> grParams, final Candidate candidate) {
        Map<String, String> confidenceMap = selectConfidenceRuleMap(candidate, grParams);
        applyConfidenceRules(candidate, confidenceMap);
    }

    /**
     * 设置给定候选的置信度等级
     *
     * @param confidenceLevel 置信度等级
     * @param candidate       候选
     */
    private static void setConfidenceLevelOf(final int confidenceLevel, final Candidate candidate) {
        candidate.setConfidenceLevel(confidenceLevel);
    }

    /**
     * 判断不是IOT
     *
     * @param candidate 候选
     * @return 是或否
     */
    private static boolean isNonIotProvider(final Candidate candidate) {
        return !IntentProviderInfo.IOT.getProvider().equals(candidate.getProvider());
    }

    /**
     * 手机HiVoice候选置信度等级设置
     *
     * @param grParams  grParams
     * @param candidate 候选
     */
    private static void applyHiVoiceConfidenceRules(final Map<String, Object> grParams, final Candidate candidate) {
        final var confidenceMap = selectConfidenceRuleMap(candidate, grParams);
        applyConfidenceRules(candidate, confidenceMap);
    }

    /**
     * Sets the candidate's level from the first threshold its confidence reaches; if none is
     * reached, the existing level is left as it was.
     */
    private static void applyConfidenceRules(final Candidate candidate, final Map<String, String> confidenceMap) {
        if (candidate == null || MapUtils.isEmpty(confidenceMap)) {
            Logger.e(TAG, "parseConfidenceLevel candidates is null Or confidenceMap is empty");
            return;
        }
        // A null result happens when the chosen map has neither the domain key nor "default",
        // which is possible with a non-empty configured map; then no level is set.
        var confidence = resolveConfidenceRule(candidate, confidenceMap);
        if (TextUtils.isEmpty(confidence)) {
            return;
        }
        // nlu的置信度规则是从高到低按照数组依次排列的
        var confidenceRuleArray = Arrays.asList(confidence.split(SEPARATOR));
        // Index i means i steps below the top level, floored at the untrustworthy level, so
        // thresholds past that floor all give the same level.
        for (int inDex = 0; inDex < confidenceRuleArray.size(); inDex++) {
            try {
                // Double.parseDouble trims surrounding whitespace, so "1.0, 0.8" parses; an empty
                // entry such as in "1.0,,0.5" throws.
                var confidenceValue = Double.parseDouble(confidenceRuleArray.get(inDex));
                // A NaN confidence fails every comparison, and a negative one fails all the
                // default thresholds, so neither gets a level.
                if (candidate.getConfidence() >= confidenceValue) {
                    // 将当前的置信度等级写入候选信息中
                    var confidenceLevel = Math.max(ConfidenceLevel.COMPLETELY_BELIEVABLE_LEVEL.getLevel() - inDex,
                        ConfidenceLevel.UNTRUSTWORTHY_LEVEL.getLevel());
                    candidate.setConfidenceLevel(confidenceLevel);
                    break;
                }
            } catch (NumberFormatException numberException) {
                // A malformed entry ends the scan, so later valid thresholds are never tried and
                // the level stays unchanged.
                Logger.e(TAG, "parseConfidenceLevel numberException");
                break;
            }
        }
    }

    private static Map<String, String> selectConfidenceRuleMap(final Candidate candidate,
        final Map<String, Object> grParams) {
        // The provider decides which rule map is used; a null grParams, a missing or
        // non-VarsConfig "varsConfig", or an empty rule map all fall back to a one-entry map keyed
        // "default".
        var confidenceMap = IntentProviderInfo.IOT.getProvider().equals(candidate.getProvider())
            ? Optional.ofNullable(grParams)
            .map(SpeakerDecisionUtils::getVarsConfigObject)
            .filter(SpeakerDecisionUtils::isVarsConfigObject)
            .map(SpeakerDecisionUtils::toVarsConfig)
            .map(VarsConfig::getIotConfidenceRuleMap)
            .filter(SpeakerDecisionUtils::hasIotConfidenceRules)
            .orElse(Collections.singletonMap(DEFAULT_KEY, DEFAULT_IOT_CONFIDENCE_RULES))
            : Optional.ofNullable(grParams)
            .map(SpeakerDecisionUtils::getVarsConfigFromMap)
            .filter(SpeakerDecisionUtils::isVarsConfigValue)
            .map(SpeakerDecisionUtils::toVarsConfigValue)
            .map(VarsConfig::getHiVoiceConfidenceRuleMap)
            .filter(SpeakerDecisionUtils::hasHiVoiceConfidenceRules)
            .orElse(Collections.singletonMap(DEFAULT_KEY, DEFAULT_HI_VOICE_CONFIDENCE_RULES));
        return confidenceMap;
    }

    private static String resolveConfidenceRule(Candidate candidate, Map<String, String> confidenceMap) {
        // The candidate must be non-null because Optional.of rejects null; missing domain info or
        // a null domain name both fall back to the "default" key.
        var domainName = Optional.of(candidate)
            .map(Candidate::getDomainInfo)
            .map(Candidate.DomainInfo::getDomainName)
            .orElse(DEFAULT_KEY);
        var confidence = confidenceMap.get(domainName);
        // An empty string is treated like a missing entry, so the "default" rule is tried before
        // giving up.
        if (TextUtils.isEmpty(confidence)) {
            confidence = confidenceMap.get(DEFAULT_KEY);
        }
        return confidence;
    }
}
