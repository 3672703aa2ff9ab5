/*
 * Stand-in for the routing service SDK's com.huawei.networkit.grs.GrsBaseInfo: the caller's
 * details that a route lookup is made for.
 */
package com.huawei.networkit.grs;

/**
 * The app and country a route lookup is made for.
 */
public class GrsBaseInfo {
    private String appName;
    private String regCountry;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getRegCountry() {
        return regCountry;
    }

    public void setRegCountry(String regCountry) {
        this.regCountry = regCountry;
    }
}
