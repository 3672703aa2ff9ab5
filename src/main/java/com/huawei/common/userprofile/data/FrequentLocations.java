/*
 * Gson model for the FrequentLocations profile item. The wrapper holds a confidence score and a
 * list of places, each given by latitude and longitude with a visit count and a duration.
 * ValueBean sorts by count in descending order, so Collections.sort leaves the place with the
 * highest count first.
 */
package com.huawei.common.userprofile.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.userprofile.UserProfileConstants;

import java.util.List;

/**
 * Frequent locations
 *
 */
public class FrequentLocations {
    @SerializedName(UserProfileConstants.FREQUENT_LOCATIONS)
    private FrequentLocationsBean frequentLocationsBean;

    public FrequentLocations() {
    }

    public FrequentLocationsBean getFrequentLocations() {
        return frequentLocationsBean;
    }

    public void setFrequentLocations(FrequentLocationsBean frequentLocationsBean) {
        this.frequentLocationsBean = frequentLocationsBean;
    }

    public static class FrequentLocationsBean {
        @SerializedName(UserProfileConstants.CONFIDENCE_KEY)
        private float confidence;

        /**
         * Gson leaves this list null when the value key is absent, so callers must check it before
         * iterating.
         */
        @SerializedName(UserProfileConstants.VALUE_KEY)
        private List<ValueBean> valueBeanList;

        public FrequentLocationsBean() {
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

        /**
         * Equality and hashCode come from Object, so two beans with the same coordinates remain
         * distinct. compareTo ignores position and duration and looks only at count.
         */
        public static class ValueBean implements Comparable<ValueBean> {
            @SerializedName("latitude")
            private double latitude;

            @SerializedName("longitude")
            private double longitude;

            @SerializedName("count")
            private long count;

            @SerializedName("duration")
            private long duration;

            public ValueBean() {
            }

            @Override
            public boolean equals(Object obj) {
                return super.equals(obj);
            }

            public long getCount() {
                return count;
            }

            public void setCount(long count) {
                this.count = count;
            }

            public long getDuration() {
                return duration;
            }

            public void setDuration(long duration) {
                this.duration = duration;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            /**
             * The setter takes a float, which widens into the double field, so a double argument
             * must be cast before the call. Gson writes the field directly and does not use this
             * setter.
             */
            public void setLongitude(float longitude) {
                this.longitude = longitude;
            }

            @Override
            public int hashCode() {
                return super.hashCode();
            }

            @Override
            public int compareTo(@NonNull ValueBean obj) {
                // Reversed arguments give descending order. With counts 3 and 7, the 3 bean gets
                // Long.compare(7, 3) = 1 and goes after the 7 bean. Equal counts return 0 and keep
                // their relative order under the stable Collections.sort.
                return Long.compare(obj.getCount(), this.getCount());
            }
        }
    }
}
