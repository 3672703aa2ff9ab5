/*
 * Stand-in for the device-profile SDK's client (com.huawei.profile.client.profile.ProfileClient).
 * The device-profile service is not rebuilt: the client connects at once, keeps subscriptions in
 * memory for the process, and knows no other devices, so every device query answers with an empty
 * list. Nothing is sent over any network.
 */
package com.huawei.profile.client.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.profile.ProfileConnectCallback;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.Result;
import com.huawei.profile.profile.ResultType;
import com.huawei.profile.service.AbstractSubscribeProfileListener;
import com.huawei.profile.service.GetDeviceInfoListenerEx;
import com.huawei.profile.subscription.deviceinfo.SubscribeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Connects to the device-profile service, queries devices and subscribes to profile changes.
 */
public class ProfileClient {
    private static final String TAG = "ProfileClient";
    private static final Map<AbstractSubscribeProfileListener, List<SubscribeInfo>> SUBSCRIPTIONS =
        new ConcurrentHashMap<>();

    private volatile ProfileConnectCallback callback;
    private volatile boolean isConnected;

    public ProfileClient(Context context) {
    }

    public boolean connect(ProfileConnectCallback connectCallback) {
        if (connectCallback == null) {
            return false;
        }
        callback = connectCallback;
        isConnected = true;
        connectCallback.whenConnect();
        return true;
    }

    public boolean hasConnected() {
        return isConnected;
    }

    public void disconnect() {
        ProfileConnectCallback current = callback;
        if (!isConnected) {
            return;
        }
        isConnected = false;
        callback = null;
        if (current != null) {
            current.whenDisconnect();
        }
    }

    public List<DeviceProfile> queryDeviceList(int discoverWay, Bundle extras) {
        return isConnected ? new ArrayList<>() : null;
    }

    public List<DeviceProfileEx> getDevicesByIdEx(List<String> deviceIds, boolean isRefresh,
        List<String> trustDomains, Bundle extras) {
        return isConnected && deviceIds != null ? new ArrayList<>() : null;
    }

    public List<DeviceProfileEx> getDevicesByTypeEx(List<String> deviceTypes, boolean isRefresh,
        List<String> trustDomains, Bundle extras) {
        return isConnected && deviceTypes != null ? new ArrayList<>() : null;
    }

    /**
     * The profile of this device; null, as the stand-in keeps no device profiles.
     */
    public DeviceProfileEx getHostDevice(ArrayList<String> serviceIds, ArrayList<String> characteristicIds) {
        return null;
    }

    public boolean getAvailableDeviceInfoEx(boolean isRefresh, String trustDomain, ArrayList<String> serviceIds,
        ArrayList<String> characteristicIds, GetDeviceInfoListenerEx listener) {
        return answer(listener);
    }

    public boolean findDevice(boolean isRefresh, String trustDomain, GetDeviceInfoListenerEx listener,
        Bundle extras) {
        return answer(listener);
    }

    /**
     * Keeps the subscriptions; the accepted subscriptions, or null when not connected.
     */
    public List<SubscribeInfo> subscribeDeviceProfile(List<SubscribeInfo> infos,
        AbstractSubscribeProfileListener listener, Bundle extras) {
        if (!isConnected || infos == null || listener == null) {
            return null;
        }
        SUBSCRIPTIONS.computeIfAbsent(listener, key -> new CopyOnWriteArrayList<>()).addAll(infos);
        return new ArrayList<>(infos);
    }

    /**
     * Drops those of the listener's subscriptions that the infos name; the dropped ones, or null
     * when not connected or the listener has none of them.
     */
    public List<SubscribeInfo> unsubscribeDeviceProfile(List<SubscribeInfo> infos,
        AbstractSubscribeProfileListener listener, Bundle extras) {
        List<SubscribeInfo> subscribed = listener == null ? null : SUBSCRIPTIONS.get(listener);
        if (!isConnected || infos == null || subscribed == null) {
            return null;
        }
        List<SubscribeInfo> dropped = new ArrayList<>();
        for (SubscribeInfo info : subscribed) {
            if (infos.stream().anyMatch(given -> isSame(given, info))) {
                dropped.add(info);
            }
        }
        subscribed.removeAll(dropped);
        return dropped.isEmpty() ? null : dropped;
    }

    private static boolean isSame(SubscribeInfo given, SubscribeInfo info) {
        return given != null && given.getSubscribeType() == info.getSubscribeType()
            && Objects.equals(given.getServiceId(), info.getServiceId())
            && given.isAllCharacteristics() == info.isAllCharacteristics();
    }

    private boolean answer(GetDeviceInfoListenerEx listener) {
        if (!isConnected || listener == null) {
            return false;
        }
        try {
            listener.onComplete(new Result(ResultType.OK), new ArrayList<>());
            return true;
        } catch (RemoteException e) {
            Log.e(TAG, "device info listener failed");
            return false;
        }
    }
}
