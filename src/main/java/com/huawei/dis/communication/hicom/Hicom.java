/*
 * Keeps a per-device cache of HiCom connection states and drives connecting, sending and service
 * publishing through HicomHelper. connectAndSend checks the cache: without a successful connection
 * it starts one with a HicomConnectCallback, and otherwise it sends at once. Two callbacks write
 * the cache: that HicomConnectCallback and the one built in publishService. Both act only when the
 * extInfo they receive passes isEncryptEnabled. A success state stores CONNECT_SUCCESS and any
 * other state removes the entry, so an absent entry reads as CONNECT_UNKNOWN.
 */
package com.huawei.dis.communication.hicom;

import android.text.TextUtils;

import com.huawei.common.util.Logger;
import com.huawei.dis.Dis;
import com.huawei.dis.data.DisConstant;
import com.huawei.dis.data.TransferData;
import com.huawei.softnet.connect.ConnectOption;
import com.huawei.softnet.connect.ConnectionCallback;
import com.huawei.softnet.connect.PublishOption;
import com.huawei.softnet.connect.ServiceFilter;
import com.huawei.softnet.connect.Strategy;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * hicom相关的连接参数, 操作缓存
 */
public class Hicom {
    private static final String TAG = "Hicom";

    /**
     * 数据传输加密标志开: 1
     */
    private static final int ENCRYPT_FLAG_ON = 1;

    /**
     * 数据传输加密标志关: 0
     */
    private static final int ENCRYPT_FLAG_OFF = 0;

    /**
     * HICOM连接状态缓存
     */
    private static final ConcurrentHashMap<String, ConnectState> connectStates = new ConcurrentHashMap<>();

    private Hicom() {
    }

    /**
     * authParams and extInfo are stored inside the outer object as serialized JSON strings, not as
     * nested objects, with authForm 1, encrypt 1 and type 1. A JSONException leaves extInfo empty,
     * but the option is still built.
     */
    private static ConnectOption buildConnectOption() {
        String extInfo;
        try {
            JSONObject extObj = new JSONObject();
            JSONObject extInfoObj = new JSONObject();
            JSONObject authParamsObj = new JSONObject();
            authParamsObj.put("authForm", 1);
            extObj.put("authParams", authParamsObj.toString());
            extInfoObj.put("encrypt", ENCRYPT_FLAG_ON);
            extObj.put("extInfo", extInfoObj.toString());
            extObj.put("type", 1);
            extInfo = extObj.toString();
        } catch (JSONException e) {
            extInfo = "";
            Logger.error(TAG, "JSONException in buildConnectOption");
        }

        return new ConnectOption.Builder()
                .strategy(Strategy.COAP)
                .extInfo(extInfo)
                .build();
    }

    /**
     * hicom连接并发送数据
     *
     * @param transferData 待传输数据
     */
    public static void connectAndSend(TransferData transferData) {
        if (transferData == null) {
            Logger.debug(TAG, "transferData is null");
            return;
        }

        ConnectOption option = buildConnectOption();
        // Any state other than CONNECT_SUCCESS, including a device never seen, starts a new
        // connection with the data attached. The connect callback later sends whatever
        // HicomHelper.takePendingData returns for that device.
        if (getConnectState(HicomHelper.toUdidJson(transferData.getTargetDevice()))
                != ConnectState.CONNECT_SUCCESS) {
            String module = DisConstant.MODULE_NAME;
            HicomHelper.connectDevice2(module, module,
                    new HicomConnectCallback(Dis.getInstance().getHicomFailCallbackCaches()), option, transferData);
        } else {
            String module = DisConstant.MODULE_NAME;
            // The send options ask for authForm 1 and encrypt 1, matching the flags set in
            // buildConnectOption.
            HicomHelper.sendDataToTarget(module, module, transferData, "{\"authForm\":1, \"encrypt\":1}");
        }
    }

    /**
     * 获取hicom连接状态缓存
     *
     * @param remoteDeviceId 远端设备id
     * @return hicom连接状态
     */
    public static ConnectState getConnectState(String remoteDeviceId) {
        // Empty ids and ids missing from the cache both read as CONNECT_UNKNOWN, which makes
        // connectAndSend connect.
        if (TextUtils.isEmpty(remoteDeviceId)) {
            Logger.warn(TAG, "getConnectCashes input is empty");
            return ConnectState.CONNECT_UNKNOWN;
        }

        Logger.debug(TAG, "add remoteDeviceId");
        if (!connectStates.containsKey(remoteDeviceId)) {
            return ConnectState.CONNECT_UNKNOWN;
        }

        return connectStates.get(remoteDeviceId);
    }

