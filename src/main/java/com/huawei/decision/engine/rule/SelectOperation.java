/*
 * One step of a select chain: returns the chosen candidates for a context.
 */
package com.huawei.decision.engine.rule;

import java.util.List;
import java.util.Map;

/**
 * 选择器，从集合中选出满足条件的元素，可以通过多个select选择器进行链式过滤。
 */
public interface SelectOperation<T> {
    List<T> apply(List<T> candidates, Map<String, Object> context);
}
