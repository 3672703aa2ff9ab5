package com.huawei.hiai.awareness.dataaccess;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DataBean contains content and extra info.
 */
public class DataBean {
    private static final String TAG = "DataBean";
    private Bundle bundle;
    private JSONObject jsonObject;

    public DataBean() {
        bundle = new Bundle();
        jsonObject = new JSONObject();
    }

    /**
     * set String content
     *
     * @param key   key
     * @param value value
     * @return DataBean
     */
    public DataBean setContent(String key, String value) {
        // JSONObject.put throws for a null key. A null value removes the key rather than storing
        // it. The exception is only logged, so the setter still returns this.
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            LogUtil.error(TAG, "set String content exception");
        }
        return this;
    }

    /**
     * set header integer
     *
     * @param key   key
     * @param value value
     * @return DataBean
     */
    public DataBean setHeader(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    /**
     * set header long value
     *
     * @param key   key
     * @param value value
     * @return DataBean
     */

    public DataBean setHeader(String key, long value) {
        bundle.putLong(key, value);
        return this;
    }

    /**
     * set content long value
     *
     * @param key   key
     * @param value value
     * @return DataBean
     */
    public DataBean setContent(String key, long value) {
        // Failures are logged and swallowed as in the String overload, so the chain goes on
        // without the value.
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            LogUtil.error(TAG, "set long content exception");
        }
        return this;
    }

    /**
     * set header double value
     *
     * @param key   key
     * @param value value
     * @return DataBean
     */
    public DataBean setHeader(String key, double value) {
        bundle.putDouble(key, value);
        return this;
    }

    /**
     * set header string
     *
     * @param key   key
     * @param value value
     * @return DataBean
     */

    public DataBean setHeader(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    /**
     * set content double value
     *
     * @param key   key
     * @param value value
     * @return DataBean
     */
    public DataBean setContent(String key, double value) {
        // JSONObject rejects NaN and infinite doubles with JSONException, so such a value is
        // logged and dropped, and any older value under that key stays.
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            LogUtil.error(TAG, "set double content exception");
        }
        return this;
    }

    /**
     * set content Integer value
     *
     * @param key   key
     * @param value value
     * @return DataBean
     */
    public DataBean setContent(String key, int value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            LogUtil.error(TAG, "set int content exception");
        }
        return this;
    }

    /**
     * get header bundle.
     *
     * @return bundle, header info.
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * Get content in json format
     *
     * @return json string format
     */
    public String getContent() {
        return jsonObject.toString();
    }

    /**
     * get string content value
     *
     * @param key key
     * @return string
     */
    public String getStringContent(String key) {
        // A missing key throws JSONException, which is logged. Both that case and a non-string
        // value then return "".
        Object value = null;
        try {
            value = jsonObject.get(key);
        } catch (JSONException e) {
            LogUtil.error(TAG, "setContent exception");
        }
        if (value instanceof String) {
            return (String) value;
        } else {
            return "";
        }
    }

    /**
     * get content size
     *
     * @return content size
     */
    public int getContentSize() {
        return jsonObject.length();
    }

    /**
     * get header size
     *
     * @return header size
     */
    public int getHeaderSize() {
        return bundle.size();
    }
}
