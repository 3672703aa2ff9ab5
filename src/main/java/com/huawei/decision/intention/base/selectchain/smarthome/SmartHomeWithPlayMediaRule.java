/*
 * Resolves a clash between a smart-home switch-on candidate and media-playing candidates by
 * removing one of the two kinds from the selected list. apply scans the list twice, once with
 * isSmartHomeSwitchOn and once with isPlayMediaIntent, and acts only when both scans find
 * something. SmartHomeClashIntentUtils.isSmartHomeDeviceSlot is given the switch-on matches and
 * decides which kind is dropped. The list passed in is changed in place and returned.
 */
package com.huawei.decision.intention.base.selectchain.smarthome;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.util.SmartHomeClashIntentUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 智能家居对于媒体类意图的裁决
 *
 */
public class SmartHomeWithPlayMediaRule implements SelectOperation<Candidate> {
    /**
     * Builds a new four-entry list of media intent ids on every call, so each isPlayMediaIntent
     * check allocates it again.
     */
    private List<String> playMediaIntentIds() {
        return Arrays.asList(Intention.PLAY_MUSIC.getIntentId(), Intention.PLAY_VIDEO.getIntentId(),
            Intention.LISTEN_VOICE.getIntentId(), Intention.HD_SEARCH_MEDIA.getIntentId());
    }

    private static boolean isSmartHomeSwitchOn(Candidate candidate) {
        return Intention.SMARTHOME_SWITCH_ON.getIntentId().equals(candidate.getIntentId());
    }

    private boolean isPlayMediaIntent(Candidate candidate) {
        return playMediaIntentIds().contains(candidate.getIntentId());
    }

    /**
     * 同时存在智能家居打开意图与媒体类意图时，删除其中一类
     *
     * @param selectedCandidates List<Candidate>
     * @param contextParams Map<String, Object>
     * @return List<Candidate>
     */
    @Override
    public List<Candidate> apply(List<Candidate> selectedCandidates, Map<String, Object> contextParams) {
        // With fewer than two candidates there cannot be one of each kind, so the input is
        // returned untouched, including when it is null.
        if (CollectionUtils.isEmpty(selectedCandidates) || selectedCandidates.size() < 2) {
            return selectedCandidates;
        }
        List<Candidate> smartHomeSwitchOnIntent = selectedCandidates.stream().filter(e -> isSmartHomeSwitchOn(e))
            .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(smartHomeSwitchOnIntent)) {
            return selectedCandidates;
        }
        List<Candidate> playMediaIntent =
            selectedCandidates.stream().filter(e -> isPlayMediaIntent(e)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(playMediaIntent)) {
            return selectedCandidates;
        }
        // 有智能家居设备，删除媒体类；未检测到智能家居设备，删除开关类
        // 说一首歌+客厅里的灯
        if (SmartHomeClashIntentUtils.isSmartHomeDeviceSlot(smartHomeSwitchOnIntent)) {
            // removeAll matches by equals, so every candidate equal to one of the matched media
            // entries is removed, not only the first one.
            selectedCandidates.removeAll(playMediaIntent);
        } else {
            selectedCandidates.removeAll(smartHomeSwitchOnIntent);
        }
        return selectedCandidates;
    }
}
