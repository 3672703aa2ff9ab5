/*
 * Builds fixed sets of media playback-control intent ids, grouped by content kind (music, video,
 * voice, news, live, karaoke, FM, short sound, VR glass), and checks candidates' intent ids
 * against them. Every getter builds a new set through an anonymous HashSet initializer on each
 * call, so calls share no state and callers may modify what they get. The device-aware lists start
 * from getCommonPlayControlList, which joins the per-media sets and adds voice-story ids when the
 * story switch is on for a built-in car. getExecuteHdPlayControlAndNonPlayControlIntents and
 * isHdPlayControlIntent add fallback and device-specific ids on top of that list.
 * getContainPlayCandidates turns the execute list into a FilterRule constraint, while the phone
 * and video-player checks test against fixed sets and return false for a null candidate.
 */
package com.huawei.decision.util;

import com.huawei.decision.engine.rule.Constraint;
import com.huawei.decision.engine.rule.FilterRule;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 播控意图判断工具类
 */
public final class PlayControlIntentUtils {
    /**
     * 播控意图判断工具
     */
    private PlayControlIntentUtils() {
    }

    /**
     * The two live-close ids for car BU units; getCustomizationPlayControlList adds them only
     * after checking the device vtId, so other devices never receive them through that path.
     */
    private static Set<String> getCarBuCommonLivePlayControlIntent() {
        // Double-brace initialization: an anonymous HashSet subclass whose instance initializer
        // runs the add calls. The same pattern is used by every set builder below, and each call
        // returns a fresh mutable set.
        return new HashSet<String>(2) {
            {
                add(Intention.CLOSE_LIVE.getIntentId());
                add(Intention.CLOSE_LIVE_BROADCAST.getIntentId());
            }
        };
    }

    /**
     * Get Close PlayControl Intents
     *
     * @return Set<String> Close PlayControl Intents
     */
    public static Set<String> getClosePlayControlIntents() {
        // Nine close or turn-off ids, one per media kind plus screen reading, taken from the same
        // Intention constants that the per-media sets use. A new set is built on every call, so a
        // caller that removes an id does not affect later callers.
        return new HashSet<String>(9) {
            {
                add(Intention.CLOSE_VIDEO.getIntentId());
                add(Intention.CLOSE_MUSIC.getIntentId());
                add(Intention.CLOSE_NEWS.getIntentId());
                add(Intention.CLOSE_VOICE.getIntentId());
                add(Intention.CLOSE_FM.getIntentId());
                add(Intention.CLOSE_LIVE_BROADCAST.getIntentId());
                add(Intention.CLOSE_LIVE.getIntentId());
                add(Intention.CLOSE_KARAOKE.getIntentId());
                add(Intention.TURN_OFF_READ_SCREEN.getIntentId());
            }
        };
    }

    /**
     * Search and play ids for voice and music collections; isVideoPlayerPlayControlIntent consults
     * this set to widen the phone set, which holds none of these four ids.
     */
    private static Set<String> getCollectionPlayControlIntents() {
        return new HashSet<String>(4) {
            {
                add(Intention.SEARCH_COLLECTION_VOICE.getIntentId());
                add(Intention.SEARCH_COLLECTION_MUSIC.getIntentId());
                add(Intention.PLAY_COLLECTION_VOICE.getIntentId());
                add(Intention.PLAY_COLLECTION_MUSIC.getIntentId());
            }
        };
    }

    /**
     * get common play control list
     *
     * @param vars vars
     * @return list
     */
    public static List<String> getCommonPlayControlList(Map<String, Object> vars) {
        // 154 is only an initial capacity; the list grows past it. The result is a list, so
        // sources that share an id would leave that id twice, and lookups on it use contains.
        List<String> commonPlayControlIntent = new ArrayList<String>(154);
        commonPlayControlIntent.addAll(getHdMusicPlayControlIntent());
        commonPlayControlIntent.addAll(getVideoPlayControlIntent());
        commonPlayControlIntent.addAll(getHdVoicePlayControlIntent());
        commonPlayControlIntent.addAll(getNewsPlayControlIntent());
        commonPlayControlIntent.addAll(getHdLivePlayControlIntent());
        commonPlayControlIntent.addAll(getHdKaraokePlayControlIntent());
        commonPlayControlIntent.addAll(getFmPlayControlIntent());
        // The short-sound set is public and also feeds the phone set, so a change to it reaches
        // both the common list and the phone checks.
        commonPlayControlIntent.addAll(getShortAudioPlayControlIntents());

        // Voice-story ids join only when both conditions hold: the story switch in vars is on, and
        // the device type string equals the built-in car formation. With the switch on and any
        // other device type, nothing more is added.
        if (VarsUtils.isStorySwitch(vars)
                && DeviceStatus.STATUS_BUILTIN_CAR.getDeviceFormation().equals(VarsUtils.getDeviceType(vars))) {
            commonPlayControlIntent.addAll(IntentDecisionUtils.getVoiceStoryPlayControlIntentIds());
        }

        return commonPlayControlIntent;
    }

