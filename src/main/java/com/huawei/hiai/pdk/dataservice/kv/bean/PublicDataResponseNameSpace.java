/*
 * Models a public data query response as a data type string plus a list of Values entries, each a
 * string-to-string map with an update time string. Gson's SerializedName annotations bind the
 * fields to the JSON names dataType, values, data and updateTime, so JSON read or written through
 * Gson uses those names rather than the m-prefixed field names. Both classes are plain mutable
 * holders. Their toString methods nest: the outer one prints the list, and the list prints each
 * element through Values.toString.
 */
package com.huawei.hiai.pdk.dataservice.kv.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * use in public data query
 */

public class PublicDataResponseNameSpace {
    /**
     * PublicData value dataType
     */
    @SerializedName("dataType")
    private String mDataType;

    /**
     * PublicData value value
     */
    @SerializedName("values")
    private List<Values> mValues;

    /**
     * The list reference is kept as passed with no copy, so later changes to that list show
     * through getValues.
     */
    public PublicDataResponseNameSpace(String dataType, List<Values> values) {
        mDataType = dataType;
        mValues = values;
    }

    public String getDataType() {
        return mDataType;
    }

    public List<Values> getValues() {
        return mValues;
    }

    public void setDataType(String dataType) {
        mDataType = dataType;
    }

    public void setValues(List<Values> values) {
        mValues = values;
    }

    @Override
    public String toString() {
        // Null fields print as the text null. For example, a null type with an empty list gives
        // PublicDataResponse{dataType='null', values=[]}.
        return "PublicDataResponse{"
                + "dataType='" + mDataType + '\''
                + ", values=" + mValues
                + '}';
    }

    /**
     * PublicData value values
     */
    public static class Values {
        /**
         * values data
         */
        @SerializedName("data")
        private Map<String, String> mData;

        /**
         * values update time
         */
        @SerializedName("updateTime")
        private String mUpdateTime;

        public Values(Map<String, String> data, String updateTime) {
            mData = data;
            mUpdateTime = updateTime;
        }

        public Map<String, String> getData() {
            return mData;
        }

        public String getUpdateTime() {
            return mUpdateTime;
        }

        public void setData(Map<String, String> data) {
            mData = data;
        }

        public void setUpdateTime(String updateTime) {
            mUpdateTime = updateTime;
        }

        @Override
        public String toString() {
            return "Values{"
                    + "mData=" + mData
                    + ", mUpdateTime='" + mUpdateTime + '\''
                    + '}';
        }
    }
}
