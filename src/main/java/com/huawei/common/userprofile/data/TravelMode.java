/*
 * Gson model for the TravelMode profile item. The wrapper under the TravelMode key pairs a
 * confidence score with a list of entries, each holding a mode name, a subMode and a proportion.
 * Unlike the location and app-usage beans, ValueBean defines no ordering or equality, so callers
 * that rank modes must compare proportion themselves.
 */
package com.huawei.common.userprofile.data;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.userprofile.UserProfileConstants;

import java.util.List;

/**
 * Travel mode
 *
 */
public class TravelMode {
    @SerializedName(UserProfileConstants.TRAVEL_MODE)
    private TravelModeBean travelModeBean;

    public TravelMode() {
    }

    public TravelModeBean getTravelMode() {
        return travelModeBean;
    }

    public void setTravelMode(TravelModeBean travelModeBean) {
        this.travelModeBean = travelModeBean;
    }

    public static class TravelModeBean {
        @SerializedName(UserProfileConstants.CONFIDENCE_KEY)
        private float confidence;

        @SerializedName(UserProfileConstants.VALUE_KEY)
        private List<ValueBean> valueBeanList;

        public TravelModeBean() {
        }

        public float getConfidence() {
            return confidence;
        }

        public void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        public List<ValueBean> getValueBeanList() {
            return valueBeanList;
        }

        public void setValueBeanList(List<ValueBean> valueBeanList) {
            this.valueBeanList = valueBeanList;
        }

        public static class ValueBean {
            @SerializedName("mode")
            private String mode;

            /**
             * Stored as a float with no range check here. Gson reads whatever number the JSON
             * holds, so any bound has to be enforced by whoever produces or reads it.
             */
            @SerializedName("proportion")
            private float proportion;

            /**
             * Read from the "subMode" key and left null when the JSON omits it, as with every
             * String field here.
             */
            @SerializedName("subMode")
            private String subMode;

            public ValueBean() {
            }

            public String getMode() {
                return mode;
            }

            public void setMode(String mode) {
                this.mode = mode;
            }

            public float getProportion() {
                return proportion;
            }

            public void setProportion(float proportion) {
                this.proportion = proportion;
            }

            public String getSubMode() {
                return subMode;
            }

            public void setSubMode(String subMode) {
                this.subMode = subMode;
            }
        }
    }
}
