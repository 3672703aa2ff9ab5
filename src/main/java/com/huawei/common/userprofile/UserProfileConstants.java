/*
 * Holds the string keys used as JSON field names for user-profile items, grouped into age and
 * gender, family status, app behavior and interaction behavior. It also holds three movement
 * labels and the confidence and value keys shared by the item beans. Data classes use these
 * through the Gson @SerializedName annotation, so changing a value changes which JSON field is
 * read and written.
 */
package com.huawei.common.userprofile;

/**
 * Constants for user profile.
 *
 */
public final class UserProfileConstants {
    // Age gender
    public static final String BIRTH_YEAR = "BirthYear";

    public static final String GENDER = "Gender";

    // Family status
    public static final String COMMUTING_MODE = "CommutingMode";

    public static final String OWN_CAR = "OwnCar";

    public static final String FREQUENT_LOCATIONS = "FrequentLocations";

    public static final String HOME_ADDRESS = "HomeAddress";

    public static final String COMPANY_ADDRESS = "CompanyAddress";

    public static final String HOME_GPS = "HomeGPS";

    public static final String COMPANY_GPS = "CompanyGPS";

    public static final String HOME_BSSID = "HomeBSSID";

    public static final String COMPANY_BSSID = "CompanyBSSID";

    public static final String WORK_DAY = "WorkDay";

    public static final String WAKEUP_TIME = "WakeupTime";

    public static final String SLEEP_TIME = "SleepTime";

    public static final String ARRIVE_HOME_TIME = "ArriveHomeTime";

    public static final String LEAVE_HOME_TIME = "LeaveHomeTime";

    public static final String ARRIVE_COMPANY_TIME = "ArriveCompanyTime";

    public static final String LEAVE_COMPANY_TIME = "LeaveCompanyTime";

    // App behavior
    public static final String APP_ROUTINE = "AppRoutine";

    public static final String TRAVEL_MODE = "TravelMode";

    public static final String ACTIVATED_APPS = "ActivatedApps";

    public static final String APP_USAGE_FREQUENCY = "AppUsageFrequency";

    /**
     * This key is separate from APP_USAGE_FREQUENCY. Only the latter is used by the
     * AppUsageFrequency wrapper in the data package.
     */
    public static final String APP_FREQUENCY = "AppFrequency";

    public static final String ECOMMERCE_APP_USAGE = "EcommerceAppUsage";

    // Interaction behavior
    public static final String HIPLAY_FAVORITE_DEVICE = "HiPlayFavoriteDevice";

    public static final String HIPLAY_CONTEXTUAL_ROUTINE = "HiPlayContextualRoutine";

    public static final String LEAVE_RESIDENCE_FREQUENCY = "LeaveResidenceFrequency";

    /**
     * The constant name is shorter than its value. Code refers to DAILY_CELLPHONE_USING, but the
     * serialized key is the full average-hour string.
     */
    public static final String DAILY_CELLPHONE_USING = "DailyAverageCellphoneUsingHour";

    public static final String FREQUENT_CONTACT_NUMBER = "FrequentContactNumber";

    public static final String FREQUENT_CONTACT_NUMBER_WORK_TIME = "FrequentContactNumberWorkTime";

    public static final String FREQUENT_CONTACT_NUMBER_NONE_WORK_TIME = "FrequentContactNumberNoneWorkTime";

    public static final String LOCATION_HISTORY = "LocationHistory";

    /**
     * Unlike the capitalized profile keys above, these three are lowercase, underscore-style
     * labels for kinds of movement, not top-level item names.
     */
    public static final String SELF_DRIVE_TYPE = "in_vehicle";

    public static final String BICYCLE_TYPE = "on_bicycle";

    public static final String WALK_TYPE = "walking";

    public static final String WEEK_DAY = "WeekDay";

    /**
     * The wrapper beans in the data package pair these two keys as their confidence and value
     * fields, so each item appears in JSON as an object with those two entries.
     */
    public static final String CONFIDENCE_KEY = "confidence";

    public static final String VALUE_KEY = "value";

    /**
     * The private constructor stops instances, because the class only carries constants.
     */
    private UserProfileConstants() { }
}
