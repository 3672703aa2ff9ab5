/*
 * When the list has both HD search-media and open-karaoke intents, it keeps only one kind, chosen
 * by the foreground package. All candidates with either intent id are removed first. Then the
 * karaoke group is added back when the foreground app is one of the karaoke-subdomain packages,
 * and the search-media group otherwise. The list is changed in place.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.SelectOperation;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.IntentionDomain;
import com.huawei.decision.util.GetPackageNamesUtils;
import com.huawei.decision.util.SelectFilterIntentDecisionUtils;
import com.huawei.decision.util.VarsUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

/**
 * 同时命中搜索媒体和K歌意图时，前台为K歌应用保留K歌意图，否则保留搜索媒体意图
 *
 */
public class HdDecisionSearchMediaAndKaraokeRule implements SelectOperation<Candidate> {
    private static boolean isSearchMediaOrKaraoke(Candidate candidate) {
        return Intention.HD_SEARCH_MEDIA.getIntentId().equals(candidate.getIntentId())
                || Intention.OPEN_KARAOKE_PLAYLIST.getIntentId().equals(candidate.getIntentId());
    }

    @Override
    public List<Candidate> apply(List<Candidate> list, Map<String, Object> params) {
        if (CollectionUtils.isEmpty(list) || MapUtils.isEmpty(params)) {
            return list;
        }

        // Both groups come from the shared utility, and the rule continues only when both are
        // non-empty.
        List<Candidate> searchChildMediaList = SelectFilterIntentDecisionUtils.getHdSearchMediaIntents(list);
        if (CollectionUtils.isEmpty(searchChildMediaList)) {
            return list;
        }
        List<Candidate> searchKaraokeList = SelectFilterIntentDecisionUtils.getOpenKaraokeIntents(list);
        if (CollectionUtils.isEmpty(searchKaraokeList)) {
            return list;
        }

        // Removal here goes by the two intent ids directly, not by the utility lists, so every
        // candidate with either id is removed.
        List<Candidate> searchMediaOrKaraoke = list.stream().filter(HdDecisionSearchMediaAndKaraokeRule::isSearchMediaOrKaraoke)
                .collect(Collectors.toList());
        list.removeAll(searchMediaOrKaraoke);
        if (GetPackageNamesUtils.getPackageNamesByDeviceType(IntentionDomain.MEDIA_AND_ENTERTAINMENT_KARAOKE.getSubDomainId(),
                params, "").contains(VarsUtils.getForgroundPackage(params))) {
            // The group that is added back goes to the end of the list, so its position relative
            // to the other candidates changes.
            list.addAll(searchKaraokeList);
        } else {
            list.addAll(searchChildMediaList);
        }

        return list;
    }
}
