/*
 * Top-level estimator configuration, usually filled through setters. verifyConfig checks its
 * required fields, then cascades into the nested model and evaluation configs, reducing every
 * failure to false.
 */
package com.huawei.estimator.kernel.data;

import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class EstimatorConfig {
    /**
     * Sentinel meaning version was never set; verifyConfig treats -1 as missing.
     */
    private static final int INVALID_VERSION = -1;

    private static final String STRING_TYPE = "String";

    private static final int DEFAULT_TOP_K = 3;

    private static final long DEFAULT_WARM_UP_DAYS = 7L;

    private int version = INVALID_VERSION;

    private String resourceId;

    private String estimatorId;

    private ModelConfig modelConfig;

    private EvaluateConfig evaluateConfig;

    /**
     * isForceDiscard, isResident, topK, the type strings and warmUpDays have defaults and are not
     * checked by verifyConfig.
     */
    private boolean isForceDiscard;

    private boolean isResident = false;

    private int topK = DEFAULT_TOP_K;

    private String featureType = STRING_TYPE;

    private String targetType = STRING_TYPE;

    private long warmUpDays = DEFAULT_WARM_UP_DAYS;

    /**
     * Returns false on the first missing field instead of throwing. A nested config whose
     * verification returns false also makes this return false.
     */
    public boolean verifyConfig() {
        // Checks run in order and the first failure ends verification, so later fields are not
        // inspected.
        try {
            ConfigVerifyUtils
                    .checkNull(version, INVALID_VERSION,
                            "EstimatorConfig.version is missing");
            ConfigVerifyUtils
                    .checkString(resourceId,
                            "EstimatorConfig.resourceId is missing");
            ConfigVerifyUtils.checkString(estimatorId,
                    "EstimatorConfig.estimatorId is missing");
            ConfigVerifyUtils.checkNull(modelConfig,
                    "EstimatorConfig.modelConfig is missing");
            // The null guard is redundant after checkNull but keeps static null checks satisfied.
            if (modelConfig != null && !modelConfig.verifyConfig()) {
                return false;
            }
            ConfigVerifyUtils.checkNull(evaluateConfig,
                    "EstimatorConfig.evaluateConfig is missing");
            if (evaluateConfig != null && !evaluateConfig.verifyConfig()) {
                return false;
            }
        } catch (IntelligenceRuntimeException e) {
            return false;
        }

        return true;
    }
}
