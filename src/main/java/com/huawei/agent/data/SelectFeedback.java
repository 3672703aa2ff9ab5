/*
 * Holds feedback for a selected result: the scene, the sub-scene and the chosen device's id and
 * type. Objects are built through the nested builder, or by code in the same package. The builder
 * collects the four values through chained setters and passes them to the constructor on build,
 * leaving any unset value null. isValid reports whether all four values are present.
 */
package com.huawei.agent.data;

import android.text.TextUtils;

/**
 * 针对命中进行反馈
 *
 */
public class SelectFeedback {
    private String scene;
    private String subScene;
    private String deviceId;
    private String deviceType;

    SelectFeedback(String scene, String subScene, String deviceId, String deviceType) {
        this.scene = scene;
        this.subScene = subScene;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public static SelectFeedbackBuilder builder() {
        return new SelectFeedbackBuilder();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getScene() {
        return scene;
    }

    public String getSubScene() {
        return subScene;
    }

    /**
     * Requires each of the four strings to be non-null and non-empty. A single missing value, for
     * example an empty deviceType, makes the whole feedback invalid even when scene, subScene and
     * deviceId are all set.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(scene)
            && !TextUtils.isEmpty(subScene)
            && !TextUtils.isEmpty(deviceId)
            && !TextUtils.isEmpty(deviceType);
    }

    public static class SelectFeedbackBuilder {
        private String scene;
        private String subScene;
        private String deviceId;
        private String deviceType;

        SelectFeedbackBuilder() {}

        public SelectFeedback build() {
            return new SelectFeedback(scene, subScene, deviceId, deviceType);
        }

        public SelectFeedbackBuilder deviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public SelectFeedbackBuilder deviceType(String deviceType) {
            this.deviceType = deviceType;
            return this;
        }

        public SelectFeedbackBuilder scene(String scene) {
            this.scene = scene;
            return this;
        }

        public SelectFeedbackBuilder subScene(String subScene) {
            this.subScene = subScene;
            return this;
        }

        /**
         * Shows the builder's pending values, with unset ones printed as null, so a log line
         * reveals which of the four fields were never set before build.
         */
        @Override
        public String toString() {
            return "SelectFeedback.SelectFeedbackBuilder(scene=" + scene +
                ", subScene=" + subScene +
                ", deviceId=" + deviceId +
                ", deviceType=" + deviceType + ")";
        }
    }
}
