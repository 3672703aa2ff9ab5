/*
 * Stand-in for the routing service SDK's com.huawei.hms.framework.network.grs.GrsClient. The routing service is not
 * rebuilt and there is no network: a service address is read from the system property
 * "grs.<service name>.<key>", and is empty when that is not set.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Looks up the address of a service.
 */
public class GrsClient {
    private static final String PROPERTY_PREFIX = "grs.";

    public GrsClient(Context context, GrsBaseInfo baseInfo) {
    }

    /**
     * The address of the service's key, or "" when none is configured.
     */
    public String synGetGrsUrl(String serviceName, String key) {
        return SystemProperties.get(PROPERTY_PREFIX + serviceName + "." + key, "");
    }
}
