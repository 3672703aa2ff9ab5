/*
 * Stand-in for the routing service SDK's com.huawei.hms.framework.network.grs.GrsBaseInfo: the
 * caller's details that a route lookup is made for.
 */
package com.huawei.hms.framework.network.grs;

/**
 * The country a route lookup is made for.
 */
public class GrsBaseInfo {
    private String serCountry;

    public String getSerCountry() {
        return serCountry;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }
}
