/*
 * Predicate deciding whether one candidate satisfies a rule, given shared context.
 */
package com.huawei.decision.engine.rule;

import java.util.Map;

public interface Constraint<T> {
    boolean isSatisfied(T candidate, Map<String, Object> context);
}
