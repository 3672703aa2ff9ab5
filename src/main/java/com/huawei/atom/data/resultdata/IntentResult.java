/*
 * Describes an intent by id, name, type and a list of Scene objects. It is assembled either with
 * the fluent builder or through buildSceneNotifyIntentResult, which simply chains all four builder
 * setters. Unlike the payload classes, verify catches nothing: any exception a check throws goes
 * straight to the caller and skips the checks after it. The scene list is checked only as a
 * collection, and its elements are not verified here.
 */
package com.huawei.atom.data.resultdata;

import com.huawei.atom.data.Scene;
import com.huawei.estimator.kernel.data.ConfigVerifyUtils;

import java.util.List;

public class IntentResult {
    private String intentId;

    private String intentName;

    private String intentType;

    private List<Scene> scenes;

    IntentResult(String intentId, String intentName, String intentType, List<Scene> scenes) {
        this.intentId = intentId;
        this.intentName = intentName;
        this.intentType = intentType;
        this.scenes = scenes;
    }

    /**
     * 构造场景通知内容
     *
     * @param intentId 意图ID
     * @param intentName 意图名称
     * @param intentType 意图类型
     * @param scenes 意图场景信息列表
     * @return intentResult
     */
    public static IntentResult buildSceneNotifyIntentResult(String intentId, String intentName,
                                                    String intentType, List<Scene> scenes) {
        // Each argument goes to the matching builder setter with no checks. Passing null for any
        // of them still yields an object, and a bad value shows up only when verify is called.
        return IntentResult.builder()
                .intentId(intentId)
                .intentName(intentName)
                .intentType(intentType)
                .scenes(scenes)
                .build();
    }

    public static IntentResultBuilder builder() {
        return new IntentResultBuilder();
    }

    public String getIntentId() {
        return this.intentId;
    }

    public String getIntentName() {
        return this.intentName;
    }

    public String getIntentType() {
        return this.intentType;
    }

    public List<Scene> getScenes() {
        return this.scenes;
    }

    public void setIntentId(String intentId) {
        this.intentId = intentId;
    }

    public void setIntentName(String intentName) {
        this.intentName = intentName;
    }

    public void setIntentType(String intentType) {
        this.intentType = intentType;
    }

    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }

    /**
     * Checks run in the order intentId, intentName, intentType, scenes. If the intentName check
     * throws, intentType and scenes are never examined, and the caller receives that exception
     * instead of a boolean.
     */
    public void verify() {
        ConfigVerifyUtils.checkString(this.intentId, "intent.intentId is empty");
        ConfigVerifyUtils.checkString(this.intentName, "intent.intentName is empty");
        ConfigVerifyUtils.checkString(this.intentType, "intent.intentType is empty");
        ConfigVerifyUtils.checkCollection(this.scenes, "intent.scenes is empty");
    }

    /**
     * Builder for the four intent fields; build passes them to the constructor as given, including
     * a null scene list.
     */
    public static class IntentResultBuilder {
        private String intentId;

        private String intentName;

        private String intentType;

        private List<Scene> scenes;

        IntentResultBuilder() {
        }

        public IntentResult build() {
            return new IntentResult(this.intentId, this.intentName, this.intentType, this.scenes);
        }

        public IntentResult.IntentResultBuilder intentId(String intentId) {
            this.intentId = intentId;
            return this;
        }

        public IntentResult.IntentResultBuilder intentName(String intentName) {
            this.intentName = intentName;
            return this;
        }

        public IntentResult.IntentResultBuilder intentType(String intentType) {
            this.intentType = intentType;
            return this;
        }

        public IntentResult.IntentResultBuilder scenes(List<Scene> scenes) {
            this.scenes = scenes;
            return this;
        }

        public String toString() {
            return "IntentResult.IntentResultBuilder(intentId=" + this.intentId + ", intentName=" + this.intentName
                    + ", intentType=" + this.intentType + ", scenes=" + this.scenes + ")";
        }
    }
}
