/*
 * Pairs a DevSupportedAppOperateValue with an integer data version in a mutable holder. The
 * constructor fills both fields, and each getter and setter reads or replaces one of them with no
 * checks, so either field may hold null or any int value.
 */
package com.huawei.hiai.pdk.dataservice.kv.bean;

/**
 * keys beans for dev_supported_app_new datatype
 */
public class DevSupportedAppDataValues {
    /**
     * info of dev_supported_app value
     */
    private DevSupportedAppOperateValue devSupportedAppQueryValue;

    /**
     * value version
     */
    private int dataVersion;

    /**
     * Both arguments are stored exactly as passed, and a null operate value is kept as null.
     */
    public DevSupportedAppDataValues(DevSupportedAppOperateValue devSupportedAppQueryValue, int dataVersion) {
        this.devSupportedAppQueryValue = devSupportedAppQueryValue;
        this.dataVersion = dataVersion;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    /**
     * info of dev_supported_app value
     */
    public DevSupportedAppOperateValue getDevSupportedAppQueryValue() {
        return devSupportedAppQueryValue;
    }

    public void setDataVersion(int dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setDevSupportedAppQueryValue(DevSupportedAppOperateValue devSupportedAppQueryValue) {
        this.devSupportedAppQueryValue = devSupportedAppQueryValue;
    }
}
