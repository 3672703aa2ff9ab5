/*
 * Filter rule whose single pattern matches candidates outside the video, music, live, audiobook
 * and news sub-domains. A null candidate never matches.
 */
package com.huawei.decision.intention.base.selectchain.media;

import com.huawei.decision.engine.rule.FilterRule;
import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.IntentionDomain;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 匹配不属于视频、音乐、直播、有声读物、新闻子领域的候选。
 **/
public class MediaIntentionFilterRule extends FilterRule<Candidate> {
    {
        setPattern(Pattern.ofConstraint((candidate, vars) -> isOutsideMediaDomain(candidate, vars)));
    }

    /**
     * An anonymous ArrayList subclass is built on each call. Matching uses equals, so a null
     * sub-domain id counts as outside all five sub-domains.
     */
    private List<String> mediaSubDomainIds() {
        return new ArrayList<String>(5) {
            {
                add(IntentionDomain.MEDIA_AND_ENTERTAINMENT_VIDEO.getSubDomainId());
                add(IntentionDomain.MEDIA_AND_ENTERTAINMENT_MUSIC.getSubDomainId());
                add(IntentionDomain.MEDIA_AND_ENTERTAINMENT_LIVE.getSubDomainId());
                add(IntentionDomain.AUDIO_BOOKS.getSubDomainId());
                add(IntentionDomain.NEWS.getSubDomainId());
            }
        };
    }

    private boolean isOutsideMediaDomain(Candidate candidate, Map vars) {
        if (candidate == null) {
            return false;
        }
        return !mediaSubDomainIds().contains(candidate.getSubDomainId());
    }
}
