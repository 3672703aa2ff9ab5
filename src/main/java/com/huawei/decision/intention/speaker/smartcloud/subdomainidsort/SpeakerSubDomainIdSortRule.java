/*
 * Sorts a speaker's candidate intents into a fixed sequence of category groups and flattens them
 * into one list. Each category is a Constraint over a Candidate and the context map. The
 * speaker-specific categories are defined here from intent ids and sub-domain ids, and the
 * numbered getGroupN methods reuse constraints from SubDomainSortRule. buildGroupRule lays out 56
 * patterns in order: 41 primary patterns, the catch-all other-sub-domain pattern, then 14 trailing
 * patterns. sortCandidates hands the candidates to the resulting GroupRule, weights each non-empty
 * group by its position plus globalWeight, and concatenates the groups.
 */
package com.huawei.decision.intention.speaker.smartcloud.subdomainidsort;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.GroupRule;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.subdomainsort.SubDomainSortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.intention.speaker.util.SpeakerDecisionUtils;
import com.huawei.decision.util.VarsUtils;
import com.huawei.decision.util.VisualIntentDecisionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Description: 音箱子域排序规则
 */
public class SpeakerSubDomainIdSortRule extends SubDomainSortRule {

    /**
     * Initial size of the trailing pattern list, equal to the 14 patterns that
     * getSecondaryPatterns adds.
     */
    private static final int SECONDARY_PATTERN_CAPACITY = 14;

    /**
     * Initial size of the system-setting exclusion list; it grows past this if SET_ALARM_TONE,
     * settingsIntentIds and the device-setting ids together exceed 27.
     */
    private static final int INTENT_LIST_CAPACITY = 27;

    /**
     * Initial size of the full pattern list; buildGroupRule adds 41 + 1 + 14 = 56 patterns, so the
     * list never resizes.
     */
    private static final int GROUP_RULE_CAPACITY = 59;

    /**
     * Initial size of the primary list, matching the 41 patterns that getPrimaryPatterns adds.
     */
    private static final int PRIMARY_PATTERN_CAPACITY = 41;

    /**
     * 音箱特有意图
     */
    private Constraint<Candidate> speakerIntentConstraint = ((fact1, context) -> isSpeakerIntent(fact1, context));

    /**
     * 提醒领域
     */
    private Constraint<Candidate> reminderConstraint = ((fact1, context) -> isReminder(fact1, context));

    /**
     * 智能家居领域
     */
    private Constraint<Candidate> smartHomeConstraint = ((fact1, context) -> isSmartHome(fact1, context));

    /**
     * 音箱列表意图
     */
    private Constraint<Candidate> speakerListConstraint = ((fact1, context) -> isSpeakerListIntent(fact1, context));

    /**
     * 播放声音意图
     */
    private Constraint<Candidate> playSoundConstraint = ((fact1, context) -> isPlaySound(fact1, context));

    /**
     * K歌意图
     */
    private Constraint<Candidate> karaokeConstraint = ((fact1, context) -> isKaraoke(fact1, context));

    /**
     * 音乐子域
     */
    private Constraint<Candidate> musicConstraint = ((fact1, context) -> isMusic(fact1, context));

    /**
     * 有声阅读子域
     */
    private Constraint<Candidate> audioBooksConstraint = ((fact1, context) -> isAudioBooks(fact1, context));

    /**
     * 搜索视频意图
     */
    private Constraint<Candidate> videoSearchConstraint = ((fact1, context) -> isVideoSearch(fact1, context));

    /**
     * 系统工具子域（不含实时字幕意图）
     */
    private Constraint<Candidate> subtitleConstraint = ((fact1, context) -> isSystemTools(fact1, context));

    /**
     * 系统设置子域
     */
    private Constraint<Candidate> systemSettingConstraint = ((fact1, context) -> isSystemSetting(fact1, context));

    /**
     * 健康营养子域
     */
    private Constraint<Candidate> fitnessConstraint = ((fact1, context) -> isFitness(fact1, context));

    /**
     * 视频子域
     */
    private Constraint<Candidate> videoConstraint = ((fact1, context) -> isVideo(fact1, context));

    /**
     * 其他子域
     */
    private Constraint<Candidate> otherDomainConstraint = ((fact1, context) -> isOtherDomain(fact1, context));

