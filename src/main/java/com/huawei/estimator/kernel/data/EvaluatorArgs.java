/*
 * One evaluator's arguments with getters only. verifyConfig requires evaluateDays other than -1
 * and a non-empty evaluatorId.
 */
package com.huawei.estimator.kernel.data;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import lombok.Getter;

@Getter
public class EvaluatorArgs {
    private static final int EMPTY_DAY = -1;

    private int evaluateDays = EMPTY_DAY;

    private String evaluatorId = "";

    /**
     * improvement and performance are not checked, so the 0.0 default passes verification.
     */
    private double improvement = 0.0D;

    private double performance = 0.0D;

    public boolean verifyConfig() {
        try {
            ConfigVerifyUtils
                    .checkNull(evaluateDays, EMPTY_DAY,
                            "EvaluatorArgs.evaluateDays is missing");
            ConfigVerifyUtils
                    .checkString(evaluatorId,
                            "EvaluatorArgs.evaluatorId is missing");
        } catch (IntelligenceRuntimeException e) {
            return false;
        }

        return true;
    }
}
