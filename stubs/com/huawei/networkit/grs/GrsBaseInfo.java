/*
 * Stand-in for the routing service SDK's com.huawei.networkit.grs.GrsBaseInfo: the caller's
 * details that a route lookup is made for. The routing stand-in answers the same address for every
 * app and country, so the details are not kept.
 */
package com.huawei.networkit.grs;

/**
 * The app and country a route lookup is made for.
 */
public class GrsBaseInfo {
    public void setAppName(String appName) {
    }

    public void setRegCountry(String regCountry) {
    }
}
