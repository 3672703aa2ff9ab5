/*
 * Orders items, or groups of items, by which pattern they match, with lower-indexed patterns first
 * and unmatched items last. Both entry points copy the input into a new list, sort it stably with
 * a rank comparator, and return the copy. Missing rules or empty input give an empty list.
 */
package com.huawei.decision.engine.rule;

import com.huawei.common.util.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class SortRule<T> {
    private static final String TAG = "GroupRule";

    private List<Pattern<T>> sortRules;

    protected SortRule() {
    }

    public SortRule(List<Pattern<T>> sortRules) {
        if (sortRules != null) {
            // Null patterns are dropped, so rank indices follow the remaining patterns.
            this.sortRules = sortRules.stream().filter(Objects::nonNull).collect(Collectors.toList());
        }
    }

    /**
     * @param data         结果数据列表
     * @param factCategory 上下文数据
     * @return 排序后的结果列表
     */
    public List<List<T>> bindSort(List<List<T>> data, Map<String, Object> factCategory) {
        if (this.sortRules == null || this.sortRules.isEmpty()) {
            Logger.w(TAG, "SortRules should not be empty");
            return Collections.emptyList();
        }

        if (data == null || data.isEmpty()) {
            Logger.w(TAG, "Candidates should not be empty");
            return Collections.emptyList();
        }

        List<List<T>> result = new LinkedList<>(data);
        // Each group is ranked by its first element only; empty groups rank Integer.MAX_VALUE and
        // sort last.
        Comparator<List<T>> comparator = (d1, d2) -> {
            int sortSize = this.sortRules.size();
            int a = Integer.MAX_VALUE;
            int b = Integer.MAX_VALUE;
            // There is no break, so the rank is the index of the last matching pattern. With rules
            // r0, r1, r2, an item matching r0 and r2 ranks 2 and follows one matching only r1.
            for (int i = 0; i < sortSize; i++) {
                final Pattern<T> rule = this.sortRules.get(i);
                if (CollectionUtils.isNotEmpty(d1) && rule.matches(d1.get(0), factCategory)) {
                    a = i;
                }
                if (CollectionUtils.isNotEmpty(d2) && rule.matches(d2.get(0), factCategory)) {
                    b = i;
                }
            }
            // Ranks lie in 0..Integer.MAX_VALUE, so the difference cannot overflow.
            return a - b;
        };
        // List.sort is stable, so equal ranks keep input order; patterns run again on every
        // comparison.
        result.sort(comparator);
        return result;
    }

    public void setSortRules(List<Pattern<T>> sortRules) {
        this.sortRules = sortRules;
    }

    // TODO 重复代码比较多，如何把排序部分抽象
    public List<T> sort(List<T> data, Map<String, Object> factCategory) {
        if (this.sortRules == null || this.sortRules.isEmpty()) {
            Logger.w(TAG, "SortRules should not be empty");
            return Collections.emptyList();
        }

        if (data == null || data.isEmpty()) {
            Logger.w(TAG, "Candidates should not be empty");
            return Collections.emptyList();
        }

        // The copy keeps the caller's list unsorted.
        final List<T> result = new LinkedList<>(data);
        // Same ranking as bindSort, applied to single items.
        Comparator<T> comparator = (d1, d2) -> {
            int sortSize = this.sortRules.size();
            int a = Integer.MAX_VALUE;
            int b = Integer.MAX_VALUE;
            for (int i = 0; i < sortSize; i++) {
                final Pattern<T> rule = this.sortRules.get(i);
                if (rule.matches(d1, factCategory)) {
                    a = i;
                }
                if (rule.matches(d2, factCategory)) {
                    b = i;
                }
            }
            return a - b;
        };
        result.sort(comparator);
        return result;
    }

}
