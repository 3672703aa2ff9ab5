/*
 * A conjunction of constraints evaluated against one candidate and a context map. Static factories
 * build patterns from one or many constraints and, with a warning, fall back to the shared
 * always-matching pattern on null or empty input. Stored operations are kept but do not affect
 * matching.
 */
package com.huawei.decision.engine.rule;

import com.huawei.common.util.Logger;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 限制某种规则，如年龄限制，数量限制等。可以有多个限制
 * <p>
 * 目前的实现，只支持&&，操作符暂不参与计算
 */
public class Pattern<T> {
    private static final String TAG = "DecisionKit.Pattern";
    /**
     * Shared raw-typed instance whose constraints stay null, so matches returns true for every
     * candidate; empty() hands it out for any T.
     */
    private static final Pattern ALWAYS_MATCH = new Pattern<>();
    private List<Constraint<T>> constraints;
    private List<Operation> operations;

    private Pattern() {
    }

    public Pattern(List<Constraint<T>> constraints, List<Operation> operations) {
        if (constraints != null) {
            // Null entries are dropped, so matches never calls a null constraint.
            this.constraints = constraints.stream().filter(Objects::nonNull).collect(Collectors.toList());
        }
        if (operations != null) {
            this.operations = operations.stream().filter(Objects::nonNull).collect(Collectors.toList());
        }
    }

    public static <T> Pattern<T> ofConstraint(Constraint<T> constraint) {
        if (constraint == null) {
            Logger.w(TAG, "Constraint and operation should not be null");
            // Falling back to the always-matching pattern means a FilterRule using it removes
            // every candidate.
            return Pattern.empty();
        }
        return new Pattern<>(Collections.singletonList(constraint), Collections.emptyList());
    }

    public static <T> Pattern<T> ofConstraintAndOperation(Constraint<T> constraint, Operation operation) {
        if (constraint == null || operation == null) {
            Logger.w(TAG, "Constraint and operation should not be null");
            return Pattern.empty();
        }
        return new Pattern<>(Collections.singletonList(constraint), Collections.singletonList(operation));
    }

    public static <T> Pattern<T> ofConstraints(List<Constraint<T>> constraints) {
        if (constraints == null || constraints.isEmpty()) {
            Logger.w(TAG, "Constraints should not be null");
            return Pattern.empty();
        }
        return new Pattern<>(constraints, Collections.emptyList());
    }

    public static <T> Pattern<T> empty() {
        return ALWAYS_MATCH;
    }

    public boolean matches(T candidate, Map<String, Object> context) {
        List<Constraint<T>> constraints = this.constraints;
        boolean result = true;
        if (constraints == null) {
            return true;
        }

        // 所有约束都会被计算，结果相与
        for (Constraint<T> constraint : constraints) {
            // Non-short-circuit AND: each constraint runs even after one fails, and an empty list
            // yields true.
            result &= constraint.isSatisfied(candidate, context);
        }
        return result;
    }
}
