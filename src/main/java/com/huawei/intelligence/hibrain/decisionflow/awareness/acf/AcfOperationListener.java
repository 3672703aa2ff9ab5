/*
 * Callback interface reporting when fire and destroy operations on an ArbitraryComposedFence start
 * and finish, with a successful or failed result. Both methods default to doing nothing, so
 * implementers override only what they need.
 */
package com.huawei.intelligence.hibrain.decisionflow.awareness.acf;

public interface AcfOperationListener {
    default void onOperationFinished(ArbitraryComposedFence source,AcfOperation operation, AcfOperationResult result) {}
    default void onOperationStarted(ArbitraryComposedFence source,AcfOperation operation) {}

    enum AcfOperation {
        FIRE,
        DESTROY,
        ;
    }

    enum AcfOperationResult {
        SUCCESSFUL,
        FAILURE,
        ;
    }
}
