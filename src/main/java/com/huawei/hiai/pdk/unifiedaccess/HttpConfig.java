/*
 * Collects the string and int constants this package uses for HTTP header names, content types and
 * multipart settings. AuthInfo and AccessInfo use the header-name constants as keys when filling a
 * request's header map, and HttpUtil combines the content-type, boundary and multipart constants
 * to build a form part. For example, MULTIPART_HEADER + JSON_NAME + MULTIPART_HEADER_MESSAGE
 * yields form-data; name="json" as that part's Content-Disposition value. APPLICATION_JSON adds an
 * explicit UTF-8 charset to the plain JSON type and is the media type HttpUtil parses for every
 * JSON part. ACCESS_CONTENT_TYPE and CONTENT_TYPE hold the same string, so either works as that
 * header's key.
 */
package com.huawei.hiai.pdk.unifiedaccess;

/**
 * HttpConfig Class
 *
 */
public class HttpConfig {
    /**
     * accessToken name
     */
    public static final String ACCESSTOKEN_NAME = "accessToken";

    /**
     * appName name
     */
    public static final String ACCESS_APP_NAME = "appName";

    /**
     * contentType
     */
    public static final String ACCESS_CONTENT_TYPE = "content-type";

    /**
     * description name
     */
    public static final String ACCESS_DESCRIPTION = "description";

    /**
     * deviceid name
     */
    public static final String ACCESS_DEVICEID = "deviceId";

    /**
     * deviceCategory name
     */
    public static final String ACCESS_DEVICE_CATEGORY = "deviceCategory";

    /**
     * InteractionId
     */
    public static final String ACCESS_INTERACTIONID = "interactionId";

    /**
     * language name
     */
    public static final String ACCESS_LANGUAGE = "language";

    /**
     * locate name
     */
    public static final String ACCESS_LOCATE = "locate";

    /**
     * messageName name
     */
    public static final String ACCESS_MESSAGENAME = "messageName";

    /**
     * person name
     */
    public static final String ACCESS_PERSON = "person";

    /**
     * Receiver name
     */
    public static final String ACCESS_RECEIVER = "receiver";

    /**
     * retCode name
     */
    public static final String ACCESS_RETCODE = "retCode";

    /**
     * sender name
     */
    public static final String ACCESS_SENDER = "sender";

    /**
     * sessionId
     */
    public static final String ACCESS_SESSIONID = "sessionId";

    /**
     * token name
     */
    public static final String ACCESS_TOKEN = "token";

    /**
     * ApplicationAudio
     */
    public static final String APPLICATION_AUDIO = "audio/mp3";

    /**
     * APPLICATION_JSON
     */
    public static final String APPLICATION_JSON = "application/json; charset=UTF-8";

    /**
     * appVersion name
     */
    public static final String AUTH_APP_VERSION = "appVersion";

    /**
     * Boundary
     */
    public static final String BOUNDARY = "hivoice-boundary";

    /**
     * Boundary name
     */
    public static final String BOUNDARY_NAME = "boundary";

    /**
     * CONTENT_DISPOSITION
     */
    public static final String CONTENT_DISPOSITION = "Content-Disposition";

    /**
     * CONTENT_TYPE
     */
    public static final String CONTENT_TYPE = "content-type";

    /**
     * errorCode name
     */
    public static final String ERROR_CODE_NAME = "errorCode";

    /**
     * errorMessage name
     */
    public static final String ERROR_MESSAGE_NAME = "errorMsg";

    /**
     * errorMessage = invalid
     */
    public static final String ERROR_MESSAGE_INVALID = "invalid";

    /**
     * expireTime name
     */
    public static final String EXPIRE_TIME = "expireTime";

    /**
     * JSON
     */
    public static final String JSON = "application/json";

    /**
     * json name
     */
    public static final String JSON_NAME = "json";

    /**
     * MultiPart header
     */
    public static final String MULTIPART_HEADER = "form-data; name=\"";

    /**
     * MultiPart header message
     */
    public static final String MULTIPART_HEADER_MESSAGE = "\"";

    /**
     * release all threads
     */
    public static final String RELEASE_ALL_THREAD = "release finish";

    /**
     * result code fail
     */
    public static final int RESULT_CODE_FAIL = -1;

    /**
     * ids
     */
    public static final String URL_COMPONENT_IDS = "ids";

    /**
     * ZIP_COMPRESSED
     */
    public static final String ZIP_COMPRESSED = "application/x-zip-compressed";

    /**
     * Private and empty, so the class only holds static constants and cannot be instantiated from
     * outside.
     */
    private HttpConfig() {}
}
