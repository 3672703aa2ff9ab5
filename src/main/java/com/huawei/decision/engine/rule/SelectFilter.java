/*
 * Narrows candidates through a chain of select operations, each receiving the previous step's
 * output; an empty step result ends the chain with an empty list.
 */
package com.huawei.decision.engine.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 1.对经过过滤的候选者进行再次筛选；
 * 2.筛选最优的结果集，同时具备多个属性的情况，可以通过多次筛选；
 * 3.根据context的内容，进行动态过滤
 */
public class SelectFilter<T> {
    private List<SelectOperation<T>> operations;

    public SelectFilter(List<SelectOperation<T>> operations) {
        this.operations = operations;
    }

    public List<T> select(List<T> candidates, Map<String, Object> context) {
        if (CollectionUtils.isEmpty(candidates)) {
            return Collections.emptyList();
        }

        if (CollectionUtils.isEmpty(this.operations)) {
            return candidates;
        }

        // Works in place: the caller's list is cleared and refilled, so it must be mutable.
        List<T> result = candidates;
        for (SelectOperation<T> operation : this.operations) {
            List<T> selected = operation.apply(result, context);
            if (!CollectionUtils.isNotEmpty(selected)) {
                result = Collections.emptyList();
                break;
            }
            // Copying first keeps the selection intact when an operation returns the same list it
            // was given.
            List<T> temp = new ArrayList<>(selected);
            result.clear();
            result.addAll(temp);
        }

        return result;
    }
}
