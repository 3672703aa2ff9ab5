/*
 * Looks up short-memory data through the context-awareness service. getShortMemoryDataBy builds a
 * QueryObject from the key and the optional argument map with buildQueryObject, submits it, and
 * waits for the Bundle reply. The reply counts only when its "Code" int equals 10000 and its
 * "Content" byte array is present, in which case the bytes are decoded as UTF-8. An empty key, a
 * null reply, another code, missing content and the caught exceptions all give an empty string, so
 * callers cannot tell a failure from empty data.
 */
package com.huawei.atom.loader.shortmemory;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.atom.awareness.ca.ContextAwarenessImpl;
import com.huawei.hiai.awareness.client.QueryObject;
import com.huawei.intelligence.utils.log.Logger;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Function;

/**
 * code flow for querying short memory data
 *
 */
public class ShortMemoryAbility implements ShortMemory {
    private static final String TAG = "ShortMemoryAbility";
    /**
     * Bundle keys read from the reply; a missing Code reads as 0 through getInt and so never
     * matches SUCCESS_CODE.
     */
    private static final String ERROR_CODE = "Code";
    private static final String CONTENT = "Content";
    private static final int SUCCESS_CODE = 10000;

    /**
     * build queryObject by query key and input args
     *
     * @param queryKey used when querying short memory data
     * @param args used to build short memory query object
     * @return query object used by short memory
     */
    private static QueryObject buildQueryObject(Map<String, Object> args, String queryKey) {
        final QueryObject awarenessQueryObject = QueryObject.create(queryKey);
        // Null args still yields a valid query carrying only the key.
        if (args == null) {
            Logger.debug(TAG, "buildQueryObject: input args is null");
            return awarenessQueryObject;
        }
        for (Map.Entry<String, Object> entry : args.entrySet()) {
            // Optional.map turns a null key into an empty string and a null value into a plain
            // Object, which no branch below matches.
            String key = Optional.of(entry).map((Function<Map.Entry<String, Object>, String>) Map.Entry::getKey).orElse("");
            Object val = Optional.of(entry).map((Function<Map.Entry<String, Object>, Object>) Map.Entry::getValue).orElse(new Object());
            if (val instanceof Integer) {
                awarenessQueryObject.putArg(key, (Integer) val);
            } else if (val instanceof Long) {
                awarenessQueryObject.putArg(key, (Long) val);
            } else if (val instanceof Boolean) {
                awarenessQueryObject.putArg(key, (Boolean) val);
            } else if (val instanceof String) {
                awarenessQueryObject.putArg(key, (String) val);
            } else if (val instanceof Float) {
                // Float is widened to double, so 1.5f is sent as 1.5.
                awarenessQueryObject.putArg(key, ((Float) val).doubleValue());
            } else if (val instanceof Double) {
                awarenessQueryObject.putArg(key, (Double) val);
            } else if (val instanceof String[]) {
                awarenessQueryObject.putArg(key, (String[]) val);
            } else if (val instanceof byte[]) {
                awarenessQueryObject.putArg(key, (byte[]) val);
            } else if (val instanceof Byte) {
                awarenessQueryObject.putArg(key, (Byte) val);
            } else {
                // Unsupported values, including a value that was null, are logged and dropped
                // while the loop goes on, so the query is sent without them.
                Logger.debug(TAG, "invalid type in buildAwarenessSnapshot");
            }
        }
        return awarenessQueryObject;
    }

    /**
     * query short memory data
     *
     * @param queryKey used when querying short memory data
     * @param args query arguments, may be null
     * @return data stored by short memory, or empty string on failure
     */
    @Override
    public String getShortMemoryDataBy(String queryKey, Map<String, Object> args) {
        // An empty or null key returns before any service call.
        if (TextUtils.isEmpty(queryKey)) {
            Logger.debug(TAG, "getShortMemoryDataBy: input type is empty");
            return "";
        }
        final QueryObject awarenessQueryObject = buildQueryObject(args, queryKey);
        CompletableFuture<Bundle> future =
            ContextAwarenessImpl.getInstance().queryShortMemory(awarenessQueryObject);
        try {
            // Waits at most 10 seconds; a TimeoutException leads to the empty result, and get with
            // a timeout does not cancel the pending future.
            final Bundle bundle = future.get(10, TimeUnit.SECONDS);
            if (bundle == null) {
                Logger.debug(TAG, "future result is null");
                return "";
            }
            int code = bundle.getInt(ERROR_CODE);
            if (code != SUCCESS_CODE) {
                Logger.debug(TAG, "getShortMemoryDataBy result code is not success");
                return "";
            }
            byte[] bytes = bundle.getByteArray(CONTENT);
            if (bytes == null) {
                Logger.debug(TAG, "getShortMemoryDataBy result content is null");
                return "";
            }
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (ExecutionException | InterruptedException | ArrayIndexOutOfBoundsException | TimeoutException ignore) {
            Logger.verbose(TAG, "failed to get result");
        }
        return "";
    }
}
