/*
 * Result codes passed to IDataUploadCallback, each with a numeric code and an English message.
 * Positive values are successes or notices grouped by hundreds: 1xx upload, 2xx delete, 3xx
 * destroy. Negative values are errors whose thousands digit follows the same grouping, with -4xxx
 * for input and size checks.
 */
package com.huawei.hiai.pdk.dataupload;

/**
 * Upload domain internal error code enumeration class.
 */
public enum DataUploadResultCode {
    SUCCESS_UPLOAD_DATA(100, "Upload data successfully."),
    ERROR_NO_DATA_UPLOAD(101, "There is no data to upload."),
    ERROR_INVALID_UPLOAD_PARAMETER(-1001, "Invalid upload parameter."),
    ERROR_UPLOAD_NETWORK_EXCEPTION(-1002, "Upload network exception."),
    ERROR_UPLOAD_DATA(-1003, "Failed to upload data."),
    ERROR_TOKEN_EXCEPTION(-1004, "Obtain token occurs exception."),

    SUCCESS_DELETE_DATA(200, "Delete data successfully."),
    ERROR_INVALID_DELETE_PARAMETER(-2001, "Invalid delete parameter."),
    ERROR_DELETE_NETWORK_EXCEPTION(-2002, "Delete network exception."),
    ERROR_DELETE_DATA(-2003, "Failed to delete data."),

    SUCCESS_DESTROY_SERVICE(300, "Destroy service successfully."),
    ERROR_INVALID_DESTROY_PARAMETER(-3001, "Invalid destroy parameter."),

    ERROR_INVALID_PARAMETER(-4001, "Invalid parameter."),
    ERROR_UPLOAD_IMAGE_INVALID(-4002, "Invalid upload image."),
    ERROR_SINGLE_IMAGE_TOO_LARGE(-4003, "Single image is too large."),
    ERROR_TOTAL_IMAGE_TOO_LARGE(-4004, "Total image is too large."),
    ERROR_CACHE_DATA_TOO_LARGE(-4005, "Cache data is too large.");

    /**
     * Code and message are set once in the constructor and read only through the getters.
     */
    private int mCode;

    private String mMessage;

    DataUploadResultCode(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
