/*
 * Holds the flight configuration that Gson maps from JSON: a list of airport code entries and a
 * version string. As an IResourceConfig it supplies an updater bound to itself and a validity
 * check based on the numeric version.
 */
package com.huawei.decision.resource.bean;

import com.google.gson.annotations.SerializedName;
import com.huawei.common.util.CommonUtil;
import com.huawei.decision.interfaces.IResourceConfig;
import com.huawei.decision.interfaces.IResourceUpdate;
import com.huawei.decision.resource.idschannel.FlightEasyCheckConfigUpdater;

import java.util.List;

/**
 * 极速值机配置文件
 */
public class FlightEasyCheckConfigBean implements IResourceConfig {
    private static final String TAG = "FlightEasyCheckConfigBean";

    @SerializedName("airportCodeList")
    private List<AirportCodeInfo> airportCodeList;

    @SerializedName("version")
    private String version;

    public List<AirportCodeInfo> getAirportCodeList() {
        return airportCodeList;
    }

    /**
     * Converts the version string with CommonUtil.getInteger, using -1 as the default.
     */
    public int getIntVersion() {
        return CommonUtil.getInteger(version, -1);
    }

    @Override
    public IResourceUpdate getResourceUpdater(String resourceId) {
        // Each call creates a new updater bound to this bean and the given resource id.
        return new FlightEasyCheckConfigUpdater(this, resourceId);
    }

    public String getVersion() {
        return version;
    }

    public void setAirportCodeList(List<AirportCodeInfo> airportCodeList) {
        this.airportCodeList = airportCodeList;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public boolean verifyConfig() {
        // Valid only for a positive numeric version. For example, "3" passes, while "0" fails, as
        // does any value that getIntVersion turns into -1.
        return getIntVersion() > 0;
    }

    /**
     * Without SerializedName annotations, Gson maps the keys "code" and "name" by field name.
     */
    public static class AirportCodeInfo {
        String code;

        String name;

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
