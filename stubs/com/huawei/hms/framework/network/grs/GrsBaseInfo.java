/*
 * Stand-in for the routing service SDK's com.huawei.hms.framework.network.grs.GrsBaseInfo: the
 * caller's details that a route lookup is made for. The routing stand-in answers the same address
 * for every country, so the country is not kept.
 */
package com.huawei.hms.framework.network.grs;

/**
 * The country a route lookup is made for.
 */
public class GrsBaseInfo {
    public void setSerCountry(String serCountry) {
    }
}
