/*
 * Stand-in for the routing service SDK's com.huawei.networkit.grs.GrsClient. The routing service is not
 * rebuilt and there is no network: a service address is read from the system property
 * "grs.<service name>.<key>", and is a port of this machine that nothing listens on when that is not set,
 * so that a request to it fails as one to an unreachable server does.
 */
package com.huawei.networkit.grs;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Looks up the address of a service.
 */
public class GrsClient {
    private static final String PROPERTY_PREFIX = "grs.";

    private static final String UNREACHABLE_ADDRESS = "http://127.0.0.1:1";

    public GrsClient(Context context, GrsBaseInfo baseInfo) {
    }

    /**
     * The address of the service's key, or an unreachable one of this machine when none is configured.
     */
    public String synGetGrsUrl(String serviceName, String key) {
        return SystemProperties.get(PROPERTY_PREFIX + serviceName + "." + key, UNREACHABLE_ADDRESS);
    }
}
