/*
 * Gson model for the OwnCar profile item: one bean under the OwnCar key that carries a confidence
 * score and a true or false value.
 */
package com.huawei.common.userprofile.data;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.userprofile.UserProfileConstants;

/**
 * OwnCar
 *
 */

public class OwnCar {
    @SerializedName(UserProfileConstants.OWN_CAR)
    private OwnCarBean ownCarBean;

    public OwnCar() {}

    public OwnCarBean getOwnCar() {
        return ownCarBean;
    }

    public void setOwnCar(OwnCarBean ownCarBean) {
        this.ownCarBean = ownCarBean;
    }

    public static class OwnCarBean {
        @SerializedName(UserProfileConstants.CONFIDENCE_KEY)
        private float confidence;

        /**
         * A primitive boolean, so a value absent from the JSON reads as false and cannot be told
         * apart from an explicit false. Confidence likewise defaults to 0.
         */
        @SerializedName(UserProfileConstants.VALUE_KEY)
        private boolean value;

        public OwnCarBean() {}

        public float getConfidence() {
            return confidence;
        }

        public void setConfidence(float confidence) {
            this.confidence = confidence;
        }

        public boolean getValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }
    }

}
