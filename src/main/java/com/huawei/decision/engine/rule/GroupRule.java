/*
 * Splits candidates into buckets by the first pattern each one matches, with one extra bucket at
 * the end for candidates no pattern matches. Patterns are tried in list order, so their order sets
 * priority.
 */
package com.huawei.decision.engine.rule;

import com.huawei.common.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class GroupRule<T> {
    private static final String TAG = "GroupRule";

    private List<Pattern<T>> patterns;

    protected GroupRule() {
    }

    public GroupRule(List<Pattern<T>> patterns) {
        if (patterns != null) {
            // Null patterns are dropped here, so bucket indices follow the remaining patterns.
            this.patterns = patterns.stream().filter(Objects::nonNull).collect(Collectors.toList());
        }
    }

    public List<List<T>> group(List<T> candidates, Map<String, Object> context) {
        if (this.patterns == null || this.patterns.isEmpty()) {
            Logger.w(TAG, "GroupRules should not be empty");
            return Collections.emptyList();
        }

        if (candidates == null || candidates.isEmpty()) {
            Logger.w(TAG, "Candidates should not be empty");
            return Collections.emptyList();
        }

        int rulesCount = this.patterns.size();
        // Always rulesCount + 1 buckets, some possibly empty: with two patterns, a candidate
        // matching both goes to bucket 0 and one matching neither goes to bucket 2.
        List<List<T>> result = new ArrayList<>(rulesCount + 1);

        //生成[rulesSize+1]列的二维数组
        for (int i = 0; i < rulesCount + 1; i++) {
            result.add(new LinkedList<>());
        }

        // 放入第一个匹配的groupRules位置，都不匹配则放在last位置
        for (T candidate : candidates) {
            // Null candidates are skipped and land in no bucket.
            if (candidate == null) {
                continue;
            }
            boolean flag = true;
            for (int i = 0; i < rulesCount; i++) {
                if (this.patterns.get(i).matches(candidate, context)) {
                    result.get(i).add(candidate);
                    flag = false;
                    // Breaking here keeps each candidate in one bucket only.
                    break;
                }
            }
            if (flag) {
                result.get(rulesCount).add(candidate);
            }
        }
        return result;
    }

    public void setPatterns(List<Pattern<T>> patterns) {
        this.patterns = patterns;
    }
}
