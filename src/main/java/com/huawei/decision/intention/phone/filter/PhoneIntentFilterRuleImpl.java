/*
 * Builds the phone intent filter by giving the inherited filter rule a fixed list of ten
 * constraint patterns, all taken from constraint getters of BaseIntentFilterRule. Filtering itself
 * is delegated to the inherited filter2, and this class only guards empty input and wraps the
 * result in an Optional.
 */
package com.huawei.decision.intention.phone.filter;

import com.huawei.decision.engine.rule.Pattern;
import com.huawei.decision.intention.base.filterchain.BaseIntentFilterRule;
import com.huawei.decision.intention.data.Candidate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class PhoneIntentFilterRuleImpl extends BaseIntentFilterRule {

    public PhoneIntentFilterRuleImpl() {
        super();
        // The patterns are added in a fixed order and handed to setPatterns as one list, so adding
        // or moving a constraint changes the list the base class works with.
        List<Pattern<Candidate>> patternList = new ArrayList<>(10);
        patternList.add(Pattern.ofConstraint(getOpenQaConstraint()));
        patternList.add(Pattern.ofConstraint(getContinuousListeningConstraint()));
        patternList.add(Pattern.ofConstraint(getHicarCallInConstraint()));
        patternList.add(Pattern.ofConstraint(getCoordinateConstraint()));
        patternList.add(Pattern.ofConstraint(getSearchMediaConstraint()));
        patternList.add(Pattern.ofConstraint(getInterruptConstraint()));
        patternList.add(Pattern.ofConstraint(getOpenChannelConstraint()));
        patternList.add(Pattern.ofConstraint(getVideoEntityConstraint()));
        patternList.add(Pattern.ofConstraint(getVisionModeConstraint()));
        patternList.add(Pattern.ofConstraint(getMatchLayoutConstraint()));
        setPatterns(patternList);
    }

    @Override
    public Optional<List<Candidate>> filterCandidates(List<Candidate> candidateList, Map<String, Object> vars) {
        // Empty candidates or empty vars give an empty Optional without calling filter2.
        if (CollectionUtils.isEmpty(candidateList) || MapUtils.isEmpty(vars)) {
            return Optional.empty();
        }
        // ofNullable turns a null result from filter2 into an empty Optional instead of throwing.
        return Optional.ofNullable(filter2(candidateList, vars));
    }
}
