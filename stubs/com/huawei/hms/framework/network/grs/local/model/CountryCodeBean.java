/*
 * Stand-in for the routing service SDK's
 * com.huawei.hms.framework.network.grs.local.model.CountryCodeBean: a country code and where it
 * came from.
 */
package com.huawei.hms.framework.network.grs.local.model;

/**
 * A country code and its source.
 */
public class CountryCodeBean {
    private final String countryCode;
    private final String countrySource;

    public CountryCodeBean(String countryCode, String countrySource) {
        this.countryCode = countryCode;
        this.countrySource = countrySource;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountrySource() {
        return countrySource;
    }
}
