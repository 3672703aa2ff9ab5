/*
 * Evaluation settings: a training count plus a list of evaluator arguments. verifyConfig needs
 * both set and every entry valid.
 */
package com.huawei.estimator.kernel.data;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class EvaluateConfig {
    private static final int EMPTY_INT = -1;

    private int trainingTimes = EMPTY_INT;

    /**
     * Both null and an empty list count as missing in verifyConfig.
     */
    private List<EvaluatorArgs> evaluatorArgs = null;

    public boolean verifyConfig() {
        // trainingTimes = -1 fails, but any other value, including 0, passes.
        try {
            ConfigVerifyUtils
                    .checkNull(trainingTimes, EMPTY_INT,
                            "EvaluateConfig.trainingTimes is missing");
            ConfigVerifyUtils
                    .checkCollection(evaluatorArgs,
                            "EvaluateConfig.evaluatorArgs is missing");
            if (evaluatorArgs != null) {
                // Any invalid EvaluatorArgs entry makes this return false.
                if (!evaluatorArgs.stream().allMatch(EvaluatorArgs::verifyConfig)) {
                    return false;
                }
            }
        } catch (IntelligenceRuntimeException e) {
            return false;
        }

        return true;
    }
}
