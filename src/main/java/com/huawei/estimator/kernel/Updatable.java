package com.huawei.estimator.kernel;

/**
 * Updatable mixin.
 * Support operations for updatable items like algorithm, evaluator, feature, etc, under current estimator design.
 */
public interface Updatable<T> {
    /**
     * Update method.
     * @param updatePayload any kinds of data or parametrization that support update of an updatable instance.
     */
    void update(T updatePayload);
}
