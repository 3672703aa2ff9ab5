package com.huawei.intelligence.hibrain.decisionflow.kernel.actions;

import com.huawei.intelligence.hibrain.decisionflow.kernel.Context;

import java.io.Serializable;

/**
 * <p> Defines code to be executed. As action may change the state of input {@link Context} object, it has no return
 * value. </p>
 *
 */
@FunctionalInterface
public interface Action extends Serializable {
    /**
     * <p>
     * Execute action on the input {@link Context} object.
     * </p>
     *
     * @param context input context.
     */
    void execute(Context context);

    /**
     * Check sanity for Action.
     */
    @SuppressWarnings("PMD.EmptyMethodInAbstractClassShouldBeAbstract")
    default void checkSanity() {

    }
}
