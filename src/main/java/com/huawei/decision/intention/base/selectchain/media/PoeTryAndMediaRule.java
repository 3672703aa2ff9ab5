/*
 * Settles a clash between media candidates (video, music and audiobook subdomains) and
 * literature-library candidates, on phone, pad, robot or speaker devices. The choice rests on
 * which slots hold hot data, meaning the slot's dataSource property equals "hot". It first
 * compares the poetry-author slot with the artist slot. Only if that is undecided does it compare
 * the poetry name and content slots with the song, video and voice name slots. The losing group is
 * removed from the list in place, and ties leave the list unchanged.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.SlotUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 媒体、诗词意图互斥
 * 当设备为STATUS_PHONE, STATUS_PAD, ROBOT, STATUS_SPEAKER之一，且同时命中媒体和诗词意图时：
 *     a. 仅诗词作者槽位命中热词，则选诗词；仅歌手槽位命中热词，则选媒体
 *     b. 否则，仅诗词名/诗词内容槽位命中热词，则选诗词；仅歌曲/视频/有声名称槽位命中热词，则选媒体
 *     c. 其余情况不做处理
 */
public class PoeTryAndMediaRule implements SelectOperation<Candidate> {
    /**
     * 列表选择算子
     *
     * @param candidateList 原始意图列表
     * @param sessionInfo sessionInfo对象
     * @return 意图列表
     */
    @Override
    public List<Candidate> apply(List<Candidate> candidateList, Map<String, Object> sessionInfo) {
        // Empty candidates or session info return the argument as given.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(sessionInfo)) {
            return candidateList;
        }
        // Devices outside the four listed types are not handled.
        if (!isOnMediaDevice(sessionInfo)) {
            return candidateList;
        }
        // The media group is collected before the literature group, and a missing group in either
        // case returns the list untouched.
        List<Candidate> mediaIntentList = filterAudioVideoBookCandidates(candidateList);
        if (CollectionUtils.isEmpty(mediaIntentList)) {
            return candidateList;
        }
        List<Candidate> poeTryIntentList = filterLiteratureCandidates(candidateList);
        if (CollectionUtils.isEmpty(poeTryIntentList)) {
            return candidateList;
        }
        // Hotness is checked per group, so the artist slot is read only on media candidates and
        // the author slot only on literature candidates.
        boolean hasPoetryAuthorHot = hasHotSlot(poeTryIntentList, "poetryAuthor");
        boolean hasArtistHot = hasHotSlot(mediaIntentList, "artist");
        // Example: a hot poetryAuthor with no hot artist removes all media candidates, so the poem
        // is chosen.
        if (hasPoetryAuthorHot && !hasArtistHot) {
            candidateList.removeAll(mediaIntentList);
            return candidateList;
        }
        // If both author and artist are hot, or neither is, neither branch applies and the name
        // slots decide.
        if (hasArtistHot && !hasPoetryAuthorHot) {
            candidateList.removeAll(poeTryIntentList);
            return candidateList;
        }

        // Either the poetry name or the poetry content slot being hot counts as a hot poem name.
        boolean hasPoetryName = hasHotSlot(poeTryIntentList, "poetryName") || hasHotSlot(poeTryIntentList, "poetryContent");
        boolean hasSongHot = hasHotSlot(mediaIntentList, "songName")
                || hasHotSlot(mediaIntentList, "videoName")
                || hasHotSlot(mediaIntentList, "voiceName");
        // A hot poem name with no hot media title keeps the literature candidates.
        if (hasPoetryName && !hasSongHot) {
            candidateList.removeAll(mediaIntentList);
            return candidateList;
        }
        // Only a hot media title without a hot poem name removes literature, so a tie in both
        // tiers keeps both groups.
        if (!hasPoetryName && hasSongHot) {
            candidateList.removeAll(poeTryIntentList);
        }
        return candidateList;
    }

    /**
     * The session matches if it belongs to any one of the four device types, checked in turn until
     * the first hit.
     */
    private boolean isOnMediaDevice(Map<String, Object> sessionInfo) {
        List<DeviceStatus> deviceTypeList = Arrays.asList(DeviceStatus.STATUS_PHONE, DeviceStatus.STATUS_PAD,
                DeviceStatus.ROBOT, DeviceStatus.STATUS_SPEAKER);
        return deviceTypeList.stream()
                .anyMatch(deviceStatus -> PoeTryAndMediaRule.isOnDevice(sessionInfo, deviceStatus));
    }

    private List<Candidate> filterAudioVideoBookCandidates(List<Candidate> candidateList) {
        return candidateList.stream()
                .filter(Objects::nonNull)
                .filter(PoeTryAndMediaRule::isAudioVideoOrBookDomain)
                .collect(Collectors.toList());
    }

    private List<Candidate> filterLiteratureCandidates(List<Candidate> candidateList) {
        return candidateList.stream()
                .filter(Objects::nonNull)
                .filter(PoeTryAndMediaRule::isLiteratureDomain)
                .collect(Collectors.toList());
    }

    /**
     * True if at least one non-null candidate in the group has the named slot marked hot.
     */
    private boolean hasHotSlot(List<Candidate> candidateList, String slotName) {
           return candidateList.stream()
                   .filter(Objects::nonNull)
                   .anyMatch(candidate -> PoeTryAndMediaRule.isHotSlotCandidate(slotName, candidate));
    }

    private static boolean isAudioVideoOrBookDomain(Candidate candidate) {
        return IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId().equals(candidate.getSubDomainId())
                || IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId().equals(candidate.getSubDomainId())
                || IntentionDomain.AUDIO_BOOKS.getSubDomainId().equals(candidate.getSubDomainId());
    }

    private static boolean isLiteratureDomain(Candidate candidate) {
        return IntentionDomain.LITERATURE_LIBRARY.getSubDomainId().equals(candidate.getSubDomainId());
    }

    /**
     * The dataSource property of the named slot is compared with "hot", and the literal is the
     * receiver, so a missing value gives false.
     */
    private static boolean isHotSlotCandidate(String slotName, Candidate candidate) {
        return "hot".equals(SlotUtils.getSlotPropertyBySlotName(candidate, slotName, "dataSource"));
    }

    private static boolean isOnDevice(Map<String, Object> sessionInfo, DeviceStatus deviceStatus) {
        return VarsUtils.isBelongTheDevice(sessionInfo, deviceStatus);
    }
}
