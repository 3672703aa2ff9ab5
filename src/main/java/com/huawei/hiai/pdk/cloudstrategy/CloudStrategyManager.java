/*
 * Lazily created singleton that resolves one service address at a time through GrsUtil, using the
 * application instance as context and the device's country code. The call blocks the caller until
 * GrsUtil returns, and a missing address comes back as an empty string rather than null.
 */
package com.huawei.hiai.pdk.cloudstrategy;

import android.content.Context;

import com.huawei.hiai.pdk.utils.GrsUtil;
import com.huawei.hiai.pdk.utils.HiAILog;
import com.huawei.recsys.HwRecSysApp;

/**
 * Resolves cloud service addresses through GRS for the country of this device.
 */
public class CloudStrategyManager {
    private static final String TAG = "CloudStrategyManager";

    private CloudStrategyManager() {
    }

    /**
     * The holder class is loaded on the first call, and the JVM's class initialization makes the
     * one instance thread-safe without locking.
     */
    public static CloudStrategyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Looks up the address of a service key, synchronously.
     *
     * @param serviceName GRS service name
     * @param serviceKey key of the address
     * @return the address, or "" when GRS gives none
     */
    public String grsSyncProcess(String serviceName, String serviceKey) {
        Context context = HwRecSysApp.getInstance();
        String country = GrsUtil.getCountryCode(context, false);
        String url = GrsUtil.grsQueryBySerCountry(context, country, serviceName, serviceKey);
        // Only whether an address was found is logged, never the address itself.
        HiAILog.i(TAG, "grs url of " + serviceKey + " found: " + (url != null && !url.isEmpty()));
        // Null becomes "", so callers test for emptiness instead of null.
        return url == null ? "" : url;
    }

    private static final class InstanceHolder {
        private static final CloudStrategyManager INSTANCE = new CloudStrategyManager();
    }
}
