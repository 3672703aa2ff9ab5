/*
 * Holds a ResMetaQueryValue together with an integer data version. The constructor sets both
 * fields, and the accessors read or replace them without validation.
 */
package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * keys beans for res_metadata datatype
 */
public class ResMetaDataValues {
    /**
     * info of res_metadata value
     */
    private ResMetaQueryValue resMetaQueryValue;

    /**
     * value version
     */
    private int dataVersion;

    /**
     * Both arguments are stored as passed, including a null query value.
     */
    public ResMetaDataValues(ResMetaQueryValue resMetaQueryValue, int dataVersion) {
        this.resMetaQueryValue = resMetaQueryValue;
        this.dataVersion = dataVersion;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    /**
     * info of res_metadata value
     */
    public ResMetaQueryValue getResMetaQueryValue() {
        return resMetaQueryValue;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setResMetaQueryValue(ResMetaQueryValue resMetaQueryValue) {
        this.resMetaQueryValue = resMetaQueryValue;
    }
}