    /**
     * 通过规则过滤的候选，但不是播控意图的一律移除
     *
     * @param actionCandidates actionCandidates
     * @param vars vars
     * @return actionCandidates
     */
    public static List<Candidate> getContainPlayCandidates(List<Candidate> actionCandidates,
            Map<String, Object> vars) {
        // Null or empty input returns an immutable empty list before any intent list or rule is
        // built.
        if (CollectionUtils.isEmpty(actionCandidates)) {
            return Collections.emptyList();
        }

        // The constraint holds for a non-null candidate whose intent id lies outside the execute
        // list, which is built from the constraint's context map. For example, a PAUSE_MUSIC
        // candidate fails it, and an id from none of the sets satisfies it. Each evaluation
        // rebuilds every set, so the cost grows with the number of candidates.
        Constraint<Candidate> filterHdAndNonIntents =
                (candidate, context) -> candidate != null
                        && !getExecuteHdPlayControlAndNonPlayControlIntents(context).contains(
                        candidate.getIntentId());

        // The constraint is wrapped as a one-constraint Pattern. filter2 receives both the
        // candidates and vars, and decides what happens to candidates that meet or fail the
        // constraint.
        return new FilterRule<>(Pattern.ofConstraint(filterHdAndNonIntents)).filter2(actionCandidates, vars);
    }
    /**
     * getCustomizationPlayControlList
     *
     * @param vars vars
     * @return list
     */
    private static List<String> getCustomizationPlayControlList(Map<String, Object> vars) {
        // Resolves the DeviceStatus from the device-type string in vars; the switch below depends
        // on this value.
        DeviceStatus deviceType = DeviceStatus.getDeviceType(VarsUtils.getDeviceType(vars));
        // An immutable empty list covers every device type the switch does not handle. The only
        // caller passes it to addAll, which reads it and never writes to it.
        List<String> customizationPlayControlIntent = Collections.emptyList();

        switch (deviceType) {
            case STATUS_VR_GLASS:
                // VR glass devices get the eight VR-specific ids, copied into a mutable list.
                customizationPlayControlIntent = new ArrayList<String>(getVrGlassSpecificPlayControlIntents());
                break;
            case STATUS_BUILTIN_CAR:
            case STATUS_CAR_BU:
                // Built-in car and car BU share this branch, but the live-close ids are added only
                // when the device vtId equals the car BU or ICSP car BU vtId. A device in this
                // branch whose vtId matches neither keeps the empty list.
                if (DeviceStatus.STATUS_CAR_BU.getVtId().equals(VarsUtils.getDeviceVtId(vars))
                        || DeviceStatus.STATUS_ICSP_CAR_BU.getVtId().equals(VarsUtils.getDeviceVtId(vars))) {
                    customizationPlayControlIntent = new ArrayList<String>(getCarBuCommonLivePlayControlIntent());
                }
                break;
            // Every other device type adds no customization ids.
            default:
                break;
        }

        return customizationPlayControlIntent;
    }

    /**
     * Get Execute Hd PlayControl And NonPlayControl Intents
     *
     * @param vars vars
     * @return List<String> Execute Hd PlayControl And NonPlayControl Intents
     */
    public static List<String> getExecuteHdPlayControlAndNonPlayControlIntents(Map<String, Object> vars) {
        // Order of assembly: the common list, then the three fallback ids, then device
        // customization, then story ids. 176 is only a capacity hint.
        List<String> executeIntents = new ArrayList<String>(176);
        executeIntents.addAll(getCommonPlayControlList(vars));
        executeIntents.addAll(getMediaFallBackIntents());
        // For a car BU device this appends CLOSE_LIVE_BROADCAST a second time, since the live set
        // in the common list already holds it. Membership tests give the same answer either way.
        executeIntents.addAll(getCustomizationPlayControlList(vars));

        // This is the same story condition that getCommonPlayControlList checks, so when it holds
        // the story ids appear twice in the result. Contains-based lookups are unaffected.
        if (VarsUtils.isStorySwitch(vars)
                && DeviceStatus.STATUS_BUILTIN_CAR.getDeviceFormation().equals(VarsUtils.getDeviceType(vars))) {
            executeIntents.addAll(IntentDecisionUtils.getVoiceStoryPlayControlIntentIds());
        }

        return executeIntents;
    }

    /**
     * FM set, fourteen adds. The phone set takes it whole, and its four history and collection
     * search/play ids also appear in getPlayAndSearchMediaIntent.
     */
    private static Set<String> getFmPlayControlIntent() {
        return new HashSet<String>(14) {
            {
                add(Intention.COLLECT_FM.getIntentId());
                add(Intention.DISCOLLECT_FM.getIntentId());
                add(Intention.CLOSE_FM.getIntentId());
                add(Intention.PAUSE_FM.getIntentId());
                add(Intention.RESUME_FM.getIntentId());
                add(Intention.PREVIOUS_FM.getIntentId());
                add(Intention.NEXT_FM.getIntentId());
                add(Intention.CHECK_FM_NAME.getIntentId());
                add(Intention.SEARCH_HISTORY_FM.getIntentId());
                add(Intention.SEARCH_COLLECTION_FM.getIntentId());
                add(Intention.PLAY_HISTORY_FM.getIntentId());
                add(Intention.PLAY_COLLECTION_FM.getIntentId());
                add(Intention.REPLAY_FM.getIntentId());
                add(Intention.SWITCH_FM.getIntentId());
            }
        };
    }

