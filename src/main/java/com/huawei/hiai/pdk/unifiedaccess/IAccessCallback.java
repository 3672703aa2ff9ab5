package com.huawei.hiai.pdk.unifiedaccess;

import java.io.InputStream;

import okhttp3.Response;

/**
 * IAccessCallback
 *
 */
public interface IAccessCallback {
    /**
     * Called with the raw HTTP response
     *
     * @param response the response
     */
    void onResponse(Response response);

    /**
     * Called with the result as a stream
     *
     * @param inputStream the result stream
     */
    void onResult(InputStream inputStream);

    /**
     * Called with the result as a string
     *
     * @param result the result text
     */
    void onResult(String result);

    /**
     * Called with a result code and message
     *
     * @param resultCode the result code
     * @param msg the message
     */
    void onResultCode(int resultCode, String msg);
}
