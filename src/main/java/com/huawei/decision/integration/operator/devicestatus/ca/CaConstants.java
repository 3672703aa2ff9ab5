package com.huawei.decision.integration.operator.devicestatus.ca;

import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

/**
 * CA service constants, define all const varaiables for CA service,
 * Such as key include:<br>
 * <br>
 * 1: bluetooth connect fence <br>
 *
 * @see CaService
 */
@DecisionflowImportable
public class CaConstants {
    /**
     * Register method name: registerAppLifeChangeFence .
     */
    public static final String REGISTER_APP_STATUS_METHOD_NAME = "registerAppLifeChangeFence";

    /**
     * Register method name: registerBroadcastEventFence .
     */
    public static final String REGISTER_BROADCAST_METHOD_NAME = "registerBroadcastEventFence";

    /**
     * Register method name: registerMapInfoReportFence .
     */
    public static final String REGISTER_MAP_INFO_FANCE = "registerMapInfoReportFence";

    /**
     * Register method name: registerAwarenessFence .
     */
    public static final String REGISTER_AWARENESS_FENCE = "registerAwarenessFence";

    /**
     * Register method name: registerDatabaseMonitorFence .
     */
    public static final String REGISTER_DATABASE_MONITOR_FENCE = "registerDatabaseMonitorFence";

    /**
     * Register method name: registerDeviceUseTotalTimeFence .
     */
    public static final String REGISTER_DEVICE_USE_TOTAL_TIME_FENCE = "registerDeviceUseTotalTimeFence";

    /**
     * Bluetooth connect fence.
     */
    @DecisionflowImportable
    public static final int CAR_BLUETOOTH_CONN_FENCE_KEY = 1;

    /**
     * Bluetooth disconnect fence.
     */
    @DecisionflowImportable
    public static final int CAR_BLUETOOTH_DISCONN_FENCE_KEY = 2;

    /**
     * businessCategory.
     */
    public static final String EVENT_BUSINESS_CATEGORY_KEY = "businessCategory";

    /**
     * private constructor,CaConstants should not been created.
     */
    private CaConstants() {
    }
}
