/*
 * Wraps the distributed device manager client: getClient binds a DeviceManager and waits up to
 * five seconds for its connection callback, the two getUdidByNodeId overloads turn network ids
 * into device udids through that client, and disConnectClient unbinds it. The lookups take the
 * client as a parameter, so getClient must run first, and disConnectClient releases what it bound.
 * Client failures are logged and turned into empty results rather than thrown, and the class keeps
 * no state besides its log tag.
 */
package com.huawei.hosp.device;

import android.text.TextUtils;

import com.huawei.common.UserHandler;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.hwddmp.client.DeviceManager;
import com.huawei.recsys.HwRecSysApp;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * SoftBus operation
 *
 */
public class SoftBus {
    private static final String TAG = "SoftBus";
    
    /**
     * get deviceUdids by networkIds
     *
     * @param deviceManager deviceManager handle
     * @param networkIds    networkIds to get udids
     */
    public List<String> getUdidByNodeId(DeviceManager deviceManager, List<String> networkIds) {
        // Null or empty input returns an empty list without touching the client, and so does a
        // null client below.
        if (networkIds == null || networkIds.isEmpty()) {
            Logger.warn(TAG, "networkId list is empty");
            return Collections.emptyList();
        }
        if (deviceManager == null) {
            Logger.warn(TAG, "deviceManager is null");
            return Collections.emptyList();
        }
        // Each id is resolved one at a time through the single-id overload. Ids whose lookup fails
        // or yields a null or empty udid are dropped, so the result can be shorter than the input
        // and no longer lines up with it by index; ids [n1, n2] where only n2 resolves give
        // [udid2].
        return networkIds.stream()
                .map(id -> resolveUdidForNode(deviceManager, id))
                .filter(udid -> !TextUtils.isEmpty(udid))
                .collect(Collectors.toList());
    }

    /**
     * Delegates to the single-id overload, which returns an empty string or null on failure.
     */
    private String resolveUdidForNode(DeviceManager deviceManager, String networkId) {
        return getUdidByNodeId(deviceManager, networkId);
    }

    /**
     * connect SoftBus
     *
     * @return client to connect SoftBus
     */
    public java.util.Optional<DeviceManager> getClient() {
        // No client is created for an unsupported user, so the caller gets an empty Optional.
        if (!UserHandler.isUserSupported()) {
            Logger.warn(TAG, "Softbus not supported on this user");
            return Optional.empty();
        }
        // Starts with zero permits, so tryAcquire blocks until onServiceConnected releases one.
        Semaphore sem = new Semaphore(0, true);
        Logger.debug(TAG, "Connect softBus start");
        DeviceManager deviceManager = new DeviceManager(HwRecSysApp.getInstance(), new DeviceManager.ServiceConnectionListener() {
            @Override
            public void onServiceConnected() {
                // Releasing the permit here unblocks the getClient thread waiting in tryAcquire.
                sem.release();
                Logger.debug(TAG, "Connect softBus end");
            }

            @Override
            public void onServiceDisconnected() {
                Logger.debug(TAG, "softBus disconnected");
            }
        });
        // A bind failure is only logged; the method still waits and then returns the client.
        try {
            deviceManager.bindDevMonitor();
        } catch (Exception e) {
            Logger.error(TAG, "Exception in bindDevMonitor");
        }
        try {
            // the timeout interval is 5s.
            if (!sem.tryAcquire(5, TimeUnit.SECONDS)) {
                Logger.warn(TAG, "wait connect softBus result timeout");
            }
        } catch (InterruptedException e) {
            Logger.error(TAG, "InterruptedException in connect softBus");
        }
        return Optional.of(deviceManager);
    }

    /**
     * get deviceUdid by networkId
     *
     * @param deviceManager deviceManager handle
     * @param networkId     networkId to get udid
     */
    public String getUdidByNodeId(DeviceManager deviceManager, String networkId) {
        // Bad input returns an empty string, but a failed or empty lookup below returns whatever
        // the client gave, which may be null; the list overload filters out both.
        if (TextUtils.isEmpty(networkId)) {
            Logger.warn(TAG, "networkId is empty");
            return "";
        }
        if (deviceManager == null) {
            Logger.warn(TAG, "deviceManager is null");
            return "";
        }
        String udid = null;
        try {
            udid = deviceManager.getUdidByNodeId(networkId);
        } catch (Exception e) {
            Logger.error(TAG, "Exception in getUdidByNodeId");
        }
        if (TextUtils.isEmpty(udid)) {
            // The network id is logged only in the form produced by CommonUtil.anonymous.
            Logger.warn(TAG, "networkId %s is invalid", CommonUtil.anonymous(networkId));
        }
        return udid;
    }

    /**
     * disconnect SoftBus
     *
     * @param deviceManager deviceManager client handle
     */
    public void disConnectClient(DeviceManager deviceManager) {
        // A null client is ignored, and unbind errors are logged and swallowed, so disconnecting
        // never throws.
        if (deviceManager != null) {
            Logger.debug(TAG, "disconnect softBus");
            try {
                deviceManager.unbindDevMonitor();
            } catch (Exception e) {
                Logger.error(TAG, "Exception in unbindDevMonitor");
            }
        }
    }
}
