package com.huawei.agent.rule;

import com.huawei.profile.data.DeviceInfo;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * condition pattern
 *
 */
public class Pattern {
    private static final Pattern EMPTY = new Pattern();

    private AtomConstraint headConstraint;
    private List<AtomConstraint> constraints;

    /**
     * constructor
     *
     * @param headConstraint constraint
     * @param constraints constraints
     */
    public Pattern(AtomConstraint headConstraint, List<AtomConstraint> constraints) {
        // A null list leaves both fields null, so the head constraint is ignored even when given.
        if (constraints == null) {
            return;
        }
        this.headConstraint = headConstraint;
        // Null entries are dropped so matchesAll never calls matches on a null constraint.
        this.constraints = constraints.stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * create pattern
     *
     * @param headConstraint constraint
     * @param constraints constraints
     * @return pattern
     */
    public static Pattern of(AtomConstraint headConstraint, List<AtomConstraint> constraints) {
        // A null list yields the shared EMPTY instance rather than a new pattern.
        if (constraints == null) {
            return EMPTY;
        }
        return new Pattern(headConstraint, constraints);
    }

    /**
     * get the empty pattern
     *
     * @return pattern
     */
    static Pattern empty() {
        return EMPTY;
    }

    /**
     * if matches constraint
     *
     * @param deviceInfo device info
     * @return result
     */
    public boolean matchesHead(DeviceInfo deviceInfo) {
        // A null device never matches; a missing head constraint, as in EMPTY, places no
        // constraint, so every other device matches.
        if (deviceInfo == null) {
            return false;
        }
        return headConstraint == null || headConstraint.matches(deviceInfo);
    }

    /**
     * if matches all
     *
     * @param deviceInfo device info
     * @return result
     */
    public boolean matchesAll(DeviceInfo deviceInfo) {
        // A null list, as in EMPTY, places no constraint, so every device matches.
        if (constraints == null) {
            return true;
        }
        for (AtomConstraint constraint : constraints) {
            if (!constraint.matches(deviceInfo)) {
                return false;
            }
        }
        return true;
    }

    private Pattern() {
    }
}
