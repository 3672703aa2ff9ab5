/*
 * Removes from a candidate list each element matched by any of its patterns, applying the patterns
 * in order to a fresh list so the input list is not modified. With no patterns the input comes
 * back unchanged, and a null input yields an empty list.
 */
package com.huawei.decision.engine.rule;

import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

/**
 * F(x) = { 无Pattern -> x,
 *          无Candidate -> 空列表,
 *          _ -> x1,x2,...,xn (依次去除满足各Pattern的候选者)
 *          }
 */
public class FilterRule<T> {
    private static final String TAG = "FilterRule";
    /**
     * Null means no filtering; the single-pattern constructor and setter leave it null when given
     * null.
     */
    private List<Pattern<T>> patterns;

    protected FilterRule() {
    }

    public FilterRule(Pattern<T> pattern) {
        if (pattern != null) {
            this.patterns = Collections.singletonList(pattern);
        }
    }

    public FilterRule(List<Pattern<T>> patterns) {
        this.patterns = patterns;
    }

    public List<T> filter2(List<T> candidates, Map<String, Object> context) {
        if (this.patterns == null) {
            return candidates;
        }

        if (candidates == null) {
            Logger.w(TAG, "Candidates should not be null");
            return Collections.emptyList();
        }

        List<T> result = new ArrayList<>(candidates);
        for (Pattern<T> pattern : this.patterns) {
            // Keeps only candidates the pattern does not match; Pattern.empty() matches everything
            // and so removes all.
            result = result.stream().filter(x -> !pattern.matches(x, context)).collect(Collectors.toList());
            // Stops once nothing is left, since later patterns cannot remove more.
            if (CollectionUtils.isEmpty(result)) {
                break;
            }
        }

        return result;
    }

    protected void setPattern(Pattern<T> pattern) {
        if (pattern != null) {
            this.patterns = Collections.singletonList(pattern);
        }
    }

    protected void setPatterns(List<Pattern<T>> patterns) {
        this.patterns = patterns;
    }
}
