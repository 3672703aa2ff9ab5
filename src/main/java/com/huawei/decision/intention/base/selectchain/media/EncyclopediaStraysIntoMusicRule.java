/*
 * Runs only on a phone, checked through the device status, or on a pad, checked by comparing the
 * vt id directly. It needs both a person-name intent and a search-music intent in the list. Even
 * then, search-music is removed only when the foreground app is not a music package and nothing is
 * playing, and every other candidate stays untouched.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.DeviceStatus;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 手机或平板上同时命中人物意图和搜音乐意图，且前台不是音乐应用、也未在播放时，去掉搜音乐意图
 *
 */
public class EncyclopediaStraysIntoMusicRule implements SelectOperation<Candidate> {
    /**
     * 判断是否为人物类意图
     *
     * @param candidate 待选意图对象
     * @return boolean
     */
    private static boolean isPersonNameIntent(Candidate candidate) {
        return Intention.HIT_PERSON_NAME_ENTITY.getIntentId().equals(candidate.getIntentId());
    }

    /**
     * 判断是否为搜音乐意图
     *
     * @param candidate 候选对象
     * @return boolean
     */
    private static boolean isSearchMusicIntent(Candidate candidate) {
        return Intention.SEARCH_MUSIC.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> list, Map<String, Object> params) {
        if (CollectionUtils.isEmpty(list) || MapUtils.isEmpty(params)) {
            return list;
        }

        // Phone and pad are detected in two different ways: phone through isBelongTheDevice, pad
        // by equality of the vt id read from params.
        if (!VarsUtils.isBelongTheDevice(params, DeviceStatus.STATUS_PHONE)
                && !VarsUtils.getDeviceVtId(params).equals(DeviceStatus.STATUS_PAD.getVtId())) {
            return list;
        }
        // Null entries are filtered out so the intent id check cannot fail on them. The null
        // entries themselves stay in the list.
        List<Candidate> personNameCandidates = list.stream().filter(Objects::nonNull)
                .filter(EncyclopediaStraysIntoMusicRule::isPersonNameIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(personNameCandidates)) {
            return list;
        }
        List<Candidate> searchMusic = list.stream().filter(Objects::nonNull).filter(EncyclopediaStraysIntoMusicRule::isSearchMusicIntent)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(searchMusic)) {
            return list;
        }

        // A foreground music app means the user is likely asking about music, so both intents are
        // kept.
        if (VarsUtils.getMusicPackageNames(params).contains(VarsUtils.getForgroundPackage(params))) {
            return list;
        }

        // While media is playing the search-music intent is also kept.
        if (VarsUtils.isPlaying(params)) {
            return list;
        }

        // Every search-music candidate is removed. The person-name candidates and all others are
        // kept.
        list.removeAll(searchMusic);
        return list;
    }
}
