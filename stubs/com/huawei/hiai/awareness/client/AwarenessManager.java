/*
 * Stand-in for the awareness service client library (com.huawei.hiai.awareness.client). The
 * device's awareness service is not rebuilt: this manager connects at once, keeps registered
 * fences in memory for the process, acknowledges each request with result code 0, answers a fence
 * check with success only for a fence that is registered, and answers snapshot, label and
 * short-memory queries with no data (a null envelope), since no sensing runs here. Fences
 * therefore never fire.
 */
package com.huawei.hiai.awareness.client;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connects to the awareness service and dispatches requests to it.
 */
public class AwarenessManager {
    /**
     * Per-fence code in a batch result that means the fence request succeeded.
     */
    public static final int FENCE_SUCCESS_CODE = 10000;
    private static final int FENCE_NOT_REGISTERED = -1;
    private static final String TAG = "AwarenessManager";
    private static final Map<String, AwarenessRequest> FENCES = new ConcurrentHashMap<>();

    private volatile AwarenessServiceConnection connection;
    private volatile boolean isConnected;

    /**
     * The context is not kept or used, because this stub binds to no service. The library uses it
     * to reach the awareness service on the device.
     */
    public AwarenessManager(Context context) {
    }

    public boolean connectService(AwarenessServiceConnection serviceConnection) {
        if (serviceConnection == null) {
            return false;
        }
        connection = serviceConnection;
        isConnected = true;
        serviceConnection.onConnected();
        return true;
    }

    public boolean disconnectService() {
        AwarenessServiceConnection current = connection;
        if (!isConnected || current == null) {
            throw new IllegalArgumentException("service is not connected");
        }
        isConnected = false;
        connection = null;
        current.onDisconnected();
        return true;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean dispatch(AwarenessRequest request) throws RemoteException {
        if (!isConnected || request == null) {
            return false;
        }
        if (!handle(request)) {
            return false;
        }
        if (request.resultListener != null) {
            boolean isUnknownFence = request.kind == AwarenessRequest.Kind.CHECK_FENCE
                && !FENCES.containsKey(key(request.fence.getType(), request.fenceId()));
            request.resultListener.onResult(
                new AwarenessResult(isUnknownFence ? FENCE_NOT_REGISTERED : AwarenessResult.SUCCESS, ""));
        }
        if (request.receiver != null) {
            request.receiver.onReceive(null);
        }
        return true;
    }

    /**
     * Dispatches each request and then tells the listener, in its extra, the code of each fence
     * request: {"count": n, "info": [{"identifier": ..., "code": ..., "description": ...}]}.
     */
    public boolean dispatchBatch(List<AwarenessRequest> requests, OnResultListener listener) throws RemoteException {
        if (!isConnected || requests == null) {
            return false;
        }
        JSONArray info = new JSONArray();
        try {
            for (AwarenessRequest request : requests) {
                boolean isHandled = dispatch(request);
                if (request != null && request.fenceId() != null) {
                    info.put(new JSONObject().put("identifier", request.fenceId())
                        .put("code", isHandled ? FENCE_SUCCESS_CODE : -1)
                        .put("description", isHandled ? "success" : "failed"));
                }
            }
            String extra = new JSONObject().put("count", info.length()).put("info", info).toString();
            if (listener != null) {
                listener.onResult(new AwarenessResult(AwarenessResult.SUCCESS, extra));
            }
        } catch (JSONException e) {
            Log.e(TAG, "cannot build batch result");
            return false;
        }
        return true;
    }

    private boolean handle(AwarenessRequest request) {
        switch (request.kind) {
            case REGISTER_FENCE:
                if (request.fence == null) {
                    return false;
                }
                FENCES.put(key(request.fence.getType(), request.fenceId()), request);
                return true;
            case UNREGISTER_FENCE:
                if (request.fence != null) {
                    FENCES.remove(key(request.fence.getType(), request.fenceId()));
                } else {
                    FENCES.values().removeIf(registered -> request.fenceIdentifier != null
                        && request.fenceIdentifier.equals(registered.fenceId()));
                }
                return true;
            case CHECK_FENCE:
                return request.fence != null;
            case EXECUTE_COMMAND:
                return request.envelope != null;
            default:
                return request.query != null;
        }
    }

    private static String key(String type, String identifier) {
        return type + "_" + identifier;
    }
}
