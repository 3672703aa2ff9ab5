/*
 * Chooses between karaoke intents and ordinary media intents (music, video, voice) when both
 * appear among the candidates. apply returns the list unchanged unless it holds at least one
 * non-null candidate of each kind. Karaoke candidates are kept if the foreground package is a
 * karaoke app for the device, or if something is playing and the player package is a karaoke app.
 * Otherwise the karaoke candidates are dropped. Either way, one kind is removed from the caller's
 * list in place and that same list is returned.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * K歌意图与音乐、视频、有声等媒体意图并存时：K歌应用在前台或正在播放时保留K歌意图，否则保留媒体意图。
 */
public class KaraokeAndOtherIntentRule implements SelectOperation<Candidate> {
    /**
     * Builds a new list on every call, and membership is matched by exact intent id.
     */
    private List<String> karaokeIntentIds() {
        return Arrays.asList(Intention.SCAN_CODE_ORDER_KARAOKE.getIntentId(),
                Intention.PLAY_KARAOKE.getIntentId(),
                Intention.OPEN_KARAOKE_PLAYLIST.getIntentId(),
                Intention.RETURN_KARAOKE_MV.getIntentId());
    }

    private boolean isKaraokeIntent(Candidate candidate) {
        return karaokeIntentIds().contains(candidate.getIntentId());
    }

    private boolean isMediaIntent(Candidate candidate) {
        return mediaIntentIds().contains(candidate.getIntentId());
    }

    private List<String> mediaIntentIds() {
        return Arrays.asList(Intention.PLAY_MUSIC.getIntentId(),
                Intention.SEARCH_MUSIC.getIntentId(),
                Intention.PLAY_VIDEO.getIntentId(),
                Intention.SEARCH_VIDEO.getIntentId(),
                Intention.RESUME_VIDEO.getIntentId(),
                Intention.SEARCH_VOICE.getIntentId(),
                Intention.LISTEN_VOICE.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }
        List<Candidate> karaokeCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isKaraokeIntent(candidate)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(karaokeCandidates)) {
            return candidates;
        }
        List<Candidate> mediaCandidates = candidates.stream()
                .filter(Objects::nonNull)
                .filter(candidate -> isMediaIntent(candidate)).collect(Collectors.toList());
        if (CollectionUtils.isEmpty(mediaCandidates)) {
            return candidates;
        }

        IntentionDomain ktvDomain = IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE;
        // The condition is the negation of keep-karaoke: the foreground app is not karaoke, and
        // either nothing is playing or the player is not karaoke. Example: a music app is in front
        // but a karaoke app is playing, so the second part is false and the media candidates are
        // removed instead.
        if (!GetPackageNamesUtils.getPackageNamesByDeviceType(ktvDomain.getSubDomainId(), vars, "")
                .contains(VarsUtils.getForgroundPackage(vars))
                &&
                (!VarsUtils.isPlaying(vars)
                        || !GetPackageNamesUtils.getPackageNamesByDeviceType(ktvDomain.getSubDomainId(), vars, "")
                        .contains(VarsUtils.getPlayerAppPackage(vars)))
        ) {
            candidates.removeAll(karaokeCandidates);
            return candidates;
        }
        // Reached when the karaoke app is in front, or is the active player while something plays.
        candidates.removeAll(mediaCandidates);
        return candidates;
    }
}
