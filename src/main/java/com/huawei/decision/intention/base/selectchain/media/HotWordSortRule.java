/*
 * Gathers hot-word candidates into a new list and leaves the input list as it was. Music, video
 * and story candidates count as hot when the named slot (songName, videoName or storyName) carries
 * a dataSource property equal to "hot". Story candidates are recognised by intent id, the other
 * two by sub-domain. Voice-name candidates come from an allow-list filter built from vars. Video
 * falls back to that allow-list filter only when no hot video is found. Results are appended in
 * the order songs, voice names, videos, stories.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.intention.data.AppType;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.SlotUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 热词场景：筛选出歌曲、有声、视频和故事热词相关的候选
 */
public class HotWordSortRule {

    /**
     * Both filters must pass, and the domain check runs first, so the slot lookup is done only for
     * music candidates.
     */
    private List<Candidate> filterHotMusic(List<Candidate> candidates) {
        return candidates.stream()
                .filter(candidate -> isMusicDomain(candidate))
                .filter(candidate -> isHotSong(candidate))
                .collect(Collectors.toList());
    }

    private List<Candidate> filterHotStories(List<Candidate> candidates) {
        return candidates.stream()
                .filter(candidate -> isStoryIntent(candidate))
                .filter(candidate -> isHotStory(candidate))
                .collect(Collectors.toList());
    }

    private List<Candidate> filterHotVideos(List<Candidate> candidates) {
        return candidates.stream()
                .filter(candidate -> isVideoDomain(candidate))
                .filter(candidate -> isHotVideo(candidate))
                .collect(Collectors.toList());
    }

    private static boolean isMusicDomain(Candidate candidate) {
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * The constant is on the left of equals, so a null result from the slot lookup gives false
     * rather than an exception.
     */
    private static boolean isHotSong(Candidate candidate) {
        return "hot".equals(SlotUtils.getSlotPropertyBySlotName(candidate, "songName", "dataSource"));
    }

    private static boolean isStoryIntent(Candidate candidate) {
        return IntentDecisionUtils.getStoryIntentIds().contains(candidate.getIntentId());
    }

    private static boolean isHotStory(Candidate candidate) {
        return "hot".equals(SlotUtils.getSlotPropertyBySlotName(candidate, "storyName", "dataSource"));
    }

    private static boolean isVideoDomain(Candidate candidate) {
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isHotVideo(Candidate candidate) {
        return "hot".equals(SlotUtils.getSlotPropertyBySlotName(candidate, "videoName", "dataSource"));
    }

    /**
     * 收集歌曲热词、有声名称白名单、视频热词（无则视频名称白名单）和故事热词的候选列表
     */
    public List<Candidate> collectHotWordCandidates(List<Candidate> candidates, Map<String, Object> vars) {
        // For empty candidates or vars the method returns an immutable empty list rather than
        // null, so callers can iterate it without a check but cannot add to it.
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return Collections.emptyList();
        }
        List<Candidate> hotWordCandidates = new ArrayList<>();
        List<Candidate> songCandidates = filterHotMusic(candidates);
        if (CollectionUtils.isNotEmpty(songCandidates)) {
            hotWordCandidates.addAll(songCandidates);
        }
        // A fresh FilterAllowList is built from vars for each allow-list lookup.
        List<Candidate> voiceNameCandidates = new FilterAllowList(vars).filterByAppType(candidates, AppType.VOICE_NAME);
        if (CollectionUtils.isNotEmpty(voiceNameCandidates)) {
            hotWordCandidates.addAll(voiceNameCandidates);
        }
        // Example: with one hot video and two allow-listed video names, only the hot video is
        // added. With no hot video, the two allow-listed ones are added instead.
        List<Candidate> videoNameCandidates = filterHotVideos(candidates);
        if (CollectionUtils.isNotEmpty(videoNameCandidates)) {
            hotWordCandidates.addAll(videoNameCandidates);
        } else {
            List<Candidate> videoCandidates = new FilterAllowList(vars).filterByAppType(candidates, AppType.VIDEO_NAME);
            if (CollectionUtils.isNotEmpty(videoCandidates)) {
                hotWordCandidates.addAll(videoCandidates);
            }
        }
        List<Candidate> hotStoryCandidates = filterHotStories(candidates);
        if (CollectionUtils.isNotEmpty(hotStoryCandidates)) {
            hotWordCandidates.addAll(hotStoryCandidates);
        }
        return hotWordCandidates;
    }
}
