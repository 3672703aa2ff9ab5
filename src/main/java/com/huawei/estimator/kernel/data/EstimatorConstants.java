package com.huawei.estimator.kernel.data;

/**
 * 数据常量
 */
public class EstimatorConstants {
    // service usage info table name
    public static final String SERVICE_USAGE_INFO_TABLE = "service_usage_info";

    /**
     * minimum number of fields in a service usage record
     */
    public static final int SERVICE_USAGE_LENGTH = 12;

    /**
     * columns key
     */
    public static final String COLUMN_KEY = "columns";

    /**
     * data key
     */
    public static final String DATA_KEY = "data";

    /**
     * correlation name
     */
    public static final String CORRELATION_NAME = "correlation";

    /**
     * conjunction intent v2 label
     */
    public static final String SHORT_MEMORY_CONJUNCTION_LABEL_V2 = "v2/get_correlation";

    /**
     * startTime
     */
    public static final String START_TIME = "startTime";

    /**
     * endTime
     */
    public static final String END_TIME = "endTime";

    /**
     * comma flag
     */
    public static final String COMMA_FLAG = ",";

    /**
     * timestamp column name
     */
    public static final String TIMESTAMP = "timeStamp";

    /**
     * wifi enable state column name
     */
    public static final String WIFI_ENABLE_STATE = "wifiEnableState";

    /**
     * wifi connected state column name
     */
    public static final String WIFI_CONNECTED_STATE = "wifiConnectedState";

    /**
     * bluetooth enable state column name
     */
    public static final String BLUETOOTH_ENABLE_STATE = "bluetoothEnableState";

    /**
     * bluetooth connected state column name
     */
    public static final String BLUETOOTH_CONNECTED_STATE = "bluetoothConnectedState";

    /**
     * power connected state column name
     */
    public static final String POWER_CONNECTED_STATE = "powerConnectedState";

    /**
     * scene ids column name
     */
    public static final String SCENE_IDS = "sceneIds";

    /**
     * semantic place column name
     */
    public static final String SEMANTIC_PLACE = "semanticPlace";

    /**
     * current poi column name
     */
    public static final String CURRENT_POI = "current_poi";

    /**
     * service usage column name
     */
    public static final String SERVICE_USAGE = "serviceUsage";

    /**
     * power column prefix
     */
    public static final String POWER_PREFIX = "power";

    /**
     * bluetooth column prefix
     */
    public static final String BT_PREFIX = "bt";

    /**
     * wifi column prefix
     */
    public static final String WIFI_PREFIX = "wifi";

    /**
     * Private constructor so this class only holds constants and is never instantiated.
     */
    private EstimatorConstants() {
    }
}
