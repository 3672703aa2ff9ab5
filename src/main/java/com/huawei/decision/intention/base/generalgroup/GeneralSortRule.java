/*
 * Orders general candidates in four steps: the select chain first picks candidates, the subdomain
 * sort and the music-control sort then order them, and a kids-mode step may finally insert extra
 * media candidates. That last step reads from vars and clears the media decision state stored
 * there. An empty input gives an empty list, while an empty selection returns the original list
 * unsorted.
 */
package com.huawei.decision.intention.base.generalgroup;

import com.huawei.decision.intention.base.musicandpagecontrolconflict.MusicControlSortRule;
import com.huawei.decision.intention.base.selectchain.SelectChainRule;
import com.huawei.decision.intention.base.subdomainsort.SubDomainSortRule;
import com.huawei.decision.intention.data.Candidate;
import com.huawei.decision.util.VarsUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;

/**
 * General sort rule.
 *
 */
public class GeneralSortRule {
    private List<Candidate> sortBySubDomainAndMusic(Map<String, Object> vars, List<Candidate> candidates) {
        // Sorting runs on a LinkedList copy, so the caller's list is not passed to the sort rules.
        // A null or empty music-sort result becomes an empty list.
        List<Candidate> connectedCandidates = new LinkedList<>(candidates);
        List<Candidate> subDomainSortCandidates =
            new SubDomainSortRule().sortCandidates(connectedCandidates, vars);
        List<Candidate> resultCandidates =
            new MusicControlSortRule().sortCandidates(subDomainSortCandidates, vars);
        return CollectionUtils.isEmpty(resultCandidates) ? Collections.emptyList() : resultCandidates;
    }

    private static void copyPriority(Candidate sourceCandidate, Candidate targetCandidate) {
        // Makes the target rank like the source by overwriting its group and intent priorities.
        targetCandidate.setGroupPriority(sourceCandidate.getGroupPriority());
        targetCandidate.setIntentPriority(sourceCandidate.getIntentPriority());
    }

    private List<Candidate> applyMobileTvKidsMode(Map<String, Object> vars, List<Candidate> candidates) {
        if (!VarsUtils.isMobileTvKidsModeScene(vars)) {
            return candidates;
        }
        Optional<Candidate> candidateOpt = VarsUtils.getMobileTvKidsModeSceneFinalMediaCandidate(vars);
        if (!candidateOpt.isPresent()) {
            return candidates;
        }
        List<Candidate> lowPriorityCandidates = VarsUtils.getMobileTvKidsModeSceneLowPriorityMediaCandidates(vars);
        if (CollectionUtils.isEmpty(lowPriorityCandidates)) {
            return candidates;
        }
        // Runs only once all three kids-mode inputs exist. The media decision info is cleared and
        // priorities are copied even if the final candidate turns out not to be in the list.
        VarsUtils.cleanMediaDecisionInfo(vars);
        Candidate finalMediaCandidate = candidateOpt.get();
        lowPriorityCandidates.forEach(candidate -> copyPriority(finalMediaCandidate, candidate));
        List<Candidate> resultCandidates = new LinkedList<>(candidates);
        // Inserts the low-priority candidates directly after the final media candidate. For
        // example, [A, F, B] with [L1, L2] becomes [A, F, L1, L2, B], and [A, F] becomes [A, F,
        // L1, L2]. If F is absent, the list is returned unchanged.
        if (resultCandidates.contains(finalMediaCandidate)) {
            int index = resultCandidates.indexOf(finalMediaCandidate);
            if (index + 1 < resultCandidates.size()) {
                resultCandidates.addAll(index + 1, lowPriorityCandidates);
            } else {
                resultCandidates.addAll(lowPriorityCandidates);
            }
        }
        return resultCandidates;
    }

    /**
     * Sort the General candidates.
     *
     * @param candidates Candidate list
     * @param vars Context
     * @return {@link List<Candidate>}
     */
    public List<Candidate> sortCandidates(List<Candidate> candidates, Map<String, Object> vars) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        List<Candidate> selectCandidates = new SelectChainRule().selectCandidates(candidates, vars);
        if (CollectionUtils.isEmpty(selectCandidates)) {
            // An empty selection falls back to the original, unsorted candidates rather than an
            // empty list.
            return candidates;
        }
        List<Candidate> sortedCandidates = sortBySubDomainAndMusic(vars, selectCandidates);
        if (CollectionUtils.isEmpty(sortedCandidates)) {
            return Collections.emptyList();
        }

        sortedCandidates = applyMobileTvKidsMode(vars, sortedCandidates);

        return sortedCandidates;
    }
}
