/*
 * Holds shared keys, path strings, action names, result codes and a time span for the device
 * sift-and-sort component; the class cannot be instantiated.
 */
package com.huawei.hosp;

/**
 * Hos process constant class
 *
 */
public class HospConstant {
    /**
     * Each of these six reason strings spells out its condition in full, with one variant that
     * does not support free installation and one that does.
     */
    public static final String NOT_INSTALLED_HARMONY_NO_FREE_INSTALL =
            "NOT_INSTALLED_HARMONY_AND_NOT_SUPPORT_FREE_INSTALLATION";

    public static final String NOT_INSTALLED_HARMONY_FREE_INSTALL =
            "NOT_INSTALLED_HARMONY_AND_SUPPORT_FREE_INSTALLATION";

    /**
     * The sender strings include HARMONY in their values while the receiver strings do not, so
     * compare against these constants rather than building the text.
     */
    public static final String SENDER_VERSION_LOWER_NO_FREE_INSTALL =
            "SENDER_HARMONY_VERSION_LOWER_AND_NOT_SUPPORT_FREE_INSTALLATION";

    public static final String SENDER_VERSION_LOWER_FREE_INSTALL =
            "SENDER_HARMONY_VERSION_LOWER_AND_SUPPORT_FREE_INSTALLATION";

    public static final String RECEIVER_VERSION_LOWER_NO_FREE_INSTALL =
            "RECEIVER_VERSION_LOWER_AND_NOT_SUPPORT_FREE_INSTALLATION";

    public static final String RECEIVER_VERSION_LOWER_FREE_INSTALL =
            "RECEIVER_VERSION_LOWER_AND_SUPPORT_FREE_INSTALLATION";

    /**
     * Short keys for filter sections and the curComType entry.
     */
    public static final String SA_FILTER = "saFilter";
    public static final String FA_FILTER = "faFilter";
    public static final String CUR_COM_TYPE = "curComType";
    /**
     * Fallback text "UNKNOWN"; it is a separate string and is not linked to SortType.UNKNOWN.
     */
    public static final String UNKNOWN_VALUE = "UNKNOWN";


    /**
     * TRUST_GROUP_INFO_KEY and TRUST_GROUP_INFO_LABEL hold the same text, so both match the same
     * entry.
     */
    public static final String TRUST_GROUP_INFO_KEY = "trustGroupInfo";
    public static final String SERVICE_FILTER = "serviceFilter";
    public static final String PRIVACY_CONTROL = "privacyControl";
    /**
     * Each privacy path is the privacyControl prefix, a slash and a switch name; for example,
     * PRIVACY_CAMERA_SWITCH is "privacyControl/cameraSwitch". Changing PRIVACY_CONTROL changes all
     * four paths.
     */
    public static final String PRIVACY_MICROPHONE_SWITCH = PRIVACY_CONTROL + "/microphoneSwitch";
    public static final String PRIVACY_CAMERA_SWITCH = PRIVACY_CONTROL + "/cameraSwitch";
    public static final String PRIVACY_LOCATION_SWITCH = PRIVACY_CONTROL + "/locationSwitch";
    public static final String PRIVACY_HEALTH_SENSOR_SWITCH = PRIVACY_CONTROL + "/healthSensorSwitch";
    public static final String DVDMSDP_SERVICE = "dvDmsdpService";
    /**
     * Built the same way from dvDmsdpService, giving "dvDmsdpService/supportSinkService" and
     * "dvDmsdpService/status".
     */
    public static final String DVDMSDP_SUPPORT_SINK_SERVICE = DVDMSDP_SERVICE + "/supportSinkService";
    public static final String DVDMSDP_SERVICE_STATUS = DVDMSDP_SERVICE + "/status";
    /**
     * Same slash that is written literally into the composed paths above; those paths do not use
     * this constant.
     */
    public static final String PATH_SEPARATOR = "/";
    public static final String TRUST_GROUP_INFO_LABEL = "trustGroupInfo";
    public static final String DEVICE_PROPERTY = "deviceProperty";

    /**
     * Action String for Sift and sort devices
     */
    public static final String ACTION_SIFT_AND_SORT = "huawei.intent.Device.SiftAndSort";

    /**
     * Action String for notify user choice
     */
    public static final String ACTION_NOTIFY_USER_ACTION = "huawei.intent.Device.notifyUserAction";

    /**
     * The key of action
     */
    public static final String KEY_ACTION = "action";

    /**
     * The key of device id
     */
    public static final String KEY_DEVICE_ID = "deviceId";

    /**
     * The key of select
     */
    public static final String KEY_SELECT = "select";
    /**
     * Effective time
     */
    public static final long EXPIRE_DURATION_MILLIS = 90L * 24L * 60L * 60L * 1000L;
    /**
     * The key of result code
     */
    public static final String KEY_RESULT_CODE = "resultCode";

    /**
     * Success response code
     */
    public static final int RESULT_SUCCESS = 0;

    /**
     * Error response code
     */
    public static final int RESULT_ERROR = -1;

    /**
     * param invalid error code
     */
    public static final int RESULT_INVALID_PARAMS = -2;

    /**
     * Success devices key
     */
    public static final String KEY_DEVICES = "devices";

    /**
     * filtered devices
     */
    public static final String KEY_FILTERED_DEVICES = "filteredDevices";

    /**
     * sort type
     */
    public static final String KEY_SORT_TYPE = "sortType";

    /**
     * sift filter
     */
    public static final String KEY_SIFT_FILTER = "siftFilter";

    /**
     * device id type
     */
    public static final String KEY_DEVICE_ID_TYPE = "deviceIdType";

    /**
     * network id type
     */
    public static final String NETWORK_ID_TYPE = "networkId";

    /**
     * user action name
     */
    public static final String KEY_ACTION_NAME = "action";

    /**
     * device id name
     */
    public static final String KEY_DEVICE_ID_NAME = "deviceId";

    /**
     * filters params
     */
    public static final String KEY_FILTERS = "filters";

    /**
     * common filter
     */
    public static final String KEY_COMMON_FILTER = "commonFilter";

    /**
     * device type
     */
    public static final String KEY_DEV_TYPE = "devType";

    /**
     * system params
     */
    public static final String KEY_SYSTEM = "system";

    /**
     * harmony os version
     */
    public static final String KEY_HARMONY_VERSION = "system/harmonyVersion";

    /**
     * os api level
     */
    public static final String KEY_HARMONY_API_LEVEL = "system/harmonyApiLevel";

    /**
     * group type
     */
    public static final String KEY_GROUP_TYPE = "groupType";

    /**
     * hardware
     */
    public static final String KEY_HARDWARE = "hardware";

    private HospConstant() {
    }
}