    /**
     * Karaoke set, thirteen adds. Its pause, resume, previous and next ids also appear among the
     * ids in getSupportedThirdAppIntent.
     */
    private static Set<String> getHdKaraokePlayControlIntent() {
        return new HashSet<String>(13) {
            {
                add(Intention.PREVIOUS_KARAOKE.getIntentId());
                add(Intention.NEXT_KARAOKE.getIntentId());
                add(Intention.SWITCH_KARAOKE.getIntentId());
                add(Intention.PAUSE_KARAOKE.getIntentId());
                add(Intention.RESUME_KARAOKE.getIntentId());
                add(Intention.REPLAY_KARAOKE.getIntentId());
                add(Intention.CLOSE_KARAOKE.getIntentId());
                add(Intention.OPEN_KARAOKE_MODE.getIntentId());
                add(Intention.CLOSE_KARAOKE_MODE.getIntentId());
                add(Intention.COLLECT_KARAOKE.getIntentId());
                add(Intention.DISCOLLECT_KARAOKE.getIntentId());
                add(Intention.PLAY_COLLECTION_KARAOKE.getIntentId());
                add(Intention.SEARCH_COLLECTION_KARAOKE.getIntentId());
            }
        };
    }

    /**
     * Live-broadcast set. The phone set repeats previous, next and switch but not
     * CLOSE_LIVE_BROADCAST, so closing live is a common-list intent only.
     */
    private static Set<String> getHdLivePlayControlIntent() {
        return new HashSet<String>(4) {
            {
                add(Intention.PREVIOUS_LIVE_BROADCAST.getIntentId());
                add(Intention.NEXT_LIVE_BROADCAST.getIntentId());
                add(Intention.SWITCH_LIVE_BROADCAST.getIntentId());
                add(Intention.CLOSE_LIVE_BROADCAST.getIntentId());
            }
        };
    }

    /**
     * Music set, thirty-six adds. getMusicAndVoiceList joins it with the voice set. The phone set
     * copies only ten of these ids (collect through resume, plus QUERY_CURRENT_MUSIC), so, for
     * example, loop and speed music ids are not phone intents.
     */
    private static Set<String> getHdMusicPlayControlIntent() {
        return new HashSet<String>(36) {
            {
                add(Intention.COLLECT_MUSIC.getIntentId());
                add(Intention.DISCOLLECT_MUSIC.getIntentId());
                add(Intention.PREVIOUS_MUSIC.getIntentId());
                add(Intention.NEXT_MUSIC.getIntentId());
                add(Intention.SWITCH_MUSIC.getIntentId());
                add(Intention.PAUSE_MUSIC.getIntentId());
                add(Intention.CLOSE_MUSIC.getIntentId());
                add(Intention.REPLAY_MUSIC.getIntentId());
                add(Intention.RESUME_MUSIC.getIntentId());
                add(Intention.SINGLE_LOOP.getIntentId());
                add(Intention.LIST_LOOP.getIntentId());
                add(Intention.RANDOM_PLAY.getIntentId());
                add(Intention.ORDER_PLAY.getIntentId());
                add(Intention.QUERY_CURRENT_ALBUM.getIntentId());
                add(Intention.FAST_FORWORD_MUSIC.getIntentId());
                add(Intention.FAST_REVERSE_MUSIC.getIntentId());
                add(Intention.JUMP_MUSIC_PROGRESS.getIntentId());
                add(Intention.INCREASE_MUSIC_PLAYBACK_SPEED.getIntentId());
                add(Intention.REDUCE_MUSIC_PLAYBACK_SPEED.getIntentId());
                add(Intention.SET_MUSIC_PLAYBACK_SPEED.getIntentId());
                add(Intention.MAX_MUSIC_PLAYBACK_SPEED.getIntentId());
                add(Intention.MIN_MUSIC_PLAYBACK_SPEED.getIntentId());
                add(Intention.CHECK_CURRENT_AUTHOR.getIntentId());
                add(Intention.PLAY_COLLECTION_MUSIC.getIntentId());
                add(Intention.PLAY_LOCAL_MUSIC.getIntentId());
                add(Intention.PLAY_DOWNLOAD_MUSIC.getIntentId());
                add(Intention.SEARCH_COLLECTION_MUSIC.getIntentId());
                add(Intention.SEARCH_LOCAL_MUSIC.getIntentId());
                add(Intention.SEARCH_DOWNLOAD_MUSIC.getIntentId());
                add(Intention.PLAY_HISTORY_MUSIC.getIntentId());
                add(Intention.SEARCH_HISTORY_MUSIC.getIntentId());
                add(Intention.QUERY_CURRENT_MUSIC.getIntentId());
                add(Intention.CHECK_LYRICS.getIntentId());
                add(Intention.DOWNLOAD_MUSIC.getIntentId());
                add(Intention.ADD_TO_PLAYLIST.getIntentId());
                add(Intention.CLOSE_LYRICS.getIntentId());
            }
        };
    }

