/*
 * Gson bean for one app entry, mapping the snake_case JSON keys to camelCase fields; both fields
 * stay null when their keys are absent.
 */
package com.huawei.hiai.pdk.dataservice.kv.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Value of one supported app of a device type, as the supported apps data stores it in JSON.
 */
public class DevSupportedAppOperateValue {
    /**
     * Gson reads and writes the name in the annotation, so renaming the field keeps the JSON
     * format while changing the annotation breaks it.
     */
    @SerializedName("app_name")
    private String appName;

    @SerializedName("device_type")
    private String deviceType;

    public String getAppName() {
        return appName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
