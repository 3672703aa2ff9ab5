/*
 * Supplies fixed groups of intent IDs by domain (in-app media, joke, tongue twister, story,
 * poetry, car control, smart home, persona chat) and uses some of them to post-process decision
 * results. Each getter builds a new list on every call. The Arrays.asList results are fixed-size,
 * while the combined getters return growable ArrayLists. filterFallBackIntent trims media fallback
 * intents from a candidate list. resetResultCode and setErrorCodeFlag both key off the three media
 * error codes from getMediaErrorCodeList, and resetResultCode also consults the reader,
 * third-party and abnormal play-control sets from PlayControlIntentUtils and
 * ThirdIntentAndAbnormalPlayControlUtils.
 */
package com.huawei.decision.util;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public final class IntentDecisionUtils {
    /**
     * Initial capacity only: 15 is the 5 video, 5 music and 5 voice IDs that appCpIntentList adds,
     * and exceeding it simply grows the list.
     */
    private static final int APP_CP_INTENT_CAPACITY = 15;

    /**
     * 16 is the 8 joke play IDs plus the 8 tongue twister play IDs that getHumorId adds.
     */
    private static final int HUMOR_INTENT_SIZE = 16;

    /**
     * 27 is 8 joke, 8 tongue twister and 11 story IDs, the initial size for
     * getJokeAndTwisterAndStoryId.
     */
    private static final int JOKE_TWISTER_STORY_INTENT_SIZE = 27;

    /**
     * 14 is the 7 joke plus 7 tongue twister play-control IDs.
     */
    private static final int HUMOR_PLAY_CONTROL_INTENT_SIZE = 14;

    /**
     * 23 is 7 joke, 7 tongue twister and 9 story play-control IDs.
     */
    private static final int JOKE_TWISTER_STORY_PLAY_CONTROL_INTENT_SIZE = 23;

    private IntentDecisionUtils() {
    }

    /**
     * 获取应用内的媒体意图ID的集合
     *
     * @return 应用内媒体意图ID的集合
     */
    public static List<String> appCpIntentList() {
        // Appends video, then music, then voice IDs to a new mutable list, so callers may modify
        // the result without affecting later calls.
        List<String> appCpIntentList = new ArrayList<>(APP_CP_INTENT_CAPACITY);
        appCpIntentList.addAll(getVideoAppCpIntentList());
        appCpIntentList.addAll(getMusicAppCpIntentList());
        appCpIntentList.addAll(getVoiceAppCpIntentList());
        return appCpIntentList;
    }

    /**
     * 过滤接管事件意图
     *
     * @param candidateList 需要过滤候选列表
     * @return 过滤后候选列表
     */
    public static List<Candidate> filterFallBackIntent(List<Candidate> candidateList) {
        // Null or empty input is handed back as the same reference.
        if (CollectionUtils.isEmpty(candidateList)) {
            return candidateList;
        }

        // Keeps candidates whose intent ID is not a media fallback intent; the fallback list is
        // fetched again for each candidate.
        List<Candidate> filterCandidates = candidateList.stream()
                .filter(candidate -> !PlayControlIntentUtils.getMediaFallBackIntents()
                        .contains(candidate.getIntentId()))
                .collect(Collectors.toList());
        // If every candidate was a fallback, the original list is returned, so non-empty input
        // never yields an empty list: [fallback F1, B] gives [B], but [F1, F2] gives [F1, F2].
        if (CollectionUtils.isEmpty(filterCandidates)) {
            return candidateList;
        }
        return filterCandidates;
    }

    /**
     * 获取通用车控开关意图
     *
     * @return 车控开关意图列表
     */
    public static List<String> getCommonCarControlIntents() {
        return Arrays.asList(Intention.CARCONTROL_SWITCH_ON.getIntentId(),
                Intention.CARCONTROL_SWITCH_OFF.getIntentId());
    }

    public static List<String> getContinueIntents() {
        return Arrays.asList(Intention.PULL_MEDIA_CONTINUOUS.getIntentId(),
                Intention.PUSH_MEDIA_CONTINUOUS.getIntentId(),
                Intention.SWITCH_MEDIA_CONTINUOUS.getIntentId());
    }

    public static List<String> getHumorId() {
        // Double-brace initialisation creates an anonymous ArrayList subclass filled in its
        // initialiser, joke IDs first and then tongue twister IDs, with a new list per call.
        return new ArrayList<String>(HUMOR_INTENT_SIZE) {{
            addAll(getJokePlayIntentIds());
            addAll(getTwisterPlayIntentIds());
        }};
    }

    public static List<String> getHumorPlayControlId() {
        return new ArrayList<String>(HUMOR_PLAY_CONTROL_INTENT_SIZE) {{
            addAll(getJokePlayControlIntentIds());
            addAll(getTwisterPlayControlIntentIds());
        }};
    }

    /**
     * The three groups are appended in order without de-duplication.
     */
    public static List<String> getJokeAndTwisterAndStoryId() {
        return new ArrayList<String>(JOKE_TWISTER_STORY_INTENT_SIZE) {{
            addAll(getJokePlayIntentIds());
            addAll(getTwisterPlayIntentIds());
            addAll(getStoryIntentIds());
        }};
    }

    public static List<String> getJokeAndTwisterAndStoryPlayControlId() {
        return new ArrayList<String>(JOKE_TWISTER_STORY_PLAY_CONTROL_INTENT_SIZE) {{
            addAll(getJokePlayControlIntentIds());
            addAll(getTwisterPlayControlIntentIds());
            addAll(getStoryPlayControlIntentIds());
        }};
    }

    public static List<String> getJokePlayControlIntentIds() {
        return Arrays.asList(Intention.PREVIOUS_JOKE.getIntentId(), Intention.NEXT_JOKE.getIntentId(),
                Intention.SWITCH_JOKE.getIntentId(), Intention.PAUSE_JOKE.getIntentId(),
                Intention.RESUME_JOKE.getIntentId(), Intention.REPLAY_JOKE.getIntentId(),
                Intention.CLOSE_JOKE.getIntentId());
    }

    /**
     * The seven joke play-control IDs plus the JOKE intent itself, eight in total.
     */
    public static List<String> getJokePlayIntentIds() {
        return Arrays.asList(Intention.PREVIOUS_JOKE.getIntentId(), Intention.NEXT_JOKE.getIntentId(),
                Intention.SWITCH_JOKE.getIntentId(), Intention.PAUSE_JOKE.getIntentId(),
                Intention.RESUME_JOKE.getIntentId(), Intention.REPLAY_JOKE.getIntentId(),
                Intention.CLOSE_JOKE.getIntentId(), Intention.JOKE.getIntentId());
    }

    public static List<String> getLightSupportIntent() {
        return Arrays.asList(Intention.TURN_ON_LIGHT.getIntentId(), Intention.TURN_OFF_LIGHT.getIntentId());
    }

    /**
     * The three media error codes that resetResultCode may clear and that setErrorCodeFlag
     * reports.
     */
    private static List<String> getMediaErrorCodeList() {
        return Arrays.asList(ResultCode.NO_MEDIA_PLAY.getErrorCode(),
                ResultCode.PACKAGE_NO_MATCH.getErrorCode(), ResultCode.NO_SUPPORT_PLAYCONTROLL.getErrorCode());
    }

    private static List<String> getMusicAppCpIntentList() {
        return Arrays.asList(Intention.PLAY_COLLECTION_MUSIC.getIntentId(),
                Intention.SEARCH_COLLECTION_MUSIC.getIntentId(),
                Intention.PLAY_HISTORY_MUSIC.getIntentId(),
                Intention.SEARCH_HISTORY_MUSIC.getIntentId(), Intention.RESUME_MUSIC.getIntentId());
    }

    public static List<String> getPersonaChatIntentId() {
        return Arrays.asList(Intention.PERSONA_INFORMATION.getIntentId(),
                Intention.PERSONA_HABIT.getIntentId(), Intention.PERSONA_RELATIONSHIP.getIntentId(),
                Intention.PERSONA_HOBBY.getIntentId(), Intention.PERSONA_POSSESSION.getIntentId());
    }

    public static List<String> getPoetryPlayControlIntentIds() {
        return Arrays.asList(Intention.PREVIOUS_POETRY.getIntentId(), Intention.NEXT_POETRY.getIntentId(),
                Intention.SWITCH_POETRY.getIntentId(), Intention.PAUSE_POETRY.getIntentId(),
                Intention.RESUME_POETRY.getIntentId(), Intention.REPLAY_POETRY.getIntentId(),
                Intention.CLOSE_POETRY.getIntentId());
    }

    /**
     * The nine story play-control IDs plus HIT_ENTITY_STORY and LISTEN_STORY, eleven in total.
     */
    public static List<String> getStoryIntentIds() {
        return Arrays.asList(Intention.COLLECT_STORY.getIntentId(), Intention.DISCOLLECT_STORY.getIntentId(),
                Intention.PREVIOUS_STORY.getIntentId(), Intention.NEXT_STORY.getIntentId(),
                Intention.SWITCH_STORY.getIntentId(), Intention.PAUSE_STORY.getIntentId(),
                Intention.RESUME_STORY.getIntentId(), Intention.REPLAY_STORY.getIntentId(),
                Intention.CLOSE_STORY.getIntentId(), Intention.HIT_ENTITY_STORY.getIntentId(),
                Intention.LISTEN_STORY.getIntentId());
    }

    public static List<String> getStoryPlayControlIntentIds() {
        return Arrays.asList(Intention.COLLECT_STORY.getIntentId(), Intention.DISCOLLECT_STORY.getIntentId(),
                Intention.PREVIOUS_STORY.getIntentId(), Intention.NEXT_STORY.getIntentId(),
                Intention.SWITCH_STORY.getIntentId(), Intention.PAUSE_STORY.getIntentId(),
                Intention.RESUME_STORY.getIntentId(), Intention.REPLAY_STORY.getIntentId(),
                Intention.CLOSE_STORY.getIntentId());
    }

    public static List<String> getTwisterPlayControlIntentIds() {
        return Arrays.asList(Intention.PREVIOUS_TONGUE_TWISTER.getIntentId(), Intention.NEXT_TONGUE_TWISTER.getIntentId(),
                Intention.SWITCH_TONGUE_TWISTER.getIntentId(), Intention.PAUSE_TONGUE_TWISTER.getIntentId(),
                Intention.RESUME_TONGUE_TWISTER.getIntentId(), Intention.REPLAY_TONGUE_TWISTER.getIntentId(),
                Intention.CLOSE_TONGUE_TWISTER.getIntentId());
    }

    /**
     * The seven tongue twister play-control IDs plus TONGUE_TWISTER itself, eight in total.
     */
    public static List<String> getTwisterPlayIntentIds() {
        return Arrays.asList(Intention.PREVIOUS_TONGUE_TWISTER.getIntentId(), Intention.NEXT_TONGUE_TWISTER.getIntentId(),
                Intention.SWITCH_TONGUE_TWISTER.getIntentId(), Intention.PAUSE_TONGUE_TWISTER.getIntentId(),
                Intention.RESUME_TONGUE_TWISTER.getIntentId(), Intention.REPLAY_TONGUE_TWISTER.getIntentId(),
                Intention.CLOSE_TONGUE_TWISTER.getIntentId(), Intention.TONGUE_TWISTER.getIntentId());
    }

    public static List<String> getUnCarControlSmartHoneIntentIds() {
        return Arrays.asList(Intention.SMARTHOME_SCENE_HOME.getIntentId(), Intention.SMARTHOME_SCENE.getIntentId(),
                Intention.SMARTHOME_SCENE_IFTTT.getIntentId(), Intention.SMARTHOME_SCENE_SLEEP.getIntentId(),
                Intention.SMARTHOME_SCENE_READING.getIntentId(), Intention.SMARTHOME_SCENE_LEAVING.getIntentId());
    }

    private static List<String> getVideoAppCpIntentList() {
        return Arrays.asList(Intention.PLAY_COLLECTION_VIDEO.getIntentId(),
                Intention.SEARCH_COLLECTION_VIDEO.getIntentId(),
                Intention.PLAY_HISTORY_VIDEO.getIntentId(),
                Intention.SEARCH_HISTORY_VIDEO.getIntentId(), Intention.RESUME_VIDEO.getIntentId());
    }

    private static List<String> getVoiceAppCpIntentList() {
        return Arrays.asList(Intention.PLAY_COLLECTION_VOICE.getIntentId(),
                Intention.SEARCH_COLLECTION_VOICE.getIntentId(),
                Intention.PLAY_HISTORY_VOICE.getIntentId(),
                Intention.SEARCH_HISTORY_VOICE.getIntentId(), Intention.RESUME_VOICE.getIntentId());
    }

    /**
     * Extends the nine story play-control IDs with collection play and search, fast forward and
     * reverse, and progress jump, fourteen in total.
     */
    public static List<String> getVoiceStoryPlayControlIntentIds() {
        return Arrays.asList(Intention.COLLECT_STORY.getIntentId(), Intention.DISCOLLECT_STORY.getIntentId(),
                Intention.PREVIOUS_STORY.getIntentId(), Intention.NEXT_STORY.getIntentId(),
                Intention.SWITCH_STORY.getIntentId(), Intention.PAUSE_STORY.getIntentId(),
                Intention.RESUME_STORY.getIntentId(), Intention.REPLAY_STORY.getIntentId(),
                Intention.CLOSE_STORY.getIntentId(), Intention.PLAY_COLLECTION_STORY.getIntentId(),
                Intention.SEARCH_COLLECTION_STORY.getIntentId(), Intention.FAST_FORWORD_STORY.getIntentId(),
                Intention.FAST_REVERSE_STORY.getIntentId(), Intention.JUMP_STORY_PROGRESS.getIntentId());
    }

    /**
     * Decides the first reset in resetResultCode: true only when the IDs hold at least one reader
     * intent and at least one ID outside the third-party, reader and abnormal play-control sets.
     * Example: [reader R, music M] gives true, while [R] or [R, abnormal A] gives false.
     */
    private static boolean isNeedResetCode(List<String> candidatesIds) {
        if (CollectionUtils.isEmpty(candidatesIds)) {
            return false;
        }

        // Only candidate lists that hold at least one reader intent are considered.
        if (!CollectionUtils.containsAny(candidatesIds, PlayControlIntentUtils.getVassistantReaderIntents())) {
            return false;
        }

        // Any ID surviving all three exclusions makes the result true.
        List<String> specifyIntentList = candidatesIds.stream()
                .filter(intentId -> !ThirdIntentAndAbnormalPlayControlUtils.getThirdIntent().contains(intentId))
                .filter(intentId -> !PlayControlIntentUtils.getVassistantReaderIntents().contains(intentId))
                .filter(intentId -> !ThirdIntentAndAbnormalPlayControlUtils.getAbnormalPlayControlIntention()
                        .contains(intentId)).collect(Collectors.toList());
        return CollectionUtils.isNotEmpty(specifyIntentList);
    }

    /**
     * Reader intents whose position as top candidate keeps the error code; 3 is only the initial
     * capacity.
     */
    private static Set<String> noNeedResetCodeIntentList() {
        return new HashSet<String>(3) {{
            addAll(PlayControlIntentUtils.getVassistantReaderIntents());
        }};
    }

    /**
     * 清除媒体类错误码
     *
     * @param resultIntent 消歧后的结果意图
     */
    public static void resetResultCode(ResultIntent resultIntent) {
        // True only for a non-null result whose error code is one of the media codes; a null
        // resultIntent leaves this false, so nothing below dereferences it.
        boolean hasErrorCode = Optional.ofNullable(resultIntent)
                .filter(resultIntentObj -> getMediaErrorCodeList().contains(resultIntentObj.getErrorCode())).isPresent();
        // Read only when an error code is present; otherwise it stays empty, which never equals
        // appName.
        String decisionPoint = Optional.ofNullable(resultIntent)
                .filter(resultIntentObj -> getMediaErrorCodeList().contains(resultIntentObj.getErrorCode()))
                .map(ResultIntent::getDecisionInfo).map(ResultIntent.DecisionInfo::getDecisionPoint).orElse("");
        // First candidate's intent ID, or empty when there is no result or no candidates.
        String topCandidateId = Optional.ofNullable(resultIntent).map(ResultIntent::getCandidates)
                .orElse(Collections.emptyList()).stream().findFirst().map(ResultIntent.ResultCandidate::getIntentId)
                .orElse("");
        List<String> candidatesIds = Optional.ofNullable(resultIntent).map(ResultIntent::getCandidates)
                .orElse(Collections.emptyList()).stream().map(ResultIntent.ResultCandidate::getIntentId)
                .collect(Collectors.toList());
        // hasErrorCode is computed once and not refreshed after this reset, so the later checks
        // still see the original error state and may reset again with the same effect.
        if (hasErrorCode && isNeedResetCode(candidatesIds)) {
            resultIntent.setResultCode(ResultCode.SUCCESS);
            resultIntent.setDecisionInfo(null);
        }

        // 阅读类意图保留错误码
        if (hasErrorCode && noNeedResetCodeIntentList().contains(topCandidateId)) {
            return;
        }
        // 点名应用且首选为应用内媒体意图时保留错误码，其余清除
        if (hasErrorCode && (!"appName".equals(decisionPoint) || !appCpIntentList()
                .contains(topCandidateId))) {
            resultIntent.setResultCode(ResultCode.SUCCESS);
            resultIntent.setDecisionInfo(null);
        }
    }

    /**
     * 根据结果意图设置错误码标志
     *
     * @param resultIntent 结果意图
     * @param paramMap     参数Map
     */
    public static void setErrorCodeFlag(ResultIntent resultIntent, Map<String, Object> paramMap) {
        if (resultIntent == null) {
            return;
        }

        // A null or empty map is left alone, so the flag is only written into a map that already
        // has entries.
        if (MapUtils.isEmpty(paramMap)) {
            return;
        }

        // Only ever puts TRUE; an existing entry is never removed or set to false.
        if (getMediaErrorCodeList().contains(resultIntent.getErrorCode())) {
            paramMap.put("isErrorCode", Boolean.TRUE);
        }
    }
}
