/*
 * Gathers the intent ids for music, video, voice and live-broadcast playback control into one list
 * through the single public method. Each private getter builds a new HashSet through an anonymous
 * subclass with an instance initializer, and getToCloudPlayControlList copies all four into a
 * fresh ArrayList, so the result can be changed without affecting later calls. The list keeps the
 * group order music, video, voice, live broadcast, while the order inside each group follows
 * HashSet iteration rather than the order the ids are added.
 */
package com.huawei.decision.util;

import com.huawei.decision.intention.data.Intention;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 需要落云侧的意图
 * 1.需要落云侧的播控意图
 */
public final class ToCloudIntentUtils {
    private ToCloudIntentUtils() {
    }

    /**
     * 返回直播需落云侧相关意图列表
     *
     * @return 直播需落云侧相关意图列表
     */
    private static Set<String> getLiveBroadcastToCloudPlayControlIntent() {
        // Called only from getToCloudPlayControlList, which appends this group last.
        return new HashSet<String>(8) {
            {
                add(Intention.OPEN_LIVE_BROADCAST.getIntentId());
                add(Intention.CLOSE_LIVE_BROADCAST.getIntentId());
                add(Intention.OPEN_CHANNEL_NUMBER.getIntentId());
                add(Intention.OPEN_CHANNEL.getIntentId());
                add(Intention.OPEN_CHANNEL_POSITION.getIntentId());
                add(Intention.PREVIOUS_LIVE_BROADCAST.getIntentId());
                add(Intention.NEXT_LIVE_BROADCAST.getIntentId());
                add(Intention.SWITCH_LIVE_BROADCAST.getIntentId());
            }
        };
    }

    /**
     * 返回音乐需落云侧相关意图列表
     *
     * @return 音乐需落云侧相关意图列表
     */
    private static Set<String> getMusicToCloudPlayControlIntent() {
        // Appended first by getToCloudPlayControlList.
        return new HashSet<String>(13) {
            {
                add(Intention.SINGLE_LOOP.getIntentId());
                add(Intention.LIST_LOOP.getIntentId());
                add(Intention.RANDOM_PLAY.getIntentId());
                add(Intention.ORDER_PLAY.getIntentId());
                add(Intention.PREVIOUS_MUSIC.getIntentId());
                add(Intention.NEXT_MUSIC.getIntentId());
                add(Intention.PAUSE_MUSIC.getIntentId());
                add(Intention.RESUME_MUSIC.getIntentId());
                add(Intention.SWITCH_MUSIC.getIntentId());
                add(Intention.CLOSE_MUSIC.getIntentId());
                add(Intention.REPLAY_MUSIC.getIntentId());
                add(Intention.COLLECT_MUSIC.getIntentId());
                add(Intention.DISCOLLECT_MUSIC.getIntentId());
            }
        };
    }

    /**
     * 返回需落云侧相关意图列表
     *
     * @return 返回需落云侧相关意图列表
     */
    public static List<String> getToCloudPlayControlList() {
        // 初始容量
        List<String> result = new ArrayList<>(54);
        // The capacity 54 equals the sum of the group sizes, 13 music, 26 video, 7 voice and 8
        // live-broadcast ids, so the four copies fit without the list growing; the order of these
        // calls fixes the group order of the result.
        result.addAll(getMusicToCloudPlayControlIntent());
        result.addAll(getVideoToCloudPlayControlIntent());
        result.addAll(getVoiceToCloudPlayControlIntent());
        result.addAll(getLiveBroadcastToCloudPlayControlIntent());
        // Ids are not deduplicated across groups, so an id present in two of the sets would appear
        // twice in the returned list.
        return result;
    }

    /**
     * 返回视频需落云侧相关意图列表
     *
     * @return 视频需落云侧相关意图列表
     */
    private static Set<String> getVideoToCloudPlayControlIntent() {
        // Appended second, after the music group.
        return new HashSet<String>(26) {
            {
                add(Intention.COLLECT_VIDEO.getIntentId());
                add(Intention.DISCOLLECT_VIDEO.getIntentId());
                add(Intention.PREVIOUS_VIDEO.getIntentId());
                add(Intention.NEXT_VIDEO.getIntentId());
                add(Intention.SELECT_VIDEO_EPISODE.getIntentId());
                add(Intention.RESUME_VIDEO.getIntentId());
                add(Intention.PAUSE_VIDEO.getIntentId());
                add(Intention.CLOSE_VIDEO.getIntentId());
                add(Intention.SET_DEFINITION.getIntentId());
                add(Intention.INCREASE_DEFINITION.getIntentId());
                add(Intention.REDUCE_DEFINITION.getIntentId());
                add(Intention.FAST_FORWORD_VIDEO.getIntentId());
                add(Intention.FAST_REVERSE_VIDEO.getIntentId());
                add(Intention.JUMP_VIDEO_PROGRESS.getIntentId());
                add(Intention.REPLAY_VIDEO.getIntentId());
                add(Intention.FULL_SCREEN.getIntentId());
                add(Intention.CLOSE_FULL_SCREEN.getIntentId());
                add(Intention.SKIP_TITLE_ENDING.getIntentId());
                add(Intention.DISSKIP_TITLE_ENDING.getIntentId());
                add(Intention.RESTORE_ASPECT_RATIO.getIntentId());
                add(Intention.STRETCH_ASPECT_RATIO.getIntentId());
                add(Intention.INCREASE_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.REDUCE_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.SET_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.MAX_VIDEO_PLAYBACK_SPEED.getIntentId());
                add(Intention.MIN_VIDEO_PLAYBACK_SPEED.getIntentId());
            }
        };
    }

    /**
     * 返回语音控制落云侧相关意图列表
     *
     * @return 语音控制落云侧相关意图列表
     */
    private static Set<String> getVoiceToCloudPlayControlIntent() {
        // Appended third, between the video and live-broadcast groups.
        return new HashSet<String>(7) {
            {
                add(Intention.PAUSE_VOICE.getIntentId());
                add(Intention.RESUME_VOICE.getIntentId());
                add(Intention.PREVIOUS_VOICE.getIntentId());
                add(Intention.NEXT_VOICE.getIntentId());
                add(Intention.REPLAY_VOICE.getIntentId());
                add(Intention.CLOSE_VOICE.getIntentId());
                add(Intention.SWITCH_VOICE.getIntentId());
            }
        };
    }
}
