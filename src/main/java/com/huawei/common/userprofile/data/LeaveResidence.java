/*
 * Gson wrapper for the LeaveResidenceFrequency profile item. The object under
 * LEAVE_RESIDENCE_FREQUENCY holds a confidence score and a LeaveResValue. The outer getter and
 * setter take the item name, so getLeaveResidenceFrequency returns the inner bean, which is null
 * when that key is missing.
 */
package com.huawei.common.userprofile.data;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.userprofile.UserProfileConstants;

public class LeaveResidence {
    @SerializedName(UserProfileConstants.LEAVE_RESIDENCE_FREQUENCY)
    private LeaveResidenceFrequencyBean leaveResidenceFrequencyBean;

    public LeaveResidence() {
    }

    public LeaveResidenceFrequencyBean getLeaveResidenceFrequency() {
        return leaveResidenceFrequencyBean;
    }

    public void setLeaveResidenceFrequency(LeaveResidenceFrequencyBean leaveResidenceFrequencyBean) {
        this.leaveResidenceFrequencyBean = leaveResidenceFrequencyBean;
    }

    public static class LeaveResidenceFrequencyBean {
        @SerializedName(UserProfileConstants.CONFIDENCE_KEY)
        private float confidence;

        /**
         * The field is named valueBean, but its accessors are getValue and setValue, matching the
         * VALUE_KEY name it is read from.
         */
        @SerializedName(UserProfileConstants.VALUE_KEY)
        private LeaveResValue valueBean;

        public LeaveResidenceFrequencyBean() {
        }

        public float getConfidence() {
            return confidence;
        }

        public void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        public LeaveResValue getValue() {
            return valueBean;
        }

        public void setValue(LeaveResValue valueBean) {
            this.valueBean = valueBean;
        }
    }
}
