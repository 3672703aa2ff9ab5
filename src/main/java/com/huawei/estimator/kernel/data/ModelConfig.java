/*
 * Model section of the estimator config: algorithm, feature, label and timestamp-serial generator
 * class names with their JSON arguments, plus size and threshold settings. verifyConfig requires
 * every name and argument set; a failing check returns false.
 */
package com.huawei.estimator.kernel.data;

import com.google.gson.JsonObject;
import com.huawei.intelligence.utils.exception.IntelligenceRuntimeException;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ModelConfig {
    private static final String TAG = "ModelConfig";
    private static final int INVALID_VERSION = -1;
    /**
     * Defaults for maxSize and threshold, which verifyConfig never checks.
     */
    private static final int MAX_SIZE = 100;
    private static final double DEFAULT_THRESHOLD = 0.8D;

    private int version = INVALID_VERSION;

    private JsonObject algorithmArgs;

    private String algorithmClass;

    private String featureEvaluatorId;

    /**
     * Argument map and class-name map for feature generators; both must be non-empty, but their
     * keys are not compared with each other.
     */
    private Map<String, JsonObject> featureGeneratorArgs;

    private Map<String, String> featureGeneratorClassNames;

    private JsonObject labelGeneratorArgs;

    private String labelGeneratorClassName;

    private JsonObject timestampSerialGeneratorArgs;

    private String timestampSerialGeneratorClassName;

    private int maxSize = MAX_SIZE;

    private double threshold = DEFAULT_THRESHOLD;

    public boolean verifyConfig() {
        // The JsonObject fields only have to be non-null; an empty object passes. The string
        // fields use the empty-string rule of checkString.
        try {
            ConfigVerifyUtils
                    .checkNull(version, INVALID_VERSION, "ModelConfig.version is missing");
            ConfigVerifyUtils
                    .checkString(featureEvaluatorId, "ModelConfig.featureEvaluatorId is missing");
            ConfigVerifyUtils
                    .checkString(algorithmClass, "ModelConfig.algorithmClass is missing");
            ConfigVerifyUtils.checkNull(algorithmArgs, "ModelConfig.algorithmAgs is missing");
            ConfigVerifyUtils
                    .checkMap(featureGeneratorClassNames,
                            "ModelConfig.featureGeneratorClassNames is missing");
            ConfigVerifyUtils
                    .checkString(labelGeneratorClassName,
                            "ModelConfig.labelGeneratorClassName is missing");
            ConfigVerifyUtils
                    .checkString(timestampSerialGeneratorClassName,
                            "ModelConfig.labelGeneratorClassName is missing");
            ConfigVerifyUtils
                    .checkNull(timestampSerialGeneratorArgs,
                            "ModelConfig.timestampSerialGeneratorArgs is missing");
            ConfigVerifyUtils
                    .checkMap(featureGeneratorArgs, "ModelConfig.featureGeneratorArgs is missing");
            ConfigVerifyUtils
                    .checkNull(labelGeneratorArgs, "ModelConfig.labelGeneratorArgs is missing");
        } catch (IntelligenceRuntimeException e) {
            return false;
        }
        return true;
    }
}
