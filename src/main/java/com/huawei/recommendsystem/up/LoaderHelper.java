/*
 * Turns the asynchronous profile label query into a blocking call that returns the label's content
 * as a UTF-8 string, or an empty string on failure. The loaders build a ProfileLabel with
 * profileLabelId and labelArgKey and treat an empty result as a failed label.
 */
package com.huawei.recommendsystem.up;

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
 * Loader 通用方法
 */
public class LoaderHelper {
    public static final int profileLabelId = 300000001;
    public static final String labelArgKey = "label";
    private static final String logTag = "LoaderHelper";
    private static final String codeKey = "Code";
    private static final int successCode = 10000;
    private static final String contentKey = "Content";

    private LoaderHelper() {
    }

    /**
     * Waits at most 3000 ms for the bundle. A null bundle, a code other than successCode, missing
     * content bytes, a timeout or any caught exception all give "", so callers cannot tell these
     * cases apart.
     */
    private static String queryLabelContent(ProfileLabel label) {
        CompletableFuture<Bundle> bundleCompletableFuture = ContextAwarenessImpl.getInstance().queryUpByCa(label);
        try {
            Bundle result = bundleCompletableFuture.get(3000, TimeUnit.MILLISECONDS);
            if (result == null) {
                Logger.warn(logTag, "queryUpByCa failed: result is null");
                return "";
            }
            int resultCode = result.getInt(codeKey);
            if (resultCode != successCode) {
                Logger.warn(logTag, "queryUpByCa failed: error code is " + resultCode);
                return "";
            }
            byte[] jsonData = result.getByteArray(contentKey);
            return jsonData != null ? new String(jsonData, StandardCharsets.UTF_8) : "";
        } catch (ExecutionException | InterruptedException | ArrayIndexOutOfBoundsException | TimeoutException e) {
            Logger.error(logTag, "queryUpLabelsData failed to get result");
        }
        return "";
    }

    public static String getLabelContent(ProfileLabel label) {
        return queryLabelContent(label);
    }
}
