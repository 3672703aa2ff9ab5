/*
 * Builds and reads result Bundles that carry an int code under "result" and a text under "reason".
 * The factory methods produce success with code 0, or an error code with a fixed reason. isSuccess
 * also accepts an older format that has no "reason" key and stores a boolean "result".
 */
package com.huawei.hiai.awareness.dataaccess;

import android.os.Bundle;

class Result {
    private static final int DEFAULT_ERROR_CODE_OLD_VERSION = -1;

    private static final int ERROR_RESULT_CONNECT_SERVER = 1001;

    private static final int ERROR_RESULT_NOT_SUPPORT = 1002;

    private static final int ERROR_RESULT_PARAM_CHECK_FAIL = 1107;

    private static final int SUCCESS_CODE = 0;

    /**
     * Shares code 1107 with the parameter check failure, so the two can be told apart only by the
     * reason text "max count".
     */
    private static final int PARAM_SIZE_ERROR = 1107;

    private static final String RESULT = "result";

    private static final String REASON = "reason";

    private Result() {
    }

    private static Bundle build(int code, String reason) {
        Bundle bundle = new Bundle();
        bundle.putInt(RESULT, code);
        bundle.putString(REASON, reason);
        return bundle;
    }

    public static Bundle connectServerError() {
        return error(ERROR_RESULT_CONNECT_SERVER, "Service connection failed.");
    }

    private static Bundle error(int code, String reason) {
        return build(code, reason);
    }

    /**
     * Worked cases: null gives false, and a bundle without "reason" whose boolean result is true
     * gives true. A bundle from success() holds code 0 and gives true, while a bundle with a
     * reason but no result falls back to -1 and gives false.
     */
    public static boolean isSuccess(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        if (!bundle.containsKey(REASON)) {
            // Bundle.getBoolean returns the default false when "result" holds a non-boolean value.
            return bundle.getBoolean(RESULT, false);
        }
        return bundle.getInt(RESULT, DEFAULT_ERROR_CODE_OLD_VERSION) == SUCCESS_CODE;
    }

    public static Bundle notSupport() {
        return error(ERROR_RESULT_NOT_SUPPORT, "The server does not support this function.");
    }

    public static Bundle paramError() {
        return error(ERROR_RESULT_PARAM_CHECK_FAIL, "The parameter check failed.");
    }

    public static Bundle paramSizeError() {
        return error(PARAM_SIZE_ERROR, "max count");
    }

    /**
     * A null reply from the server is reported with the connection-failure code 1001.
     */
    public static Bundle serverReturnNull() {
        return connectServerError();
    }

    public static Bundle success() {
        return build(SUCCESS_CODE, "success");
    }
}
