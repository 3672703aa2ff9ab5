/*
 * Value pair of package and ability name that serves as the key of RemoteServiceManager's
 * connection map, so equality and hashing cover both fields. Both fields are set only in the
 * constructor.
 */
package com.huawei.common.service;

import java.util.Objects;

/**
 * The service info
 */
public class ServiceInfo {
    private String packageName;

    private String abilityName;

    public ServiceInfo(String packageName, String abilityName) {
        this.packageName = packageName;
        this.abilityName = abilityName;
    }

    /**
     * Get ability name.
     *
     * @return ability name.
     */
    public String getAbilityName() {
        return abilityName;
    }

    /**
     * Get package name.
     *
     * @return package name.
     */
    public String getPackageName() {
        return packageName;
    }

    @Override public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ServiceInfo that = (ServiceInfo) o;
        // Objects.equals treats two null names as equal, so instances with null fields still
        // compare and hash consistently.
        return Objects.equals(packageName, that.packageName) && Objects.equals(abilityName, that.abilityName);
    }

    @Override public int hashCode() {
        return Objects.hash(packageName, abilityName);
    }

    @Override public String toString() {
        // Example: package a.b with ability Svc prints as "a.b-Svc".
        return packageName + "-" + abilityName;
    }
}
