/*
 * Gson wrapper for the AppUsageFrequency profile item. The object under APP_USAGE_FREQUENCY holds
 * a confidence score and an AppUsageFreValue with the per-app counts. The outer accessors are
 * named after the item, so getAppUsageFrequency returns the inner bean, or null if that key is
 * absent.
 */
package com.huawei.common.userprofile.data;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.userprofile.UserProfileConstants;

public class AppUsageFrequency {
    @SerializedName(UserProfileConstants.APP_USAGE_FREQUENCY)
    private AppUsageFrequencyBean appUsageFrequencyBean;

    public AppUsageFrequency() {
    }

    public AppUsageFrequencyBean getAppUsageFrequency() {
        return appUsageFrequencyBean;
    }

    public void setAppUsageFrequency(AppUsageFrequencyBean appUsageFrequencyBean) {
        this.appUsageFrequencyBean = appUsageFrequencyBean;
    }

    public static class AppUsageFrequencyBean {
        @SerializedName(UserProfileConstants.CONFIDENCE_KEY)
        private float confidence;

        /**
         * Mapped from the "value" key, so the Java field name valueBean has no effect on the JSON.
         */
        @SerializedName(UserProfileConstants.VALUE_KEY)
        private AppUsageFreValue valueBean;

        public AppUsageFrequencyBean() {
        }

        public float getConfidence() {
            return confidence;
        }

        public void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        public AppUsageFreValue getValue() {
            return valueBean;
        }

        public void setValue(AppUsageFreValue valueBean) {
            this.valueBean = valueBean;
        }
    }
}
