/*
 * Queries context-awareness snapshots and returns the result as a string or a Bundle. Every query
 * builds an AwarenessSnapshot in buildAwarenessSnapshot, carrying the numeric data id plus typed
 * arguments. It sends that through ContextAwareness.getInstance().querySnapshot and waits on the
 * result up to a timeout in milliseconds, 2000 by default. getSnapshotResult accepts only a bundle
 * whose Code is 10000 and decodes its Content bytes as UTF-8; getRawSnapshot returns the bundle
 * itself. DataLoader finds the LoaderAnnotation-tagged instance methods by reflection, while
 * query, queryWithArgs, update and delete do nothing.
 */
package com.huawei.atom.loader;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huawei.atom.awareness.ca.ContextAwareness;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.hiai.awareness.client.AwarenessSnapshot;
import com.huawei.intelligence.hibrain.decisionflow.kernel.annotation.DecisionflowImportable;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Loads context awareness snapshot data for the decision flow.
 */
@DecisionflowImportable
public class CaLoader implements LoaderOperator {
    private static final String TAG = "CaSnapshotLoader";

    /**
     * This argument name carries the numeric data id inside every snapshot request.
     */
    private static final String DATA_ID_KEY = "DATA-ID";

    /**
     * The timeout is in milliseconds, because every wait uses TimeUnit.MILLISECONDS.
     */
    private static final long DEFAULT_TIMEOUT = 2000;

    /**
     * The data id is put first, then each map entry is copied with the putArg overload for its
     * runtime type. A null key becomes "". A null value falls back to a plain Object, matches no
     * type, and is logged and dropped, as are lists or other unsupported types.
     */
    private static AwarenessSnapshot buildAwarenessSnapshot(int dataId, Map<String, Object> param) {
        // Get AwarenessSnapshot instance
        AwarenessSnapshot snapshot = AwarenessSnapshot.create(100000000)
                .putArg(DATA_ID_KEY, dataId);
        for (Map.Entry<String, Object> entry : param.entrySet()) {
            Optional<Map.Entry<String, Object>> opt = Optional.of(entry);
            String key = opt.map(Map.Entry::getKey).orElse("");
            Object value = opt.map(Map.Entry::getValue).orElse(new Object());
            Logger.debug(TAG, "key is %s, value is %s", key, value);
            // Each branch ends in continue, so each entry is written once and reaching the warning
            // means no type matched.
            if (value instanceof Integer) {
                snapshot.putArg(key, (Integer) value);
                continue;
            }
            if (value instanceof Long) {
                snapshot.putArg(key, (Long) value);
                continue;
            }
            if (value instanceof Boolean) {
                snapshot.putArg(key, (Boolean) value);
                continue;
            }
            if (value instanceof String) {
                snapshot.putArg(key, (String) value);
                continue;
            }
            if (value instanceof Float) {
                // Float is widened through doubleValue, so 1.5f is stored as the double 1.5.
                snapshot.putArg(key, ((Float) value).doubleValue());
                continue;
            }
            if (value instanceof Double) {
                snapshot.putArg(key, (Double) value);
                continue;
            }
            if (value instanceof String[]) {
                snapshot.putArg(key, (String[]) value);
                continue;
            }
            if (value instanceof byte[]) {
                snapshot.putArg(key, (byte[]) value);
                continue;
            }
            if (value instanceof Byte) {
                snapshot.putArg(key, (Byte) value);
                continue;
            }
            Logger.warn(TAG, "invalid type in buildAwarenessSnapshot");
        }
        return snapshot;
    }

    /**
     * Get raw snapshot
     *
     * @param dataId data ID
     * @param param param
     * @param timeout timeout
     * @return Bundle
     */
    @DecisionflowImportable
    public static Bundle getRawSnapshot(int dataId, Map<String, Object> param, long timeout) {
        Bundle result = null;
        try {
            // The wait blocks the calling thread for up to timeout milliseconds.
            result = (Bundle) ContextAwareness.getInstance()
                    .querySnapshot(buildAwarenessSnapshot(dataId, param))
                    .get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException exception) {
            Logger.error(TAG, "Exception in getRawSnapshot");
        }
        // On interruption, failure, timeout or a null result an empty Bundle is returned, so
        // callers never receive null.
        return result == null ? new Bundle() : result;
    }

    /**
     * An empty or non-JSON args string falls back to an empty JsonObject, so the snapshot then
     * carries only the data id.
     */
    private static String getSnapshotResult(int dataId, String args, long timeout) {
        Optional<JsonObject> jsonObject = JsonUtils.getJsonObject(args);
        Map<String, Object> convertMap = JsonUtils.jsonObjectToMap(jsonObject.orElse(new JsonObject()));
        return getSnapshotResult(dataId, convertMap, timeout);
    }