    /**
     * Voice set, twenty-five adds. It is used whole by the common list and getMusicAndVoiceList;
     * the phone set copies only its first seven basic controls.
     */
    private static Set<String> getHdVoicePlayControlIntent() {
        return new HashSet<String>(25) {
            {
                add(Intention.PAUSE_VOICE.getIntentId());
                add(Intention.RESUME_VOICE.getIntentId());
                add(Intention.PREVIOUS_VOICE.getIntentId());
                add(Intention.NEXT_VOICE.getIntentId());
                add(Intention.REPLAY_VOICE.getIntentId());
                add(Intention.CLOSE_VOICE.getIntentId());
                add(Intention.SWITCH_VOICE.getIntentId());
                add(Intention.COLLECT_VOICE.getIntentId());
                add(Intention.DISCOLLECT_VOICE.getIntentId());
                add(Intention.FAST_FORWORD_VOICE.getIntentId());
                add(Intention.FAST_REVERSE_VOICE.getIntentId());
                add(Intention.JUMP_VOICE_PROGRESS.getIntentId());
                add(Intention.INCREASE_VOICE_PLAYBACK_SPEED.getIntentId());
                add(Intention.REDUCE_VOICE_PLAYBACK_SPEED.getIntentId());
                add(Intention.SET_VOICE_PLAYBACK_SPEED.getIntentId());
                add(Intention.MAX_VOICE_PLAYBACK_SPEED.getIntentId());
                add(Intention.MIN_VOICE_PLAYBACK_SPEED.getIntentId());
                add(Intention.CHECK_VOICE_NAME.getIntentId());
                add(Intention.CHECK_VOICE_ARTIST.getIntentId());
                add(Intention.CHECK_VOICE_IS_UPDATED.getIntentId());
                add(Intention.PLAY_HISTORY_VOICE.getIntentId());
                add(Intention.SEARCH_HISTORY_VOICE.getIntentId());
                add(Intention.PLAY_COLLECTION_VOICE.getIntentId());
                add(Intention.SEARCH_COLLECTION_VOICE.getIntentId());
                add(Intention.SELECT_VOICE_EPISODE.getIntentId());
            }
        };
    }

    /**
     * 通用fallback意图列表
     *
     * @return Set<String>
     */
    public static Set<String> getMediaFallBackIntents() {
        // The three play-fallback ids. They are part of the execute list, the phone execute set
        // and the rectify set, but not of the list that isHdPlayControlIntent checks.
        return new HashSet<String>(3) {
            {
                add(Intention.PLAY_MUSIC_FALLBACK.getIntentId());
                add(Intention.PLAY_VIDEO_FALLBACK.getIntentId());
                add(Intention.PLAY_VOICE_FALLBACK.getIntentId());
            }
        };
    }

