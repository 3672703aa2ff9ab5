/*
 * Holds the outcome of an IDS call: an overall return code and description, plus a list of
 * per-entry results. Each entry carries its own code, description and list of entities of type T.
 * The SerializedName keys name the JSON fields Gson maps each value to. IdsClient builds the
 * two-argument form for outcomes it decides locally, such as -2 when parameter checks fail and 0
 * or -40 from a support check, and leaves the response list empty.
 */
package com.huawei.hiai.pdk.dataservice.standard;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Response object of executing operation method
 * contains generic data type
 */
public class IdsResponse<T extends Entity> {
    /**
     * Starts as an empty list, so the two-argument constructor yields a non-null list; the setter
     * and the three-argument constructor store whatever list is passed.
     */
    @SerializedName("responseList")
    private List<EntityResponse<T>> responseList = new ArrayList<>(0);

    @SerializedName("retCode")
    private int retCode;

    @SerializedName("description")
    private String description;

    public IdsResponse(int retCode, String description) {
        this.retCode = retCode;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public List<EntityResponse<T>> getResponseList() {
        return responseList;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResponseList(List<EntityResponse<T>> responseList) {
        this.responseList = responseList;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    /**
     * Results of the EntityResponse work item execution
     *
     * contains query result list
     */
    public static class EntityResponse<T extends Entity> {
        /**
         * Empty by default for the same reason; only setDataList or the three-argument constructor
         * replaces it.
         */
        @SerializedName("dataList")
        private List<T> dataList = new ArrayList<>(0);

        @SerializedName("retCode")
        private int retCode;

        @SerializedName("description")
        private String description;

        public List<T> getDataList() {
            return dataList;
        }

        public String getDescription() {
            return description;
        }

        public int getRetCode() {
            return retCode;
        }

        public void setDataList(List<T> dataList) {
            this.dataList = dataList;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setRetCode(int retCode) {
            this.retCode = retCode;
        }

        public EntityResponse(int retCode, String description) {
            this.retCode = retCode;
            this.description = description;
        }

        public EntityResponse(int retCode, String description, List<T> dataList) {
            this(retCode, description);
            this.dataList = dataList;
        }
    }

    /**
     * Delegates to the two-argument constructor, then replaces the default empty list with the one
     * passed.
     */
    public IdsResponse(int retCode, String description, List<EntityResponse<T>> responseList) {
        this(retCode, description);
        this.responseList = responseList;
    }
}
