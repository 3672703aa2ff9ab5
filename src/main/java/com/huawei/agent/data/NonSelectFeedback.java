/*
 * Holds feedback for a result that was not selected, identified only by a scene and a sub-scene.
 * Instances come from the nested builder, whose chained setters store values until build passes
 * them to the package-private constructor; values that were never set stay null.
 */
package com.huawei.agent.data;

import android.text.TextUtils;

/**
 * 针对非命中结果进行反馈
 *
 */
public class NonSelectFeedback {
    private String scene;

    private String subScene;

    NonSelectFeedback(String scene, String subScene) {
        this.scene = scene;
        this.subScene = subScene;
    }

    public static NonSelectFeedbackBuilder builder() {
        return new NonSelectFeedbackBuilder();
    }

    public String getScene() {
        return scene;
    }

    public String getSubScene() {
        return subScene;
    }

    /**
     * True only when both scene and subScene are non-null and non-empty; a builder that never set
     * either yields an invalid object.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(scene) && !TextUtils.isEmpty(subScene);
    }

    public static class NonSelectFeedbackBuilder {
        private String scene;
        private String subScene;

        NonSelectFeedbackBuilder() {}

        public NonSelectFeedback build() {
            return new NonSelectFeedback(scene, subScene);
        }

        public NonSelectFeedbackBuilder scene(String scene) {
            this.scene = scene;
            return this;
        }

        public NonSelectFeedbackBuilder subScene(String subScene) {
            this.subScene = subScene;
            return this;
        }

        @Override
        public String toString() {
            // Shows the builder's pending values, with unset ones printed as null.
            return "NonSelectFeedback.NonSelectFeedbackBuilder(scene=" + scene + ", subScene=" + subScene + ")";
        }
    }
}