    /**
     * 通过规则过滤的候选中音乐声音的播控意图
     *
     * @param actionCandidates actionCandidates
     * @return actionCandidates
     */
    public static List<Candidate> getMusicAndVoiceList(List<Candidate> actionCandidates) {
        // Null or empty input skips straight to the immutable empty list at the end.
        if (CollectionUtils.isNotEmpty(actionCandidates)) {
            // Music ids followed by voice ids; 62 is only a capacity hint for the thirty-six plus
            // twenty-five adds.
            List<String> actionIntents = new ArrayList<String>(62);
            actionIntents.addAll(getHdMusicPlayControlIntent());
            actionIntents.addAll(getHdVoicePlayControlIntent());

            // Keeps the candidates whose id is a music or voice control, in their original order.
            // For example, [PAUSE_MUSIC, PAUSE_VIDEO, NEXT_VOICE] becomes [PAUSE_MUSIC,
            // NEXT_VOICE]. Each test is a linear scan of the list.
            return actionCandidates.stream().filter(candidate -> actionIntents.contains(candidate.getIntentId()))
                    .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    /**
     * Get News PlayControl Intents
     *
     * @return Set<String> News PlayControl Intents
     */
    public static Set<String> getNewsPlayControlIntent() {
        // News set, seventeen adds. It is public and also feeds the common list; the phone set
        // repeats only its first seven basic controls.
        return new HashSet<String>(17) {
            {
                add(Intention.PAUSE_NEWS.getIntentId());
                add(Intention.RESUME_NEWS.getIntentId());
                add(Intention.PREVIOUS_NEWS.getIntentId());
                add(Intention.NEXT_NEWS.getIntentId());
                add(Intention.REPLAY_NEWS.getIntentId());
                add(Intention.CLOSE_NEWS.getIntentId());
                add(Intention.SWITCH_NEWS.getIntentId());
                add(Intention.SET_NEWS_DEFINITION.getIntentId());
                add(Intention.INCREASE_NEWS_DEFINITION.getIntentId());
                add(Intention.REDUCE_NEWS_DEFINITION.getIntentId());
                add(Intention.FAST_FORWORD_NEWS.getIntentId());
                add(Intention.FAST_REVERSE_NEWS.getIntentId());
                add(Intention.JUMP_NEWS_PROGRESS.getIntentId());
                add(Intention.FULL_SCREEN_NEWS.getIntentId());
                add(Intention.CLOSE_FULL_SCREEN_NEWS.getIntentId());
                add(Intention.RESTORE_ASPECT_RATIO_NEWS.getIntentId());
                add(Intention.STRETCH_ASPECT_RATIO_NEWS.getIntentId());
            }
        };
    }

    /**
     * need to execute phone play control intent
     *
     * @return Set<String>
     */
    public static Set<String> getPhoneExecutePlayControlIntent() {
        // The phone intent set plus the three fallback ids, in one new set. 92 is a capacity hint.
        return new HashSet<String>(92) {
            {
                addAll(getPhonePlayControlIntent());
                addAll(getMediaFallBackIntents());
            }
        };
    }

    private static Set<String> getPhonePlayControlIntent() {
        // Built from hand-picked basic controls for music, voice, news and live, the three
        // read-screen ids, and the whole video, FM and short-sound sets. Unlike the common list it
        // does not depend on vars, so it is the same for every device.
        return new HashSet<String>(89) {
            {
                add(Intention.COLLECT_MUSIC.getIntentId());
                add(Intention.DISCOLLECT_MUSIC.getIntentId());
                add(Intention.PREVIOUS_MUSIC.getIntentId());
                add(Intention.NEXT_MUSIC.getIntentId());
                add(Intention.SWITCH_MUSIC.getIntentId());
                add(Intention.PAUSE_MUSIC.getIntentId());
                add(Intention.CLOSE_MUSIC.getIntentId());
                add(Intention.REPLAY_MUSIC.getIntentId());
                add(Intention.RESUME_MUSIC.getIntentId());
                add(Intention.QUERY_CURRENT_MUSIC.getIntentId());
                // Calling another builder inside the initializer copies its whole result, so any
                // later change to the video set also changes the phone set.
                addAll(getVideoPlayControlIntent());
                add(Intention.PAUSE_VOICE.getIntentId());
                add(Intention.RESUME_VOICE.getIntentId());
                add(Intention.PREVIOUS_VOICE.getIntentId());
                add(Intention.NEXT_VOICE.getIntentId());
                add(Intention.REPLAY_VOICE.getIntentId());
                add(Intention.CLOSE_VOICE.getIntentId());
                add(Intention.SWITCH_VOICE.getIntentId());
                add(Intention.PAUSE_NEWS.getIntentId());
                add(Intention.RESUME_NEWS.getIntentId());
                add(Intention.PREVIOUS_NEWS.getIntentId());
                add(Intention.NEXT_NEWS.getIntentId());
                add(Intention.REPLAY_NEWS.getIntentId());
                add(Intention.CLOSE_NEWS.getIntentId());
                add(Intention.SWITCH_NEWS.getIntentId());
                add(Intention.PREVIOUS_LIVE_BROADCAST.getIntentId());
                add(Intention.NEXT_LIVE_BROADCAST.getIntentId());
                add(Intention.SWITCH_LIVE_BROADCAST.getIntentId());
                add(Intention.PAUSE_READ_SCREEN.getIntentId());
                add(Intention.RESUME_READ_SCREEN.getIntentId());
                add(Intention.TURN_OFF_READ_SCREEN.getIntentId());
                // FM and short-sound ids are included in full, unlike music, voice and news, which
                // contribute only their basic controls.
                addAll(getFmPlayControlIntent());
                addAll(getShortAudioPlayControlIntents());
            }
        };
    }

    private static Set<String> getPlayAndSearchMediaIntent() {
        // Play and search ids for music, video, voice and FM history, collection, download and
        // local sources, plus QUERY_CURRENT_MUSIC. It is used only by getRectifyErrorCodeIntents.
        return new HashSet<String>(25) {
            {
                add(Intention.PLAY_COLLECTION_MUSIC.getIntentId());
                add(Intention.PLAY_LOCAL_MUSIC.getIntentId());
                add(Intention.PLAY_DOWNLOAD_MUSIC.getIntentId());
                add(Intention.SEARCH_COLLECTION_MUSIC.getIntentId());
                add(Intention.SEARCH_LOCAL_MUSIC.getIntentId());
                add(Intention.SEARCH_DOWNLOAD_MUSIC.getIntentId());
                add(Intention.PLAY_HISTORY_MUSIC.getIntentId());
                add(Intention.SEARCH_HISTORY_MUSIC.getIntentId());
                add(Intention.PLAY_COLLECTION_VIDEO.getIntentId());
                add(Intention.SEARCH_COLLECTION_VIDEO.getIntentId());
                add(Intention.PLAY_HISTORY_VIDEO.getIntentId());
                add(Intention.SEARCH_HISTORY_VIDEO.getIntentId());
                add(Intention.PLAY_DOWNLOAD_VIDEO.getIntentId());
                add(Intention.SEARCH_DOWNLOAD_VIDEO.getIntentId());
                add(Intention.SEARCH_LOCAL_VIDEO.getIntentId());
                add(Intention.PLAY_LOCAL_VIDEO.getIntentId());
                add(Intention.PLAY_HISTORY_VOICE.getIntentId());
                add(Intention.SEARCH_HISTORY_VOICE.getIntentId());
                add(Intention.PLAY_COLLECTION_VOICE.getIntentId());
                add(Intention.SEARCH_COLLECTION_VOICE.getIntentId());
                add(Intention.QUERY_CURRENT_MUSIC.getIntentId());
                // fm
                add(Intention.SEARCH_HISTORY_FM.getIntentId());
                add(Intention.SEARCH_COLLECTION_FM.getIntentId());
                add(Intention.PLAY_HISTORY_FM.getIntentId());
                add(Intention.PLAY_COLLECTION_FM.getIntentId());
            }
        };
    }

    /**
     * need to rectify error code intent
     *
     * @return Set<String>
     */
    public static Set<String> getRectifyErrorCodeIntents() {
        // The fallback ids joined with the play/search media set in one new set; 27 is a capacity
        // hint for the three plus twenty-five adds.
        return new HashSet<String>(27) {
            {
                addAll(getMediaFallBackIntents());
                addAll(getPlayAndSearchMediaIntent());
            }
        };
    }

    /**
     * short audio
     *
     * @return Set<String>
     */
    public static Set<String> getShortAudioPlayControlIntents() {
        // Replay, previous, next and switch for short sounds. Both the common list and the phone
        // set include these ids.
        return new HashSet<String>(4) {
            {
                add(Intention.REPLAY_SOUND.getIntentId());
                add(Intention.PREVIOUS_SOUND.getIntentId());
                add(Intention.NEXT_SOUND.getIntentId());
                add(Intention.SWITCH_SOUND.getIntentId());

            }
        };
    }

    /**
     * 支持调用第三方应用意图
     *
     * @return Set<String>
     */
    public static Set<String> getSupportedThirdAppIntent() {
        // Pause and resume for karaoke, story, poetry, joke and tongue twister, fast forward, fast
        // reverse and jump for four media kinds, plus the speed set, voice and story collect ids,
        // and the previous/next set.
        return new HashSet<String>(47) {
            {
                // pause 暂停卡拉OK,暂停故事,暂停古诗,暂停笑话,暂停绕口令
                add(Intention.PAUSE_KARAOKE.getIntentId());
                add(Intention.PAUSE_STORY.getIntentId());
                add(Intention.PAUSE_POETRY.getIntentId());
                add(Intention.PAUSE_JOKE.getIntentId());
                add(Intention.PAUSE_TONGUE_TWISTER.getIntentId());
                // resume 恢復卡拉OK,恢復故事,恢復古詩,恢復笑話,恢復繞口令
                add(Intention.RESUME_KARAOKE.getIntentId());
                add(Intention.RESUME_STORY.getIntentId());
                add(Intention.RESUME_POETRY.getIntentId());
                add(Intention.RESUME_JOKE.getIntentId());
                add(Intention.RESUME_TONGUE_TWISTER.getIntentId());
                // fast forward
                add(Intention.FAST_FORWORD_VIDEO.getIntentId());
                // The fast-forward, fast-reverse and jump groups each cover the same four kinds:
                // video, voice, news and music.
                add(Intention.FAST_FORWORD_VOICE.getIntentId());
                add(Intention.FAST_FORWORD_NEWS.getIntentId());
                add(Intention.FAST_FORWORD_MUSIC.getIntentId());
                // fast reverse
                add(Intention.FAST_REVERSE_VIDEO.getIntentId());
                add(Intention.FAST_REVERSE_MUSIC.getIntentId());
                add(Intention.FAST_REVERSE_NEWS.getIntentId());
                add(Intention.FAST_REVERSE_VOICE.getIntentId());
                // jump to the position
                add(Intention.JUMP_VIDEO_PROGRESS.getIntentId());
                add(Intention.JUMP_MUSIC_PROGRESS.getIntentId());
                add(Intention.JUMP_VOICE_PROGRESS.getIntentId());
                add(Intention.JUMP_NEWS_PROGRESS.getIntentId());
                // Adds all nine set, increase and reduce speed ids for video, music and voice; max
                // and min speed ids are not part of that set.
                addAll(getTikTokSpeedPlayControlIntent());
                // collect and discollect
                add(Intention.COLLECT_STORY.getIntentId());
                // Only story and voice have collect and discollect ids here, so collecting music
                // or video is not listed for this path.
                add(Intention.COLLECT_VOICE.getIntentId());
                add(Intention.DISCOLLECT_STORY.getIntentId());
                add(Intention.DISCOLLECT_VOICE.getIntentId());
                // 上/下一首 意图
                addAll(getTikTokPreviousAndNextPlayControlIntent());
            }
        };
    }

    private static Set<String> getTikTokPreviousAndNextPlayControlIntent() {
        // Previous and next for karaoke, joke, poetry, tongue twister and story;
        // getSupportedThirdAppIntent is the only caller in this class.
        return new HashSet<String>(12) {
            {
                add(Intention.PREVIOUS_KARAOKE.getIntentId());
                add(Intention.PREVIOUS_JOKE.getIntentId());
                add(Intention.PREVIOUS_POETRY.getIntentId());
                add(Intention.PREVIOUS_TONGUE_TWISTER.getIntentId());
                add(Intention.PREVIOUS_STORY.getIntentId());

                add(Intention.NEXT_KARAOKE.getIntentId());
                add(Intention.NEXT_JOKE.getIntentId());
                add(Intention.NEXT_POETRY.getIntentId());
                add(Intention.NEXT_TONGUE_TWISTER.getIntentId());
                add(Intention.NEXT_STORY.getIntentId());
            }
        };
    }

    private static Set<String> getTikTokSpeedPlayControlIntent() {
        // Set, increase and reduce playback speed for video, music and voice, three ids per
        // action; this set is used only by getSupportedThirdAppIntent.
        return new HashSet<String>(9) {
            {
                add(Intention.SET_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.SET_MUSIC_PLAYBACK_SPEED.getIntentId());
                add(Intention.SET_VOICE_PLAYBACK_SPEED.getIntentId());

                add(Intention.INCREASE_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.INCREASE_MUSIC_PLAYBACK_SPEED.getIntentId());
                add(Intention.INCREASE_VOICE_PLAYBACK_SPEED.getIntentId());

                add(Intention.REDUCE_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.REDUCE_MUSIC_PLAYBACK_SPEED.getIntentId());
                add(Intention.REDUCE_VOICE_PLAYBACK_SPEED.getIntentId());
            }
        };
    }

    /**
     * 端上vassistant阅读接口
     *
     * @return Set<String>
     */
    public static Set<String> getVassistantReaderIntents() {
        // Pause, resume and turn off for screen reading. The phone set adds the same three ids,
        // and TURN_OFF_READ_SCREEN is also in the close set.
        return new HashSet<String>(3) {
            {
                add(Intention.PAUSE_READ_SCREEN.getIntentId());
                add(Intention.RESUME_READ_SCREEN.getIntentId());
                add(Intention.TURN_OFF_READ_SCREEN.getIntentId());
            }
        };
    }
    private static Set<String> getVideoPlayControlIntent() {
        // Video set, forty-one adds, including collection, history, download and local
        // play/search. The common list and the phone set both take all of it.
        return new HashSet<String>(41) {
            {
                add(Intention.PAUSE_VIDEO.getIntentId());
                add(Intention.RESUME_VIDEO.getIntentId());
                add(Intention.REPLAY_VIDEO.getIntentId());
                add(Intention.PREVIOUS_VIDEO.getIntentId());
                add(Intention.NEXT_VIDEO.getIntentId());
                add(Intention.CLOSE_VIDEO.getIntentId());
                add(Intention.COLLECT_VIDEO.getIntentId());
                add(Intention.DISCOLLECT_VIDEO.getIntentId());
                add(Intention.FAST_FORWORD_VIDEO.getIntentId());
                add(Intention.FAST_REVERSE_VIDEO.getIntentId());
                add(Intention.JUMP_VIDEO_PROGRESS.getIntentId());
                add(Intention.SET_DEFINITION.getIntentId());
                add(Intention.INCREASE_DEFINITION.getIntentId());
                add(Intention.REDUCE_DEFINITION.getIntentId());
                add(Intention.SKIP_TITLE_ENDING.getIntentId());
                add(Intention.DISSKIP_TITLE_ENDING.getIntentId());
                add(Intention.SELECT_VIDEO_EPISODE.getIntentId());
                add(Intention.RETURN_VIDEO_DETAIL_PAGE.getIntentId());
                add(Intention.FULL_SCREEN.getIntentId());
                add(Intention.CLOSE_FULL_SCREEN.getIntentId());
                add(Intention.RESTORE_ASPECT_RATIO.getIntentId());
                add(Intention.STRETCH_ASPECT_RATIO.getIntentId());
                add(Intention.INCREASE_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.REDUCE_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.SET_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.MAX_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.MIN_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.SWITCH_VIDEO.getIntentId());
                add(Intention.QUERY_CURRENT_VIDEO_NAME.getIntentId());
                add(Intention.RETURN_VIDEO_EPISODE_PAGE.getIntentId());
                add(Intention.PLAY_COLLECTION_VIDEO.getIntentId());
                add(Intention.SEARCH_COLLECTION_VIDEO.getIntentId());
                add(Intention.PLAY_HISTORY_VIDEO.getIntentId());
                add(Intention.SEARCH_HISTORY_VIDEO.getIntentId());
                add(Intention.PLAY_DOWNLOAD_VIDEO.getIntentId());
                add(Intention.SEARCH_DOWNLOAD_VIDEO.getIntentId());
                add(Intention.SEARCH_LOCAL_VIDEO.getIntentId());
                add(Intention.PLAY_LOCAL_VIDEO.getIntentId());
                add(Intention.TURN_ON_BULLET_SCREEN.getIntentId());
                add(Intention.TURN_OFF_BULLET_SCREEN.getIntentId());
                add(Intention.TURN_OFF_VIDEO_DETAIL_PAGE.getIntentId());
            }
        };
    }

    private static Set<String> getVideoPlayerPlayIntents() {
        // The two plain video search and play ids, checked only by isVideoPlayerPlayIntent.
        return new HashSet<String>(2) {
            {
                add(Intention.SEARCH_VIDEO.getIntentId());
                add(Intention.PLAY_VIDEO.getIntentId());
            }
        };
    }

    private static Set<String> getVrGlassSpecificPlayControlIntents() {
        // VR glass ids for scene, light, screen follow, screen size and screen position.
        // getCustomizationPlayControlList adds them only when the device type resolves to VR
        // glass.
        return new HashSet<String>(8) {
            {
                add(Intention.TURN_ON_VR_VIDEO_SCENE.getIntentId());
                add(Intention.TURN_ON_LIGHT.getIntentId());
                add(Intention.TURN_OFF_LIGHT.getIntentId());
                add(Intention.TURN_ON_SCREEN_FOLLOW.getIntentId());
                add(Intention.TURN_OFF_SCREEN_FOLLOW.getIntentId());
                add(Intention.SET_SCREEN_SIZE.getIntentId());
                add(Intention.TURN_UP_SCREEN.getIntentId());
                add(Intention.TURN_DOWN_SCREEN.getIntentId());
            }
        };
    }

    /**
     * is hd play control intent
     *
     * @param candidate candidate
     * @param vars vars
     * @return boolean
     */
    public static boolean isHdPlayControlIntent(Candidate candidate, Map<String, Object> vars) {
        // Same as the execute list except that the three fallback ids are left out, so
        // PLAY_MUSIC_FALLBACK counts as executable but not as a play-control intent here. 173 is
        // only a capacity hint.
        List<String> commonPlayControlIntents = new ArrayList<String>(173);
        commonPlayControlIntents.addAll(getCommonPlayControlList(vars));
        commonPlayControlIntents.addAll(getCustomizationPlayControlList(vars));

        // Story ids are appended here a second time on top of those from getCommonPlayControlList
        // under the same condition; contains does not change.
        if (VarsUtils.isStorySwitch(vars)
                && DeviceStatus.STATUS_BUILTIN_CAR.getDeviceFormation().equals(VarsUtils.getDeviceType(vars))) {
            commonPlayControlIntents.addAll(IntentDecisionUtils.getVoiceStoryPlayControlIntentIds());
        }

        // A null candidate does not throw: Optional falls back to the orElse value and looks that
        // up in the list.
        return commonPlayControlIntents.contains(Optional.ofNullable(candidate).map(Candidate::getIntentId).orElse(""));
    }

    /**
     * Null candidate gives false. Otherwise the id is checked against the phone set only, so
     * PLAY_COLLECTION_MUSIC gives false while PAUSE_VIDEO gives true.
     */
    public static boolean isPhonePlayIntent(Candidate candidate) {
        return Optional.ofNullable(candidate)
                .map(candidate1 -> getPhonePlayControlIntent().contains(candidate1.getIntentId()))
                .orElse(Boolean.FALSE);
    }

    /**
     * video play control intent
     *
     * @param candidate candidate
     * @return play control intent
     */
    public static boolean isVideoPlayerPlayControlIntent(Candidate candidate) {
        // Widens the phone check with the four collection ids. For example, PLAY_COLLECTION_MUSIC
        // is false for isPhonePlayIntent but true here, and a null candidate gives false.
        return Optional.ofNullable(candidate)
                .map(candidate1 -> getPhonePlayControlIntent().contains(candidate1.getIntentId())
                        || getCollectionPlayControlIntents().contains(candidate1.getIntentId()) )
                .orElse(Boolean.FALSE);
    }

    /**
     * True only for SEARCH_VIDEO or PLAY_VIDEO; a null candidate gives false.
     */
    public static boolean isVideoPlayerPlayIntent(Candidate candidate) {
        return Optional.ofNullable(candidate)
                .map(candidate1 -> getVideoPlayerPlayIntents().contains(candidate1.getIntentId()))
                .orElse(Boolean.FALSE);
    }
}
