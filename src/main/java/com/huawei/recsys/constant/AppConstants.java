package com.huawei.recsys.constant;

/**
 * <p>
 * application Constants
 * </p>
 */
public interface AppConstants {

    /**
     *collection interval in milliseconds
     */
    long COLLECTTIME = 5 * 60 * 1000L;

    /**
     *have network state, wifi
     */
    int HAVE_NETWORK_WIFI = 0X0001;

    /**
     *have network state, mobile
     */
    int HAVE_NETWORK_MOBILE = 0X0002;

    /**
     *have no network state
     */
    int HAVE_NO_NETWORK = 0X0000;

    /**
     *invalid latitude and longitude value
     */
    int INVALID_LATI_LONGI = (int) 0X0000;

    /**
     * alarm, application and other set service num for type size
     */
    int APPANDSETTINGLIST_NUM = 5;

    /**
     *battery invalid value
     */
    float BATTERY_VALUE_INVALID = 0x0000;

    /**
     *battery value while charging
     */
    float BATTERY_VALUE_CHARGING = -1;

    /**
     *cloud candidate set
     */
    int CANDISET_CLOUD = 0x0001;

    /**
     *location invalid value
     */
    int LOCATION_INVALID = -2;

    /**
     * spliter by _
     */
    String SPLITER = "_";

    /**
     * element length
     */
    int PRESET_SERVICE_ELEMENT_LENGTH = 12;

    /**
     * unknown notification
     */
    String UNKNOW_NOTIFICATION = "-1";

    /**
     * the default weather temperature is -273.
     */
    int INVALID_WEATH_TEMP = -273;

    /**
     * the default weather icon is -1.
     */
    int INVALID_WEATH_ICON = -1;

    /**
     * Name of the element listing intent categories; the other INTENT_TAG_ names are the element
     * and attribute names read when building an intent.
     */
    String INTENT_TAG_TAG_CATEGORIES = "categories";

    String INTENT_TAG_TAG_EXTRA = "extra";

    String INTENT_TAG_ATTR_ACTION = "action";

    String INTENT_TAG_ATTR_DATA = "data";

    String INTENT_TAG_ATTR_CATEGORY = "category";

    String INTENT_TAG_ATTR_TYPE = "type";

    /**
     * Attribute holding the component name of the intent.
     */
    String INTENT_TAG_ATTR_COMPONENT = "component";

    /**
     * Path segment with a slash on both sides, so it can be placed between two path parts without
     * adding separators.
     */
    String RULES = "/rules/";

    /**
     * Matches zero or more digits, so an empty string also matches; check for emptiness separately
     * if a number is required.
     */
    String NUM_REGEX = "\\d*";
}
