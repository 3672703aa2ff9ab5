package com.huawei.decision.intention.base.generalgroup;

import com.huawei.decision.intention.base.subdomainsort.AiCallSubDomainSortRule;
import com.huawei.decision.intention.data.Candidate;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 *  Sort the phone and phone link scene;
 *
 */
public class AiPhoneGeneralSortRule {
    /**
     * Sort the phone and phone link.
     *
     * @param candidates candidates
     * @param vars vars
     * @return sorted list of candidates
     */
    public List<Candidate> sortCandidates(List<Candidate> candidates, Map<String, Object> vars) {
        // A null or empty input gives an immutable empty list.
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }
        // A copy is made so the sort rule works on its own list instead of the caller's list.
        List<Candidate> linkedCandidates = new LinkedList<>(candidates);
        return new AiCallSubDomainSortRule().sortBySubDomain(linkedCandidates, vars);
    }
}
