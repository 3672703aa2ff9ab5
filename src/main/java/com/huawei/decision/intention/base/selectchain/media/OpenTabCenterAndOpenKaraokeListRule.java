/*
 * Resolves a clash between open-my-center and open-karaoke-playlist candidates. apply acts only
 * when both are present. It removes both kinds from the caller's list in place and appends just
 * one back. The playlist candidates come back when the foreground package is in the device's
 * karaoke package list; otherwise the my-center candidates do. Re-added candidates go to the end
 * of the list, so their former positions are lost.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 打开我的中心与打开K歌点歌单并存时：
 * K歌应用在前台则保留点歌单，否则保留我的中心
 */
public class OpenTabCenterAndOpenKaraokeListRule implements SelectOperation<Candidate> {
    private static boolean isOpenTabMyCenter(Candidate candidate) {
        return Intention.OPEN_TAB_MY_CENTER.getIntentId().equals(candidate.getIntentId());
    }

    private static boolean isOpenKaraokePlaylist(Candidate candidate) {
        return Intention.OPEN_KARAOKE_PLAYLIST.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates) || MapUtils.isEmpty(vars)) {
            return candidates;
        }

        // Each kind is collected before removal, because the removed candidates are what gets
        // re-added. Removing first would leave nothing to restore.
        List<Candidate> myCenterCandidates = candidates.stream()
                .filter(candidate -> isOpenTabMyCenter(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(myCenterCandidates)) {
            return candidates;
        }
        List<Candidate> openKaraokePlaylist = candidates.stream()
                .filter(candidate -> isOpenKaraokePlaylist(candidate))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(openKaraokePlaylist)) {
            return candidates;
        }

        candidates.removeAll(myCenterCandidates);
        candidates.removeAll(openKaraokePlaylist);

        IntentionDomain ktvDomain = IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE;
        // Example: with a non-karaoke app in front, my-center survives and the playlist candidates
        // are gone.
        if (GetPackageNamesUtils.getPackageNamesByDeviceType(ktvDomain.getSubDomainId(), vars, "")
                .contains(VarsUtils.getForgroundPackage(vars))) {
            candidates.addAll(openKaraokePlaylist);
        } else {
            candidates.addAll(myCenterCandidates);
        }

        return candidates;
    }
}
