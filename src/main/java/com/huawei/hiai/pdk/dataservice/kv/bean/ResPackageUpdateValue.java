/*
 * Groups the device and sub-resource attributes carried by a resource package update: seven
 * strings for device type, district, OS version, product name, ROM version, sub-resource name and
 * sub-resource version, plus a flag for sub-resource support. Gson's SerializedName annotations
 * bind each field to a JSON key of the same spelling. No constructor is declared, so every string
 * starts as null and the flag starts as false until its setter runs. The accessors are plain reads
 * and writes with no checks.
 */
package com.huawei.hiai.pdk.dataservice.kv.bean;

import com.google.gson.annotations.SerializedName;

/**
 * update key beans for resPackagePathCompatibility datatype
 */

public class ResPackageUpdateValue {
    /**
     * hard ware device type
     */
    @SerializedName("deviceType")
    private String deviceType;

    /**
     * district info
     */
    @SerializedName("district")
    private String district;

    /**
     * version of hardware system
     */
    @SerializedName("osVersion")
    private String osVersion;

    /**
     * product name
     */
    @SerializedName("productName")
    private String productName;

    /**
     * hardware rom version
     */
    @SerializedName("romVersion")
    private String romVersion;

    /**
     * the name of subResource
     */
    @SerializedName("subResName")
    private String subResName;

    /**
     * the version of subResource
     */
    @SerializedName("subResVersion")
    private String subResVersion;

    /**
     * current device whether support subResource
     */
    @SerializedName("supportSubRes")
    private boolean supportSubRes = false;

    public String getDeviceType() {
        return deviceType;
    }

    public String getDistrict() {
        return district;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getProductName() {
        return productName;
    }

    public String getRomVersion() {
        return romVersion;
    }

    public String getSubResName() {
        return subResName;
    }

    public String getSubResVersion() {
        return subResVersion;
    }

    /**
     * Returns false unless setSupportSubRes(true) was called or the parsed JSON held true under
     * supportSubRes.
     */
    public boolean getSupportSubRes() {
        return supportSubRes;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setRomVersion(String romVersion) {
        this.romVersion = romVersion;
    }

    public void setSubResName(String subResName) {
        this.subResName = subResName;
    }

    public void setSubResVersion(String subResVersion) {
        this.subResVersion = subResVersion;
    }

    /**
     * Replaces the false default that the field otherwise keeps.
     */
    public void setSupportSubRes(boolean supportSubRes) {
        this.supportSubRes = supportSubRes;
    }
}
