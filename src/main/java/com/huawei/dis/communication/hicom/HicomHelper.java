package com.huawei.dis.communication.hicom;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.dis.data.DisConstant;
import com.huawei.dis.data.TransferData;
import com.huawei.recsys.HwRecSysApp;
import com.huawei.softnet.HwConnection;
import com.huawei.softnet.connect.ConnectOption;
import com.huawei.softnet.connect.ConnectionCallback;
import com.huawei.softnet.connect.DataCallback;
import com.huawei.softnet.connect.DataPayload;
import com.huawei.softnet.connect.PublishOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * InterConnection helper
 */
public class HicomHelper {
    private static final String TAG = "HicomHelper";
    /**
     * Guards every access to pendingDataByUdid, because a plain HashMap is not thread-safe on its
     * own.
     */
    private static final Object LOCK = new Object();
    /**
     * Pending sends are keyed by the JSON form of the target udid returned by toUdidJson, not by
     * the raw udid; every reader and writer must use that same form or entries will never match.
     */
    private static Map<String, List<TransferData>> pendingDataByUdid = new HashMap<>();

    private HicomHelper() {
    }

    /**
     * Accept connection
     *
     * @param module current module
     * @param udid remote device udid
     * @param sessionID current session id
     * @param callBack connection callback
     * @return hicom interface return result
     */
    public static Result acceptConnection(String module, String udid, String sessionID,
        DataCallback callBack) {
        // The checks run before any HwConnection call, so invalid input returns FAIL_ERROR_PARAMS
        // and never reaches the connection layer.
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(udid) || TextUtils.isEmpty(sessionID)) {
            Logger.warn(TAG, "parameter is empty in acceptConnection");
            return Result.FAIL_ERROR_PARAMS;
        }

        if (callBack == null) {
            Logger.warn(TAG, "callback is null in acceptConnection");
            return Result.FAIL_ERROR_PARAMS;
        }

