/*
 * Shared string constants for logging. Most are lower-case module tags that callers pass as the
 * module or service field of a log line. Three are String.format templates that yield a fixed
 * upper-case event tag followed by a small JSON object with %s values. The class holds no state
 * and cannot be instantiated. Several tags are also reused as names of scheduled tasks or
 * subsystems in log text.
 */
package com.huawei.intelligence.utils.log;

public class HwLogFormat {

    public static final String DCONF = "dconf";

    public static final String MONITOR = "monitor";

    public static final String THREAD = "thread";

    public static final String THREAD_REJECT = "thread_reject";

    public static final String QUEUE_FULL = "queue_full";

    public static final String FLY_DECIPHE = "fly_deciphe";

    public static final String SMART_NETTY_SERVER = "smart_netty_server";

    public static final String HTTP_CONNECTION_PREBURNING_CHECK = "http_connection_preburning_check";

    public static final String DISTRIBUTE_CACH_STORAGE = "distribute_cach_storage";

    public static final String DATA_TRANSFER = "data_transfer";

    public static final String DIALOGUE_STATE = "dialogue_state";

    public static final String DIALOGUE_SERVICE = "dialogue_service";

    public static final String TEXT_CLASSIFIER = "text_classifier";

    public static final String REMOTE_DUER_NLP = "remote_duer_nlp";

    public static final String HW_IOT_OAUTH2 = "hw_iot_oauth2";

    public static final String THIRD_PARTY_SECURITY = "third_party_security";

    public static final String REMOTE_DUER_NLP_REPORT = "remote_duer_nlp_report";

    public static final String FLOW_CONTROL = "flow_control";

    public static final String PARTNER_FULFILLMENT = "partner_fulfillment";

    public static final String MEMORY_EVENTS = "memory_events";

    public static final String SMARTHOME_CONTROL = "smarthome_control";

    public static final String SMARTHOME_QUERY = "smarthome_query";

    public static final String HAG_SERVICE = "hag_service";

    public static final String DATABASE_OPERATION = "database_operation";

    /**
     * String.format fills the three %s in order: maximum, minimum, then actual HTTP message
     * length. Each value ends up quoted as a JSON string, e.g. 1024, 1, 4096 give
     * {"httpMessageMaxLength":"1024","httpMessageMinLength":"1","httpMessageLength":"4096"}.
     */
    public static final String FORCE_CLOSE_HTTP_MESSAGE_LENGTH_FORMAT =
            "FORCE_CLOSE_CHANNEL_HTTPMESSAGE_LENGTH,{\"httpMessageMaxLength\":\"%s\",\"httpMessageMinLength\":\"%s\",\"httpMessageLength\":\"%s\"}";

    /**
     * The two %s take the per-second maximum first and the observed count second, e.g. 100 and 150
     * fill httpPerSecondMaxCount then httpPerSecondCount.
     */
    public static final String FORCE_CLOSE_PER_SECOND_HTTP_COUNT_FORMAT =
            "FORCE_CLOSE_CHANNEL_PERSECOND_HTTPCOUNT,{\"httpPerSecondMaxCount\":\"%s\",\"httpPerSecondCount\":\"%s\"}";

    /**
     * Arguments go in the order allowed channel limit, then current channel count. Both are
     * rendered as JSON strings after the comma.
     */
    public static final String FORCE_CLOSE_MAX_CHANNEL_SIZE_FORMAT =
            "FORCE_CLOSE_CHANNEL_MAX_ALLOWABLE_CHANNEL_SIZE,{\"maxAllowableChannelSize\":\"%s\",\"currentChannelSize\":\"%s\"}";

    public static final String PROXY = "proxy";

    public static final String SERVER = "server";

    /**
     * It has the same value as MONITOR, so the two constants compare equal and cannot be told
     * apart in a log line.
     */
    public static final String MONITOR_MODULE = "monitor";

    public static final String HTTP_SERVER = "httpserver";

    public static final String BIG_DATA_SCHEDULE = "big_data_schedule";

    public static final String BIG_DATA_TEMP_SCHEDULE = "big_data_temp_schedule";

    public static final String CHECK_SCHEDULE = "check_schedule";

    public static final String CHECK_HTTP_WRITE_SCHEDULE = "check_http_write_schedule";

    public static final String GC_SCHEDULE = "gc_schedule";

    public static final String DEFAULT_SCHEDULE = "default_schedule";

    public static final String FLUID_CONTROL_SCHEDULE = "fluid_control_schedule";

    public static final String USER_PERSECOND_SCHEDULE = "user_persecond_schdule";

    public static final String SMART_CONFIGURATION = "smart_configuration";

    public static final String HTTP_TASK = "http_task";

    public static final String HTTP_HANDLE = "http_handle";

    public static final String HTTP_DECIPHE = "http_deciphe";

    public static final String HTTP_OBJECT_ENCODE = "http_object_encode";

    public static final String LOG_FILE = "log_file";

    public static final String JSON = "json";

    public static final String HW_LOG = "hw_log";

    public static final String SECURITY = "security";

    public static final String ASSISTANT_HTTP = "assistant_http";

    public static final String ASSISTANT = "assistant";

    /**
     * Private so that the class serves only as a holder of constants.
     */
    private HwLogFormat() {
    }
}
