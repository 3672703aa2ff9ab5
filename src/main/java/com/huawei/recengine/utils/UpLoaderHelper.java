/*
 * Queries the context awareness service for the upper-level labels of a ProfileLabel. getUpLabels
 * delegates to queryUpLabels, which waits up to three seconds for the asynchronous Bundle. It
 * checks the Code entry against 10000 and decodes the Content bytes as UTF-8. Failures come back
 * as the text ERROR rather than as exceptions.
 */
package com.huawei.recengine.utils;

import android.os.Bundle;

import com.huawei.atom.awareness.ca.ContextAwarenessImpl;
import com.huawei.common.util.Logger;
import com.huawei.hiai.awareness.client.ProfileLabel;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * 根据Atom平台返回的标签名，并查询出上报的标签
 *
 */
public class UpLoaderHelper {
    /**
     * 标签key
     */
    public static final String LABEL_KEY = "label";

    /**
     * UP标签请求id
     */
    public static final int UP_LABEL_REQUEST_ID = 300000001;

    private static final String TAG = "UpLoaderHelper";

    private static final String CODE_KEY = "Code";

    private static final String CONTENT_KEY = "Content";

    private static final int SUCCESS_CODE = 10000;

    private UpLoaderHelper() {
    }

    /**
     * 向Atom平台发起查询
     *
     * @param label 上位标签
     * @return 查询结果
     */
    private static String queryUpLabels(ProfileLabel label) {
        CompletableFuture<Bundle> future = ContextAwarenessImpl.getInstance().queryUpByCa(label);
        try {
            // The blocking wait is capped at 3000 ms. A timeout lands in the catch below and
            // yields ERROR.
            Bundle result = future.get(3000, TimeUnit.MILLISECONDS);
            if (result == null) {
                Logger.warn(TAG, "query upLabels failed: result is null");
                return "ERROR";
            }
            int code = result.getInt(CODE_KEY);
            if (code != SUCCESS_CODE) {
                Logger.warn(TAG, "query upLabels failed: error code is " + code);
                return "ERROR";
            }
            byte[] responseBytes = result.getByteArray(CONTENT_KEY);
            // A successful response with no content bytes returns an empty string, which callers
            // can tell apart from ERROR.
            return responseBytes != null ? new String(responseBytes, StandardCharsets.UTF_8) : "";
        } catch (ExecutionException | InterruptedException | ArrayIndexOutOfBoundsException | TimeoutException e) {
            Logger.error(TAG, "query upLabels failed to get result");
            return "ERROR";
        }
    }

    /**
     * 获取上报的标签
     *
     * @param label 上位标签
     * @return 查询结果
     */
    public static String getUpLabels(ProfileLabel label) {
        return queryUpLabels(label);
    }
}
