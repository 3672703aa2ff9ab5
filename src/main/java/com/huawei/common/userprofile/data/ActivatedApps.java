/*
 * Gson model for the ActivatedApps profile item. The outer object holds one bean under the
 * ActivatedApps key, and that bean pairs a confidence score with an ActivatedValue that carries
 * the app list and its timestamp. Gson fills the private fields through the no-argument
 * constructors, and the setters serve code that builds an item by hand.
 */
package com.huawei.common.userprofile.data;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.userprofile.UserProfileConstants;

/**
 * Activated Apps
 *
 */

public class ActivatedApps {
    /**
     * Stays null when the JSON has no ActivatedApps key.
     */
    @SerializedName(UserProfileConstants.ACTIVATED_APPS)
    private ActiviatedAppsBean activiatedAppsBean;

    public ActivatedApps() {}

    public ActiviatedAppsBean getActiviatedAppsBean() {
        return activiatedAppsBean;
    }

    public void setActiviatedAppsBean(ActiviatedAppsBean activiatedAppsBean) {
        this.activiatedAppsBean = activiatedAppsBean;
    }

    public static class ActiviatedAppsBean {
        @SerializedName(UserProfileConstants.CONFIDENCE_KEY)
        private float confidence;

        @SerializedName(UserProfileConstants.VALUE_KEY)
        private ActivatedValue value;

        public ActiviatedAppsBean() {}

        public float getConfidence() {
            return confidence;
        }

        public ActivatedValue getValue() {
            return value;
        }

        public void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        public void setValue(ActivatedValue value) {
            this.value = value;
        }
    }

}