    /**
     * 音箱特有意图
     *
     * @param intention 当前意图
     * @return true: 该意图是音箱特有意图
     */
    private static boolean isSpeakerIntent(Candidate intention, Map<String, Object> context) {
        if (intention == null) {
            return false;
        }
        // There is no IoT cloud check here, unlike the sub-domain predicates, so any id in the
        // special set matches whatever its cloud status.
        return SpeakerDecisionUtils.getAllSpecialIntentIds().contains(intention.getIntentId());
    }

    /**
     * 提醒领域，含设置闹钟铃声意图
     *
     * @param candidate 当前意图
     * @return true: 该意图提醒领域
     */
    private static boolean isReminder(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }

        // 排除IoT云端意图
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }

        // Checked before the sub-domain test, so the alarm-tone intent counts as reminder whatever
        // its sub-domain; getSystemSettingExcludedIntentIds lists the same id, so isSystemSetting
        // refuses it.
        if (Intention.SET_ALARM_TONE.getIntentId().equals(candidate.getIntentId())) {
            return true;
        }
        return IntentionDomain.UTILITIES_REMINDER.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * 智能家居领域
     *
     * @param candidate 当前意图
     * @return true: 智能家居领域
     */
    private static boolean isSmartHome(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // 排除IoT云端意图
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }

        // Only the sub-domain id decides; a null sub-domain id gives false because equals is
        // called on the constant.
        return IntentionDomain.SMART_HOME_SMART_HOME.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * 音箱列表意图
     *
     * @param candidate 当前意图数据
     * @return true: 属于音箱列表意图
     */
    private static boolean isSpeakerListIntent(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // Membership in the celebration intent id set from SpeakerDecisionUtils, with no IoT cloud
        // or sub-domain check.
        return SpeakerDecisionUtils.getCelebrationIntentIds().contains(candidate.getIntentId());
    }

    /**
     * 音乐子域，排除指定意图
     *
     * @param intention 当前意图
     * @return true: 该意图属于音乐子域
     */
    private static boolean isMusic(Candidate intention, Map<String, Object> context) {
        if (intention == null) {
            return false;
        }
        // 排除IoT云端意图
        if (VarsUtils.isIotCloudIntent(intention)) {
            return false;
        }
        // Playback intent ids are refused even inside the music sub-domain; isAudioBooks applies
        // the same list, so such an id matches neither predicate.
        if (SpeakerDecisionUtils.getPlaybackIntentIds().contains(intention.getIntentId())) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(intention.getSubDomainId());
    }

    /**
     * 有声阅读子域
     *
     * @param candidate 当前意图
     * @return true: 该意图属于有声阅读子域
     */
    private static boolean isAudioBooks(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // 排除IoT云端意图
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        if (SpeakerDecisionUtils.getPlaybackIntentIds().contains(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * 搜索视频意图
     *
     * @param candidate 当前意图
     * @return true: 该意图属于搜索视频意图
     */
    private static boolean isVideoSearch(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // 排除IoT云端意图
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // Matches exactly two search ids by intent id alone; getVideoExcludedIntentIds lists both,
        // so isVideo refuses them.
        return Intention.SEARCH_VIDEO_ARTISTIC_WORKS.getIntentId().equals(candidate.getIntentId())
            || Intention.SEARCH_VIDEO_INFORMATION.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 系统工具子域，排除实时字幕意图
     *
     * @param candidate 当前意图
     * @return true: 属于系统工具子域且不是实时字幕意图
     */
    private static boolean isSystemTools(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // 排除IoT云端意图
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        if (Intention.TURN_ON_REALTIME_SUBTITLES.getIntentId().equals(candidate.getIntentId())
            || Intention.TURN_OFF_REALTIME_SUBTITLES.getIntentId().equals(candidate.getIntentId())) {
            return false;
        }
        // Scene intent ids from SpeakerDecisionUtils are also refused, even when the candidate is
        // in the system tools sub-domain.
        if (SpeakerDecisionUtils.getSceneIntentIds().contains(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.SYSTEM_BUILTIN_SYSTEM_TOOLS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * 系统设置子域
     *
     * @param intention 当前意图
     * @return true: 该意图属于系统设置子域
     */
    private boolean isSystemSetting(Candidate intention, Map<String, Object> context) {
        if (intention == null) {
            return false;
        }
        // 排除IoT云端意图
        if (VarsUtils.isIotCloudIntent(intention)) {
            return false;
        }

        // The exclusion check runs before both tests below, so SELECT_TONE is accepted only if it
        // is not in the excluded list.
        if (getSystemSettingExcludedIntentIds().contains(intention.getIntentId())) {
            return false;
        }
        // SELECT_TONE matches whatever its sub-domain; every other intent must be in the system
        // setting sub-domain.
        return IntentionDomain.SYSTEM_BUILTIN_SYSTEM_SETTING.getSubDomainId().equals(intention.getSubDomainId()) ||
            Intention.SELECT_TONE.getIntentId().equals(intention.getIntentId());
    }

    /**
     * 健康营养子域
     *
     * @param candidate 当前意图
     * @param context 上下文
     * @return true: 该意图属于健康营养子域
     */
    private static boolean isFitness(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // 排除IoT云端意图
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        return IntentionDomain.FITNESS_AND_HEALTH_NUTRITION.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * 视频子域
     *
     * @param candidate 当前意图
     * @return true: 该意图属于视频子域且不在排除列表中
     */
    private boolean isVideo(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // 排除IoT云端意图
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }
        // The three excluded ids are refused even when their sub-domain is video.
        if (getVideoExcludedIntentIds().contains(candidate.getIntentId())) {
            return false;
        }
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * Builds a new list on every isVideo call, so each evaluation scans three ids.
     */
    private List<String> getVideoExcludedIntentIds() {
        List<String> intentIds = new ArrayList<>();
        // 搜索作品、搜索视频、fallback意图不归入视频子域
        intentIds.add(Intention.SEARCH_VIDEO_ARTISTIC_WORKS.getIntentId());
        intentIds.add(Intention.SEARCH_VIDEO_INFORMATION.getIntentId());
        intentIds.add(Intention.PLAY_VIDEO_FALLBACK.getIntentId());
        return intentIds;
    }


    /**
     * 播放声音意图
     *
     * @param candidate 当前意图
     * @return true: 该意图是播放声音意图
     */
    private static boolean isPlaySound(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // Matches PLAY_SOUND by intent id alone; IoT cloud intents are not rejected here.
        return Intention.PLAY_SOUND.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * K歌意图
     *
     * @param candidate 当前意图
     * @return true: 该意图是K歌意图
     */
    private static boolean isKaraoke(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // Matches PLAY_KARAOKE by intent id alone, with no IoT cloud or sub-domain check.
        return Intention.PLAY_KARAOKE.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 其他子域
     *
     * @param candidate 当前意图
     * @return true: 其他子域
     */
    private boolean isOtherDomain(Candidate candidate, Map<String, Object> context) {
        if (candidate == null) {
            return false;
        }
        // 排除IoT云端意图
        if (VarsUtils.isIotCloudIntent(candidate)) {
            return false;
        }

        // Ids in the base rule's excludedIntentIds never fall into the catch-all group.
        if (excludedIntentIds().contains(candidate.getIntentId())) {
            return false;
        }
        HashSet<String> subDomainIds = coveredSubDomainIds();
        // With no covered sub-domains, every non-null, non-IoT-cloud, non-excluded candidate
        // matches.
        if (CollectionUtils.isEmpty(subDomainIds)) {
            return true;
        }
        // 智能家居单独拎出来分类，所以这里排除
        subDomainIds.add(IntentionDomain.SMART_HOME_SMART_HOME.getSubDomainId());
        // 有声阅读单独拎出来分类，所以这里排除
        subDomainIds.add(IntentionDomain.AUDIO_BOOKS.getSubDomainId());
        // Example: a candidate in the smart home sub-domain returns false, while one whose
        // sub-domain is in neither set returns true; a null sub-domain id returns true unless null
        // is in the set.
        return !subDomainIds.contains(candidate.getSubDomainId());
    }

    /**
     * 按上述顺序分组
     *
     * @param candidates 原始意图
     * @param context 上下文信息
     * @param globalWeight 全局权重
     * @return 分组后的列表
     */
    // CHECKSTYLE:SUPPRESS check
    public List<Candidate> sortCandidates(List<Candidate> candidates, Map<String, Object> context, float globalWeight) {
        // Null or empty input gives an immutable empty list.
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        // The rule is rebuilt on every call from the instance's constraint fields and the base
        // rule's constraints; nothing is cached between calls.
        GroupRule<Candidate> groupRule = buildGroupRule();
        List<List<Candidate>> sortedGroups = groupRule.group(candidates, context);
        // A null or empty grouping result also gives an immutable empty list, even though
        // candidates were supplied.
        if (CollectionUtils.isEmpty(sortedGroups)) {
            return Collections.emptyList();
        }
        // Sized to the input, since the result holds the grouped candidates in group order.
        List<Candidate> sortedList = new ArrayList<>(candidates.size());
        for (int index = 0; index < sortedGroups.size(); index++) {
            // The double negation skips groups that are null or empty; they receive no weight.
            if (!CollectionUtils.isNotEmpty(sortedGroups.get(index))) {
                continue;
            }
            // The weight is the group's index among all returned groups, skipped ones included.
            // With globalWeight 0.5, the first group gets 0.5 and the fourth gets 3.5 even when
            // the second and third are empty.
            VisualIntentDecisionUtils.setIntentPriorityWeight(sortedGroups.get(index), index + globalWeight);
            sortedList.addAll(sortedGroups.get(index));
        }
        // Whether a candidate appears once, several times or not at all depends on the lists that
        // GroupRule.group returned.
        return sortedList;
    }

    /**
     * 按上述顺序分组
     *
     * @return 规则组
     */
    private GroupRule<Candidate> buildGroupRule() {
        List<Pattern<Candidate>> patterns = new ArrayList<>(GROUP_RULE_CAPACITY);
        // 依次为：主规则、其他子域、尾部规则
        patterns.addAll(getPrimaryPatterns());
        // The catch-all sits at position 42, after all 41 primary patterns and before the 14
        // trailing ones.
        patterns.add(Pattern.ofConstraint(otherDomainConstraint));
        patterns.addAll(getSecondaryPatterns());
        return new GroupRule<>(patterns);
    }

    private List<Pattern<Candidate>> getPrimaryPatterns() {
        List<Pattern<Candidate>> patterns = new ArrayList<>(PRIMARY_PATTERN_CAPACITY);
        // Position 1 (index 0): speaker-special intent ids, the first group in the result and the
        // lowest weight.
        patterns.add(Pattern.ofConstraint(speakerIntentConstraint));
        patterns.add(Pattern.ofConstraint(reminderConstraint));
        // Positions 3, 4, 6, 9, 15 to 26, 28 to 32, 34, 35 and 37 to 41 use base-rule constraints
        // through the numbered methods; the rest use this class's fields.
        patterns.add(Pattern.ofConstraint(getGroup3Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup4Constraint()));
        patterns.add(Pattern.ofConstraint(smartHomeConstraint));
        patterns.add(Pattern.ofConstraint(getGroup6Constraint()));
        patterns.add(Pattern.ofConstraint(speakerListConstraint));
        patterns.add(Pattern.ofConstraint(playSoundConstraint));
        patterns.add(Pattern.ofConstraint(getGroup9Constraint()));
        // Karaoke at position 10 comes right before music at position 11.
        patterns.add(Pattern.ofConstraint(karaokeConstraint));
        patterns.add(Pattern.ofConstraint(musicConstraint));
        patterns.add(Pattern.ofConstraint(audioBooksConstraint));
        // Video search at position 13 comes well before the video sub-domain at position 33;
        // isVideo also excludes the two search ids.
        patterns.add(Pattern.ofConstraint(videoSearchConstraint));
        patterns.add(Pattern.ofConstraint(systemSettingConstraint));
        patterns.add(Pattern.ofConstraint(getGroup15Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup16Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup17Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup18Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup19Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup20Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup21Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup22Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup23Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup24Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup25Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup26Constraint()));
        // Position 27 holds the predicate built from isSystemTools, which refuses realtime
        // subtitle and scene intents.
        patterns.add(Pattern.ofConstraint(subtitleConstraint));
        patterns.add(Pattern.ofConstraint(getGroup28Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup29Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup30Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup31Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup32Constraint()));
        // Position 33 holds the video sub-domain predicate, placed between news (32) and FM (34).
        patterns.add(Pattern.ofConstraint(videoConstraint));
        patterns.add(Pattern.ofConstraint(getGroup34Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup35Constraint()));
        // Fitness takes position 36, between radio (35) and live (37).
        patterns.add(Pattern.ofConstraint(fitnessConstraint));
        patterns.add(Pattern.ofConstraint(getGroup37Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup38Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup39Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup40Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup41Constraint()));
        return patterns;
    }

    private List<Pattern<Candidate>> getSecondaryPatterns() {
        List<Pattern<Candidate>> patterns = new ArrayList<>(SECONDARY_PATTERN_CAPACITY);
        // Group 43, the first trailing pattern, comes right after the catch-all at 42.
        patterns.add(Pattern.ofConstraint(getGroup43Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup44Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup45Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup46Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup47Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup48Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup49Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup50Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup51Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup52Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup53Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup54Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup55Constraint()));
        patterns.add(Pattern.ofConstraint(getGroup56Constraint()));
        return patterns;
    }

    /**
     * 系统设置子域排除的意图
     *
     * @return 排除的意图ID列表
     */
    private List<String> getSystemSettingExcludedIntentIds() {
        // Rebuilt on every isSystemSetting call from three sources.
        List<String> intentIds = new ArrayList<>(INTENT_LIST_CAPACITY);
        // Alarm tone is excluded so that it matches only the reminder predicate.
        intentIds.add(Intention.SET_ALARM_TONE.getIntentId());
        // The base rule's settings intent ids, which are grouped under group 22 through
        // getSettingsIntent, are excluded from system setting.
        intentIds.addAll(settingsIntentIds());

        // Device setting intent ids from SpeakerDecisionUtils are excluded as well, so none of
        // them match the system setting predicate.
        intentIds.addAll(SpeakerDecisionUtils.getDeviceSettingIntentIds());
        return intentIds;
    }

    /**
     * Each getter returns the instance field, so callers get the same predicate object that
     * buildGroupRule places in the pattern list.
     */
    public Constraint<Candidate> getSpeakerIntentConstraint() {
        return speakerIntentConstraint;
    }

    public Constraint<Candidate> getReminderConstraint() {
        return reminderConstraint;
    }

    public Constraint<Candidate> getSmartHomeConstraint() {
        return smartHomeConstraint;
    }

    public Constraint<Candidate> getSpeakerListConstraint() {
        return speakerListConstraint;
    }

    public Constraint<Candidate> getPlaySoundConstraint() {
        return playSoundConstraint;
    }

    public Constraint<Candidate> getKaraokeConstraint() {
        return karaokeConstraint;
    }

    public Constraint<Candidate> getMusicConstraint() {
        return musicConstraint;
    }

    public Constraint<Candidate> getAudioBooksConstraint() {
        return audioBooksConstraint;
    }

    public Constraint<Candidate> getVideoSearchConstraint() {
        return videoSearchConstraint;
    }

    public Constraint<Candidate> getSystemSettingConstraint() {
        return systemSettingConstraint;
    }

    public Constraint<Candidate> getFitnessConstraint() {
        return fitnessConstraint;
    }

    public Constraint<Candidate> getVideoConstraint() {
        return videoConstraint;
    }

    public Constraint<Candidate> getOtherDomainConstraint() {
        return otherDomainConstraint;
    }

    public Constraint<Candidate> getSubtitleConstraint() {
        return subtitleConstraint;
    }

    // Numbered groups: the base sub-domain groups in the base rule's order, leaving out the ones whose
    // place the speaker's own groups take (reminder, play sound, music, system setting, system tools,
    // video, fitness) and the car- and screen-only ones (car QA, car device control, cheer up in car,
    // car control, click button, skip advertisement).

    private Constraint<Candidate> getGroup3Constraint() {
        return getAppOperation();
    }

    private Constraint<Candidate> getGroup4Constraint() {
        return getOpenQa();
    }

    /**
     * Position 6, between smart home (5) and the speaker list intents (7).
     */
    private Constraint<Candidate> getGroup6Constraint() {
        return getHotApp();
    }

    /**
     * Position 9, between play sound (8) and karaoke (10).
     */
    private Constraint<Candidate> getGroup9Constraint() {
        return getIotOutsideScene();
    }

    /**
     * Position 15, right after system setting (14), opening the run of base groups 15 to 26.
     */
    private Constraint<Candidate> getGroup15Constraint() {
        return getSocialNetworking();
    }

    private Constraint<Candidate> getGroup16Constraint() {
        return getCalendar();
    }

    private Constraint<Candidate> getGroup17Constraint() {
        return getTimer();
    }

    private Constraint<Candidate> getGroup18Constraint() {
        return getNoteTaking();
    }

    /**
     * Position 19, well before the system tools predicate at 27, which refuses the realtime
     * subtitle intents.
     */
    private Constraint<Candidate> getGroup19Constraint() {
        return getSubtitles();
    }

    private Constraint<Candidate> getGroup20Constraint() {
        return getScanner();
    }

    private Constraint<Candidate> getGroup21Constraint() {
        return getFloatingVoiceBall();
    }

    /**
     * Position 22, which covers the base rule's settings intents that isSystemSetting refuses.
     */
    private Constraint<Candidate> getGroup22Constraint() {
        return getSettingsIntent();
    }

    private Constraint<Candidate> getGroup23Constraint() {
        return getWeather();
    }

    private Constraint<Candidate> getGroup24Constraint() {
        return getCrossDeviceControl();
    }

    private Constraint<Candidate> getGroup25Constraint() {
        return getFoodAndDrink();
    }

    private Constraint<Candidate> getGroup26Constraint() {
        return getShoppingExpressDelivery();
    }

    /**
     * Position 28, right after the system tools predicate at 27.
     */
    private Constraint<Candidate> getGroup28Constraint() {
        return getAccommodation();
    }

    private Constraint<Candidate> getGroup29Constraint() {
        return getTravelMap();
    }

    private Constraint<Candidate> getGroup30Constraint() {
        return getLiterature();
    }

    private Constraint<Candidate> getGroup31Constraint() {
        return getGames();
    }

    private Constraint<Candidate> getGroup32Constraint() {
        return getNews();
    }

    /**
     * Position 34, right after the video sub-domain at 33.
     */
    private Constraint<Candidate> getGroup34Constraint() {
        return getFm();
    }

    private Constraint<Candidate> getGroup35Constraint() {
        return getRadio();
    }

    /**
     * Position 37, right after fitness at 36, opening the last primary run of base groups (37 to
     * 41).
     */
    private Constraint<Candidate> getGroup37Constraint() {
        return getLive();
    }

    private Constraint<Candidate> getGroup38Constraint() {
        return getEducationDictionary();
    }

    private Constraint<Candidate> getGroup39Constraint() {
        return getEducationTranslation();
    }

    private Constraint<Candidate> getGroup40Constraint() {
        return getPhotography();
    }

    /**
     * Position 41, the last primary pattern before the catch-all.
     */
    private Constraint<Candidate> getGroup41Constraint() {
        return getEmail();
    }

    private Constraint<Candidate> getGroup43Constraint() {
        return getFlight();
    }

    private Constraint<Candidate> getGroup44Constraint() {
        return getInference();
    }

    private Constraint<Candidate> getGroup45Constraint() {
        return getQueryWord();
    }

    /**
     * Position 46 in the trailing block, so it ranks after the catch-all.
     */
    private Constraint<Candidate> getGroup46Constraint() {
        return getReturnMusicPlayer();
    }

    private Constraint<Candidate> getGroup47Constraint() {
        return getEncyclopedia();
    }

    private Constraint<Candidate> getGroup48Constraint() {
        return getTurnOffChatMode();
    }

    private Constraint<Candidate> getGroup49Constraint() {
        return getSystemAppControl();
    }

    private Constraint<Candidate> getGroup50Constraint() {
        return getSearchUtilities();
    }

    /**
     * Position 51 in the trailing block.
     */
    private Constraint<Candidate> getGroup51Constraint() {
        return getSystemExtended();
    }

    private Constraint<Candidate> getGroup52Constraint() {
        return getOpenAppService();
    }

    private Constraint<Candidate> getGroup53Constraint() {
        return getSearch();
    }

    private Constraint<Candidate> getGroup54Constraint() {
        return getOpenAppNotHot();
    }

    private Constraint<Candidate> getGroup55Constraint() {
        return getHitLocationEntity();
    }

    /**
     * Position 56, the last pattern; its group has index 55, so its weight is 55 + globalWeight.
     */
    private Constraint<Candidate> getGroup56Constraint() {
        return getBroadcastContent();
    }
}