    /**
     * 查找数据传输是否需要加密
     *
     * @param extInfo 拓展数据
     * @return 是否需要加密
     */
    public static boolean isEncryptEnabled(String extInfo) {
        // Only an encrypt value of exactly 1 enables encryption. {"encrypt":1} gives true and
        // {"encrypt":0} gives false. "{}" or malformed text throws JSONException, which falls back
        // to off and gives false.
        if (TextUtils.isEmpty(extInfo)) {
            Logger.warn(TAG, "params is empty");
            return false;
        }

        Boolean encryptFlag;
        int encrypt;
        try {
            JSONObject extInfoObj = new JSONObject(extInfo);
            encrypt = extInfoObj.getInt("encrypt");
        } catch (JSONException e) {
            encrypt = ENCRYPT_FLAG_OFF;
            Logger.debug(TAG, "param format is error!");
        }
        Logger.debug(TAG, "encrypt %d", encrypt);

        encryptFlag = (encrypt == ENCRYPT_FLAG_ON);
        return encryptFlag;
    }

    /**
     * hicom服务广播
     */
    public static void publishService() {
        // Callback for connections that peers open to the published service. Unlike
        // HicomConnectCallback, it only updates the cache; it neither flushes pending data nor
        // notifies failure listeners.
        ConnectionCallback publishConnectionCallback = new ConnectionCallback() {
            private static final String TAG = "publishConnectionCallback";

            @Override
            public void onConnectionInit(String remoteDeviceId, String remoteModule, String extInfo) {
                if (TextUtils.isEmpty(remoteDeviceId) || TextUtils.isEmpty(remoteModule)) {
                    Logger.warn(TAG, "remoteDeviceId or remoteModule is empty in onConnectionInit");
                    return;
                }
                // Without the encrypt flag, no data callback is registered for the peer.
                if (!isEncryptEnabled(extInfo)) {
                    return;
                }

                HicomHelper.registerDataCallback(remoteModule, remoteDeviceId, remoteModule,
                        new HicomDataCallback());
            }

            @Override
            public void onConnectionStateUpdate(String remoteDeviceId, String remoteModule, int state, String extInfo) {
                if (TextUtils.isEmpty(remoteDeviceId)) {
                    Logger.debug(TAG, "remoteDeviceId is empty");
                    return;
                }
                if (!isEncryptEnabled(extInfo)) {
                    return;
                }

                Logger.debug(TAG, "onConnectionStateUpdate state %d", state);
                ConnectState connectState = ConnectState.valueOf(state);
                // Failed, broken and unknown states all drop the cache entry, so the next
                // connectAndSend to that device reconnects.
                if (connectState == ConnectState.CONNECT_SUCCESS) {
                    putConnectState(remoteDeviceId, ConnectState.CONNECT_SUCCESS);
                } else {
                    removeConnectState(remoteDeviceId);
                }
            }
        };

        List<String> infos = new ArrayList<>();
        List<ServiceFilter> serviceFilters = new ArrayList<>(1);
        // Publishes over CoAP with an empty info list and a single filter for service id
        // "profile", in publish mode 1.
        ServiceFilter serviceFilter = new ServiceFilter.Builder()
                .serviceId("profile")
                .build();
        serviceFilters.add(serviceFilter);
        PublishOption publishOption = new PublishOption.Builder()
                .strategy(Strategy.COAP)
                .infos(infos)
                .serviceFilters(serviceFilters)
                .publishMode(1)
                .build();
        String module = DisConstant.MODULE_NAME;
        HicomHelper.publishService2(module, publishOption, publishConnectionCallback);
        // Registers a data callback for this module itself, in addition to the per-peer callbacks
        // added on connection init.
        HicomHelper.registerDataCallback(module, "{\"udid\":\"\"}", module, new HicomDataCallback());
    }

    /**
     * remove remoteDeviceId and connectState
     *
     * @param remoteDeviceId input remoteDeviceId
     */
    public static void removeConnectState(String remoteDeviceId) {
        if (TextUtils.isEmpty(remoteDeviceId)) {
            Logger.warn(TAG, "remoteDeviceId is empty");
            return;
        }

        if (connectStates.containsKey(remoteDeviceId)) {
            Logger.debug(TAG, "remove remoteDeviceId");
            connectStates.remove(remoteDeviceId);
        }
    }

    /**
     * put input remoteDeviceId and connectState
     *
     * @param remoteDeviceId input remoteDeviceId
     * @param connectState input connectState
     */
    public static void putConnectState(String remoteDeviceId, ConnectState connectState) {
        // ConcurrentHashMap rejects null keys and values, so a null state is refused here rather
        // than throwing from put.
        if (TextUtils.isEmpty(remoteDeviceId) || connectState == null) {
            Logger.warn(TAG, "remoteDeviceId or connectState is empty");
            return;
        }

        Logger.debug(TAG, "add remoteDeviceId");
        connectStates.put(remoteDeviceId, connectState);
    }
}
