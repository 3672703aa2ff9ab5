/*
 * Gson model for the BirthYear profile item. Unlike the other item models here, its top-level
 * field is a list, with one BirthYearBean per estimate. Each bean carries a confidence, the year
 * as a long and a source string.
 */
package com.huawei.common.userprofile.data;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.userprofile.UserProfileConstants;

import java.util.List;

/**
 * BirthYear
 *
 */

public class BirthYear {
    @SerializedName(UserProfileConstants.BIRTH_YEAR)
    private List<BirthYearBean> birthYear;

    public BirthYear() {}

    public List<BirthYearBean> getBirthYear() {
        return birthYear;
    }

    public void setBirthYear(List<BirthYearBean> birthYear) {
        this.birthYear = birthYear;
    }

    public static class BirthYearBean {
        /**
         * These literal keys equal CONFIDENCE_KEY and VALUE_KEY, so the bean has the same
         * confidence and value shape as the other wrappers, plus a source field.
         */
        @SerializedName("confidence")
        private float confidence;

        @SerializedName("value")
        private long value;

        @SerializedName("source")
        private String source;

        public BirthYearBean() {}

        public float getConfidence() {
            return confidence;
        }

        public void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public long getValue() {
            return value;
        }

        public void setValue(long value) {
            this.value = value;
        }
    }

}
