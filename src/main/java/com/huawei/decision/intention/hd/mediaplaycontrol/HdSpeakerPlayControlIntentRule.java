/*
 * Chooses play-control candidates for speaker devices through one static method, and the private
 * constructor means the class is never instantiated. Candidates returned by
 * PlayControlIntentUtils.getMusicAndVoiceList take precedence and are ranked music before audio
 * books. If there are none, resume video and news candidates are ranked video before news. When
 * neither group exists, or the input is empty, the result code becomes NO_SUPPORT_PLAYCONTROLL and
 * the fallback-filtered candidates are sorted by device default priority.
 */
package com.huawei.decision.intention.hd.mediaplaycontrol;

import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.intention.data.Intention;
import com.huawei.decision.intention.data.ResultCode;
import com.huawei.decision.intention.data.ResultIntent;
import com.huawei.decision.util.DefaultPriorityByDevice;
import com.huawei.decision.util.IntentDecisionUtils;
import com.huawei.decision.util.PlayControlIntentUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * speaker play control intent rule
 */
public class HdSpeakerPlayControlIntentRule {

    private HdSpeakerPlayControlIntentRule() {
    }

    /**
     * select speaker candidates
     *
     * @param candidates candidates
     * @param resultIntent resultIntent
     * @param vars vars
     * @return result
     */
    public static List<Candidate> selectSpeakerCandidates(List<Candidate> candidates, ResultIntent resultIntent,
        Map<String, Object> vars) {
        // Each branch returns the whole sorted group, not only its first element.
        if (CollectionUtils.isNotEmpty(candidates)) {
            HdDefaultPrioritySortRule hdDefaultPrioritySortRule = new HdDefaultPrioritySortRule();
            List<Candidate> musicAndVoiceCandidates = PlayControlIntentUtils.getMusicAndVoiceList(candidates);
            if (CollectionUtils.isNotEmpty(musicAndVoiceCandidates)) {
                return hdDefaultPrioritySortRule.sortMusicAndAudioBooks(musicAndVoiceCandidates, vars);
            }
            // Reached only when the music/voice list is empty. It filters by the two resume intent
            // ids.
            List<Candidate> videoAndNewsCandidates = candidates.stream()
                .filter(candidate -> isResumeVideoNews(candidate)).collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(videoAndNewsCandidates)) {
                return hdDefaultPrioritySortRule.sortVideoAndNews(videoAndNewsCandidates, vars);
            }
        }
        // Also reached for empty input. The result code is set before the fallback sort, whatever
        // that sort yields.
        resultIntent.setResultCode(ResultCode.NO_SUPPORT_PLAYCONTROLL);
        List<Candidate> filterFallbackCandidates = IntentDecisionUtils.filterFallBackIntent(candidates);
        DefaultPriorityByDevice defaultPriorityByDevice = new DefaultPriorityByDevice(vars);
        // Unlike the branches above, this sorts the fallback-filtered list by device default
        // priority rather than by sub-domain.
        List<Candidate> result = defaultPriorityByDevice.sort(filterFallbackCandidates, vars);
        if (CollectionUtils.isNotEmpty(result)) {
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * Builds a new two-element set on each call through a double-brace initializer, so every
     * candidate check allocates a fresh set.
     */
    private static Set<String> getResumeVideoNewsIntentIds() {
        return new HashSet<String>(2) {
            {
                add(Intention.RESUME_VIDEO.getIntentId());
                add(Intention.RESUME_NEWS.getIntentId());
            }
        };
    }

    private static boolean isResumeVideoNews(Candidate candidate) {
        return getResumeVideoNewsIntentIds().contains(candidate.getIntentId());
    }
}
