package com.huawei.profile.data;

/**
 * Device Basic Constants
 *
 */
public class DevProfileConstant {
    /**
     * Private constructor so this holder of shared keys and values is never instantiated; every
     * member is a static constant read by name.
     */
    private DevProfileConstant() {
    }

    /**
     * SharedPreferences name of the subscription information
     */
    public static final String DP_SP_NAME = "DpSubscribeInfo";

    /**
     * DIS subscription information listeners are separated by semicolons (;)
     */
    public static final String LISTENERS_SEP = ";";

    /**
     * Self-check key of the basic DIS subscription information listener
     */
    public static final int LISTENERS_MIN_SIZE = 1;

    /**
     * list Self-check Keys
     */
    public static final int LIST_MIN_SIZE = 1;

    /**
     * Huawei 当前账号的hash值, key
     */
    public static final String ACCOUNT_HASH = "hwAccountHash";

    /**
     * This indicates the key of the trusted group information or whether the account is trusted.
     */
    public static final String TRUST_GROUP_INFO = "trustGroupInfo";

    /**
     * Mixed list type key
     */
    public static final String MIXED_LIST_TYPE = "mixedListType";

    /**
     * Device list type key
     */
    public static final String DEV_LIST_TYPE = "devListType";

    /**
     * key of the same account
     */
    public static final int SAME_ACCOUNT_TYPE = 1;

    /**
     * Special value that is visible to the public
     */
    public static final int PUBLIC_VISIBILITY = -1;

    /**
     * Device ID, key
     */
    public static final String DEV_ID = "devId";

    /**
     * DistributedCameraController, key, identifying whether the device supports camera management.
     */
    public static final String DISTRIBUTE_CAMERA_CONTROLLER_SERVICE = "distributeCameraControllerService";

    /**
     * MSDP service, key
     */
    public static final String DEV_MSDP_SERVICE = "dvDmsdpService";

    /**
     * Camera service of the front-facing key of the device. Only one camera is returned
     */
    public static final String CAMERA_FRONT_1 = "cameraFront1";

    /**
     * Camera service on the device. Only one camera is returned
     */
    public static final String CAMERA_REAR_1 = "cameraRear1";

    /**
     * Maximum display resolution,key
     */
    public static final String MAX_RESOLUTION = "maxResolution";

    /**
     * Supported source services, key
     */
    public static final String SUP_SOURCE_SERVICE = "supportSourceService";

    /**
     * Support sink device services, key, device support ability, consist of DeviceService
     */
    public static final String SUP_SINK_SERVICE = "supportSinkService";

    /**
     * sensor service class key; the device can be directly used as a distribution end
     */
    public static final String SUP_SINK_SENSOR = "supportSinkSensorService";

    /**
     * Support the distributed sensor service class key, and the device can be used as a distribution end.
     */
    public static final String SUP_SOURCE_SENSOR = "supportSourceSensorService";

    /**
     * Device capability information supports distribution end, key.
     */
    public static final String SUP_SINK_DEVICE = "supportSinkDevice";

    /**
     * The device capability information supports distribution by distributing a single device.
     */
    public static final String SUP_SOURCE_DEVICE = "supportSourceDevice";

    /**
     * Share status, key.
     */
    public static final String SHARE_STATUS = "shareStatus";

    /**
     * Is lite device, key.
     */
    public static final String IS_LITE_DEVICE = "isLiteDevice";

    /**
     * Harmony version key, The current system version of HarmonyOS
     */
    public static final String HARMONY_VERSION = "harmonyVersion";

    /**
     * Harmony apiLevel key, The current system app api level of HarmonyOS
     */
    public static final String HARMONY_API_LEVEL = "harmonyApiLevel";

    /**
     * Device reports information 时间
     */
    public static final String DEV_REPORT_TIME = "devReportTime";

    /**
     * Device name key
     */
    public static final String DEV_NAME = "devName";

    /**
     * Wireless projection service key.
     */
    public static final String WIRLESS_PROJECT_SERVICE = "wirelessProjectionService";

    /**
     * Distributed modem service key.
     */
    public static final String DISTRIBUTE_MODEM_SERVICE = "DistributeModemService";

    /**
     * Distributed launcher service key.
     */
    public static final String DISTRIBUTE_LAUNCHER_SERVICE = "DistributeLauncherService";

    /**
     * Wifi display service key.
     */
    public static final String WIFI_DISPLAY_SERVICE = "wifiDisplayService";

    /**
     * App info service key.
     */
    public static final String APP_INFO_SERVICE = "appInfo";

    /**
     * Multi-screen assistant service key.
     */
    public static final String MUL_SCREEN_SERVICE = "multiScreenAssistantService";

    /**
     * Reverse control.
     */
    public static final String REVERSE_CONTROL = "reverseControl";

    /**
     * Status of reverse control service of mobile phone
     */
    public static final String STATUS = "status";

    /**
     * Support projection source.
     */
    public static final String PROJECTION_SOURCE_MODE = "projectionSourceMode";

    /**
     * Support projection sink.
     */
    public static final String PROJECTION_SINK_MODE = "projectionSinkMode";

    /**
     * mac address of br.
     */
    public static final String BR_MAC = "brMac";

    /**
     * Separator of the service characteristics.
     */
    public static final String SERVICE_CHARATER_SEP = "#";

    /**
     * MultiScreenPadPcCollaboration服务value的key
     */
    public static final String MUL_SCREEN_PAD_PC_COLLABORATION_KEY = "hw_mc.multiscreen.padcollaboration.value";

    /**
     * pkg names.
     */
    public static final String PKG_NAMES = "packageNames";

    /**
     * system app number: it can be accessible for phone as source.
     */
    public static final int SYSTEM_APP_ACCESSIBLE = 4;

    /**
     * Support super launcher.
     */
    public static final String SOURCE_SUPPORT_SUPER_LAUNCHER = "hw_sc.source_support_super_launcher";

    /**
     * 多屏协同web接续key.
     */
    public static final String MUL_SCREEN_WEB_COLLABORATION_KEY = "hw_mc.multiscreen.continuity.web";
    /**
     * 多屏协同reader接续key.
     */
    public static final String MUL_SCREEN_READER_COLLABORATION_KEY = "hw_mc.multiscreen.continuity.reader";

    /**
     * 不支持runningProcess字段为0x001和0x002的服务
     */
    public static final int NOT_SUPPORT_READER_OR_WEB_CONTINUITY_VALUE = 0;

    /**
     * 支持runningProcess字段只为0x001的服务
     */
    public static final int SUPPORT_HOST_READER_OR_WEB_CONTINUITY_VALUE = 1;

    /**
     * 支持pad->PC runningProcess字段只为0x004的服务
     */
    public static final int SUPPORT_PAD_TO_PC_CONTINUITY_VALUE = 4;

    /**
     * 当前接入形态, key.
     */
    public static final String CUR_COM_TYPE = "curComType";

    /**
     * 可发现类型, key
     */
    public static final String CUR_CONN_CAP = "curConnCap";

    /**
     * Screen on service key.
     */
    public static final String SCREEN_SERVICE = "screen";

    /**
     * on channel .
     */
    public static final String ON_CHA = "on";

    /**
     * Screen on maintenance.
     */
    public static final String SCREEN_ON = "on";

    /**
     * system service key.
     */
    public static final String SYSTEM_SERVICE = "system";

    /**
     * 多屏协同mode key.
     */
    public static final String MUL_SCREEN_MODE = "mode";

}