    @Override
    @LoaderAnnotation
    public String get(String dataId) {
        // Return value if there is no main key.
        if (TextUtils.isEmpty(dataId)) {
            Logger.warn(TAG, "dataId is empty");
            return "";
        }
        // Passing "" as args sends a request with no arguments beyond the data id, using the
        // default timeout.
        return getSnapshotResult(CommonUtil.getInteger(dataId, 0), "", DEFAULT_TIMEOUT);
    }

    @Override
    @LoaderAnnotation(isWithArgs = true, isWithTimeOut = false)
    public String getWithArgs(String dataId, String args) {
        // Delegates to the three-argument overload with DEFAULT_TIMEOUT.
        return getWithArgs(dataId, args, DEFAULT_TIMEOUT);
    }

    @Override
    @LoaderAnnotation(isWithMapArgs = true)
    public String getWithMapArgs(String dataId, Map<String, Object> mapArgs) {
        if (TextUtils.isEmpty(dataId)) {
            Logger.warn(TAG, "dataId is empty");
            return "";
        }
        return getSnapshotResult(CommonUtil.getInteger(dataId, 0), mapArgs, DEFAULT_TIMEOUT);
    }

    @Override
    @LoaderAnnotation(isWithArgs = true, isWithTimeOut = true)
    public String getWithArgs(String dataId, String args, long timeout) {
        // Return value if there is no main key.
        if (TextUtils.isEmpty(dataId)) {
            Logger.warn(TAG, "dataId is empty");
            return "";
        }
        // Unlike getWithMapArgs, this returns only the state field of the content JSON. If the
        // content is not JSON or has no state, the result is "", and the state is anonymized
        // before logging.
        String content = getSnapshotResult(CommonUtil.getInteger(dataId, 0), args, timeout);
        String state = JsonUtils.getJsonObject(content)
                .map(jsonObject -> jsonObject.get("state"))
                .map(JsonElement::getAsString)
                .orElse("");
        Logger.info(
                TAG,
                "the snapshot id is %s, state is %s",
                dataId,
                CommonUtil.anonymous(state));
        return state;
    }

    @Override
    public String query(String dataId) {
        // Always returns "".
        return "";
    }

    @Override
    public String queryWithArgs(String dataId, String args) {
        return "";
    }

    @Override
    public void update(String dataId) {
    }

    @Override
    public void delete(String dataId) {
    }

    /**
     * Returns "" when the wait fails, when no bundle comes back, or when the code is not 10000. A
     * bundle without a Code entry reads as 0 from Bundle.getInt and so counts as a failure.
     */
    public static String getSnapshotResult(int dataId, Map<String, Object> param, long timeout) {
        Bundle bundle = null;
        try {
            bundle = (Bundle) ContextAwareness.getInstance().querySnapshot(buildAwarenessSnapshot(dataId, param))
                    .get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException exception) {
            Logger.error(TAG, "Exception in getSnapshotResult");
        }
        if (bundle == null) {
            Logger.warn(TAG, "get Snapshot fail");
            return "";
        }
        Optional<Bundle> opt = Optional.of(bundle);
        int code = opt.map(data -> data.getInt("Code")).orElse(0);
        // 10000 is the success code of the snapshot query
        if (code != 10000) {
            Logger.warn(TAG, "get result fail");
            return "";
        }
        // A missing Content entry gives null from getByteArray, which becomes an empty Optional
        // and then an empty array. In that case the method returns "" even though the code was
        // 10000.
        byte[] contentByte = opt.map(data -> {
            try {
                return data.getByteArray("Content");
            } catch (ArrayIndexOutOfBoundsException e) {
                Logger.error(TAG, "Array index out of bound.");
                return new byte[0];
            }
        }).orElse(new byte[0]);
        String contentString = new String(contentByte, StandardCharsets.UTF_8);
        Logger.debug(
                TAG,
                "contentString is %s",
                CommonUtil.anonymous(contentString));
        return contentString;
    }

    /**
     * Get raw snapshot with the default timeout.
     *
     * @param dataId data ID
     * @param param param
     * @return Bundle
     */
    @DecisionflowImportable
    public static Bundle getRawSnapshot(int dataId, Map<String, Object> param) {
        // Same as the three-argument form with DEFAULT_TIMEOUT.
        return getRawSnapshot(dataId, param, DEFAULT_TIMEOUT);
    }
}
