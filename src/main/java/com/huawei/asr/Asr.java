/*
 * Provides a lazily created single Asr instance, exposed to the decision flow through the
 * importable annotation, whose statistics method does nothing.
 */
package com.huawei.asr;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * A fake Asr feature.
 */
@DecisionflowImportable
public class Asr {
    @DecisionflowImportable
    public static Asr getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final Asr instance = new Asr();
    }

    /**
     * Starts statistics; does nothing.
     */
    public void startDoStatistics() {

    }
}