        // Any return code outside the known Result values maps to UNKNOWN rather than failing.
        Result result = Result.valueOf(
            HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                .acceptConnect(module, toUdidJson(udid), sessionID, callBack));
        Logger.info(TAG, "%s in acceptConnection", result.description);
        return result;
    }

    /**
     * Register the callback that receives the data of a remote module
     *
     * @param module current module
     * @param remoteDeviceId remote device id
     * @param remoteModule remote module
     * @param callBack data callback
     * @return hicom interface return result
     */
    public static Result registerDataCallback(String module, String remoteDeviceId, String remoteModule,
        DataCallback callBack) {
        if (TextUtils.isEmpty(module) || callBack == null) {
            Logger.warn(TAG, "module or callback is empty in registerDataCallback");
            return Result.FAIL_ERROR_PARAMS;
        }

        Result result = Result.valueOf(
            HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                .registerDataCallback(module, remoteDeviceId, remoteModule, callBack));
        Logger.info(TAG, "%s in registerDataCallback", result.description);
        return result;
    }

    /**
     * Connect to remote device and store data
     *
     * @param udid Current device udid
     * @param module Module name of the server node
     * @param connectionCallback callbackByBinder
     * @param connectOption connect option, include device type/connect type/publish service
     * record
     * @param data send data
     * @return hicom interface return result
     */
    public static Result connectDevice2(String udid, String module,
        ConnectionCallback connectionCallback, ConnectOption connectOption, TransferData data) {
        if (connectionCallback == null || connectOption == null || data == null) {
            Logger.warn(TAG, "callback or option is null in connectDevice");
            return Result.FAIL_ERROR_PARAMS;
        }

        if (TextUtils.isEmpty(udid) || TextUtils.isEmpty(module)) {
            Logger.warn(TAG, "Module is empty in connectDevice");
            return Result.FAIL_ERROR_PARAMS;
        }

        // The queue key comes from the target device in data, not from the udid parameter, which
        // is handed to connectDevice as a separate argument.
        String targetUdid = data.getTargetDevice();
        String udidJson = toUdidJson(targetUdid);
        // If data is already queued for this target, a connection is taken to be in progress, so
        // the data is only appended and SUCCESS is returned without calling connectDevice again.
        // The data is queued before connectDevice is called, so a connection callback that fires
        // early still finds it.
        boolean connecting;
        synchronized (LOCK) {
            connecting = hasPendingData(udidJson);
            addPendingData(udidJson, data);
        }
        if (connecting) {
            return Result.SUCCESS;
        }

        Result result = Result.valueOf(
            HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                .connectDevice(udid, udidJson, module, connectOption, connectionCallback));
        Logger.info(TAG, "%s in connectDevice", result.description);

        // Queued data is kept only when the connect call succeeds; on failure it is dropped and the
        // caller gets the error code.
        if (result != Result.SUCCESS) {
            takePendingData(udidJson);
        }

        return result;
    }

    /**
     * threadSafe take pending data
     *
     * @param udid udid
     * @return pending data
     */
    public static List<TransferData> takePendingData(String udid) {
        // Read and remove happen under one lock so that two callers can never both take the same
        // list.
        synchronized (LOCK) {
            if (pendingDataByUdid.containsKey(udid)) {
                List<TransferData> pendingData = pendingDataByUdid.get(udid);
                pendingDataByUdid.remove(udid);
                return pendingData;
            }
        }
        // An unknown udid yields a new empty list, never null, so callers can iterate without a
        // null check.
        return new ArrayList<>(0);
    }

    /**
     * Disconnect all connection
     *
     * @return hicom return result
     */
    public static Result disconnectAll2() {
        Result result = Result.valueOf(
            HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                .disconnectAll());
        Logger.info(TAG, "%s in disconnectAll", result.description);
        return result;
    }

    /**
     * Disconnect device and clear data waiting to be sent
     *
     * @param remoteUdid remote device udid
     * @param module module
     * @param sessionID session id
     * @return hicom return result
     */
    public static Result disConnectDevice(String remoteUdid, String module, String sessionID) {
        if (TextUtils.isEmpty(remoteUdid) || TextUtils.isEmpty(module) || TextUtils.isEmpty(
            sessionID)) {
            Logger.warn(TAG, "parameter is null in disConnectDevice");
            return Result.FAIL_ERROR_PARAMS;
        }

        String remoteUdidJson = toUdidJson(remoteUdid);
        Result result = Result.valueOf(
            HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                .disconnectDevice(module, remoteUdidJson, sessionID));
        // Pending data is discarded only when the disconnect succeeds; the returned list is
        // ignored on purpose so that queued sends are dropped.
        if (result == Result.SUCCESS) {
            Hicom.removeConnectState(remoteUdidJson);
            takePendingData(remoteUdidJson);
        }

        Logger.info(TAG, "%s in disConnectDevice", result.description);
        return result;
    }

    /**
     * Whether have the specified udid's data
     *
     * @param udid udid
     * @return true: have / false: no
     */
    public static boolean hasPendingData(String udid) {
        synchronized (LOCK) {
            return pendingDataByUdid.containsKey(udid);
        }
    }

    /**
     * Add pending data threadSafe
     *
     * @param udid udid
     * @param data data
     */
    public static void addPendingData(String udid, @NonNull TransferData data) {
        synchronized (LOCK) {
            // A key that maps to null is replaced by a new list instead of being appended to.
            if (pendingDataByUdid.containsKey(udid)) {
                List<TransferData> pendingData = pendingDataByUdid.get(udid);
                if (pendingData != null) {
                    pendingData.add(data);
                    return;
                }
            }

            // CopyOnWriteArrayList lets the list be iterated after takePendingData hands it out,
            // while a late add under LOCK still goes into that same list.
            List<TransferData> dataList = new CopyOnWriteArrayList<>();
            dataList.add(data);
            pendingDataByUdid.put(udid, dataList);
        }
    }

    /**
     * Publish hicom service
     *
     * @param module module name
     * @param option PublishOption
     * @param connectionCallback callback
     * @return hicom return value
     */
    public static Result publishService2(String module, PublishOption option,
        ConnectionCallback connectionCallback) {
        if (TextUtils.isEmpty(module) || option == null || connectionCallback == null) {
            Logger.warn(TAG, "parameter is null in publishService");
            return Result.FAIL_ERROR_PARAMS;
        }

        return Result.valueOf(
            HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                .publishService(module, option, connectionCallback));
    }

    /**
     * Reject connection request
     *
     * @param module current module
     * @param remoteUdid remote device udid
     * @param sessionID current session id
     * @return hicom return result
     */
    public static Result rejectConnection(String module, String remoteUdid, String sessionID) {
        if (TextUtils.isEmpty(remoteUdid) || TextUtils.isEmpty(module) || TextUtils.isEmpty(
            sessionID)) {
            Logger.warn(TAG, "parameter is empty in rejectConnection");
            return Result.FAIL_ERROR_PARAMS;
        }

        Result result = Result.valueOf(
            HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                .rejectConnect(module, toUdidJson(remoteUdid), sessionID));
        Logger.info(TAG, "%s in rejectConnection", result.description);
        return result;
    }

    /**
     * Send transformed data to remote device
     *
     * @param module current module
     * @param sessionID current session
     * @param sendData data to be sendData
     * @param type data type
     * @param remoteUdid remote udid
     * @return Hicom interface result
     */
    private static Result sendData(String module, String sessionID, byte[] sendData,
        @Nullable String type, String remoteUdid) {
        // A null sendData throws NullPointerException here; this private method is reached only
        // through sendDataToTarget, which passes data.get().
        int dataLength = sendData.length;
        if (dataLength <= 0) {
            return Result.FAIL_ERROR_PARAMS;
        }

        String udidJson = toUdidJson(remoteUdid);
        Result result;
        // Payloads under 2000 bytes go through sendByte and larger ones through sendBlock, so 1999
        // bytes uses sendByte and 2000 bytes uses sendBlock.
        if (dataLength < 2000) {
            result = Result.valueOf(
                HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                    .sendByte(module, udidJson, sessionID, sendData, dataLength, type));
        } else {
            result = Result.valueOf(
                HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                    .sendBlock(module, udidJson, sessionID, sendData, dataLength, type));
        }

        Logger.info(TAG, "%s in sendData", result.description);
        return result;
    }

    /**
     * Send transformed data to remote device
     *
     * @param module current module
     * @param sessionID current session
     * @param data data to be sendData
     * @param type data type
     * @return Hicom interface result
     */
    public static Result sendDataToTarget(String module, String sessionID, TransferData data,
        @Nullable String type) {
        if (data != null && !TextUtils.isEmpty(module) && !TextUtils.isEmpty(sessionID)) {
            String remoteUdid = data.getTargetDevice();
            if (TextUtils.isEmpty(remoteUdid)) {
                Logger.warn(TAG, "udid is empty in sendData");
                return Result.FAIL_ERROR_PARAMS;
            }

            return sendData(module, sessionID, data.get(), type, remoteUdid);
        }

        Logger.warn(TAG, "para is null in sendDataToTarget");
        return Result.FAIL_ERROR_PARAMS;
    }

    /**
     * Try to send file
     *
     * @param remoteUdid remote udid
     * @param module current module
     * @param sessionID session id
     * @param remoteModule remote module
     * @param filePath file absolute path
     * @return HiCom interface return result
     */
    public static Result trySendFile(String remoteUdid, String module, String sessionID,
        String remoteModule, String filePath) {
        if (TextUtils.isEmpty(remoteUdid)) {
            Logger.warn(TAG, "udid is empty in trySendFile");
            return Result.FAIL_ERROR_PARAMS;
        }

        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(sessionID)) {
            Logger.warn(TAG, "Module is empty in trySendFile");
            return Result.FAIL_ERROR_PARAMS;
        }

        if (TextUtils.isEmpty(remoteModule) || TextUtils.isEmpty(filePath)) {
            Logger.warn(TAG, "file is empty in trySendFile");
            return Result.FAIL_ERROR_PARAMS;
        }

        String remoteUdidJson = toUdidJson(remoteUdid);
        Result result = Result.valueOf(
            HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                .sendFile(module, remoteUdidJson, sessionID, remoteModule, filePath, ""));
        Logger.info(TAG, "%s in trySendFile", result.description);
        return result;
    }

    /**
     * Try to send Stream
     *
     * @param remoteUdid remote udid
     * @param module current module
     * @param sessionID session id
     * @param stream stream
     * @param extra extra info passed with the stream
     * @return HiCom interface return result
     */
    public static Result trySendStream(String remoteUdid, String module, String sessionID,
        DataPayload stream, @Nullable String extra) {
        if (TextUtils.isEmpty(remoteUdid)) {
            Logger.warn(TAG, "udid is empty in trySendStream");
            return Result.FAIL_ERROR_PARAMS;
        }

        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(sessionID)) {
            Logger.warn(TAG, "Module is empty in trySendStream");
            return Result.FAIL_ERROR_PARAMS;
        }

        if (stream == null) {
            Logger.warn(TAG, "stream is null in trySendStream");
            return Result.FAIL_ERROR_PARAMS;
        }

        Result result = Result.valueOf(
            HwConnection.getInstance(HwRecSysApp.getInstance(), DisConstant.MODULE_NAME)
                .sendStream(module, toUdidJson(remoteUdid), sessionID, stream, extra));
        Logger.info(TAG, "%s in trySendStream", result.description);
        return result;
    }

    /**
     * Transform udid into UDID json format
     *
     * @param udid udid
     * @return json
     */
    public static String toUdidJson(String udid) {
        // Null or empty input gives an empty string, which the connection calls then receive as
        // the remote id.
        if (TextUtils.isEmpty(udid)) {
            return "";
        }

        // Any string that already contains "UDID" is taken to be in JSON form and is returned
        // unchanged, so calling this twice gives the same result.
        if (udid.contains("UDID")) {
            return udid;
        }

        // Example: abc becomes {"UDID":"abc"}.
        JsonObject udidObject = new JsonObject();
        udidObject.addProperty("UDID", udid);
        return JsonUtils.getGson().toJson(udidObject);
    }

    /**
     * Interface return result
     */
    public enum Result {
        /**
         * 0 SUCCESS
         */
        SUCCESS(0, "calling interface Succeed"),
        /**
         * -1 Hicom internal exception
         */
        FAIL_INTERNAL(-1, "Failure caused by Hicom internal error"),
        /**
         * -2 Hicom not register
         */
        FAIL_NOT_REGISTER(-2, "Failure caused by not registered"),
        /**
         * -3 Hicom permission reject
         */
        FAIL_PERMISSION_REJECT(-3, "Failure caused by permission rejected"),
        /**
         * -4 Hicom bad interface parameter
         */
        FAIL_ERROR_PARAMS(-4, "Failure caused by invalid parameter"),
        /**
         * -5 Data length over
         */
        FAIL_ERROR_DATA_LENGTH(-5, "Failure caused by over length of data"),
        /**
         * -6 Not call search interface before connect interface
         */
        FAIL_NOT_CALL_SEARCH(-6, "Failure, StartDeviceFind not called before ConnectDevice"),
        /**
         * -7 Not connected device before send data or disconnect
         */
        FAIL_NOT_CALL_CONNECT(-7, "Failure, Connection not exist for send data or disconnect"),
        /**
         * Hicom return unknown exception
         */
        UNKNOWN(999, "unknown error");

        private int value;
        private String description;

        Result(int value, String description) {
            this.value = value;
            this.description = description;
        }

        /**
         * This is a linear scan over all values; a code with no match, including any positive code
         * other than 999, gives UNKNOWN.
         */
        static Result valueOf(int value) {
            for (Result result : values()) {
                if (result.value == value) {
                    return result;
                }
            }

            return Result.UNKNOWN;
        }
    }
}
