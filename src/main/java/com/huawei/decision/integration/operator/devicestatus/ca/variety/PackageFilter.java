package com.huawei.decision.integration.operator.devicestatus.ca.variety;

import java.util.Set;

/**
 * Turns a set of packages into a query filter string.
 */
public interface PackageFilter {

    /**
     * get query filter
     *
     * @param packages packages to be filtered
     * @return filter string, or null if none
     */
    String packageFilter(Set<String> packages);
}
