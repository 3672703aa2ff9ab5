/*
 * Receives device profile callbacks and forwards every reported device list to HiPlay. On list
 * changes it also raises a recommendation event when a device appears that was not in the previous
 * list. The previous list lives in the shared DevicesCache singleton. onDeviceListChange compares
 * against it and then replaces it under a static lock, while onDevicesInfoChange only forwards and
 * leaves the cache as it is.
 */
package com.huawei.agent.listener;

import androidx.annotation.NonNull;

import com.huawei.agent.HiPlay;
import com.huawei.agent.util.DevicesCache;
import com.huawei.agent.util.HiPlayUtil;
import com.huawei.agent.util.HiplayRecommendUtil;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.profile.ProfileListener;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.profile.util.DevProfileCommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备信息变更监听
 *
 */
public class DeviceChangeListener implements ProfileListener {
    private static final String TAG = "DeviceChangeListener";

    /**
     * One lock serves all instances, because the cache it guards is a static singleton.
     */
    private static final Object LOCK = new Object();
    private static DevicesCache devicesCache = DevicesCache.getInstance();

    /**
     * 解析并缓存本次监听到的设备信息，判断本次监听是否触发上线事件
     *
     * @param curDeviceList 本次监听到的设备信息
     * @return 是否发送设备变更事件
     */
    private boolean isSendDeviceChangeEvent(@NonNull List<DeviceInfo> curDeviceList) {
        synchronized (LOCK) {
            // The online check must run before the cache is replaced, since it compares against
            // the previous list. Holding LOCK stops another callback from replacing the cache
            // between the two steps.
            boolean needPub = isDeviceGoingOnline(curDeviceList);

            if (!devicesCache.isEmpty()) {
                devicesCache.clear();
            }

            // The cache now mirrors this callback's list, so a device that drops off and later
            // returns counts as new again.
            devicesCache.setCacheDevices(curDeviceList);

            return needPub;
        }
    }


    /**
     * 判断当次回调返回的设备信息中，是否有不在缓存设备里的新设备
     *
     * @param deviceInfoList 当次回调的设备列表
     * @return true  存在新设备
     * false 不存在新设备
     */
    public boolean isDeviceGoingOnline(@NonNull List<DeviceInfo> deviceInfoList) {
        List<DeviceInfo> cacheDevices = devicesCache.getCacheDevices();
        // An empty or missing cache, as on the first callback, counts as a device coming online.
        if (cacheDevices == null || cacheDevices.isEmpty()) {
            return true;
        }
        int size = deviceInfoList.size();
        for (int i = 0; i < size; i++) {
            final DeviceInfo deviceInfo = deviceInfoList.get(i);
            // Devices are matched by ID only, so a removed device or a changed field never makes
            // this true. The cost is the list size times the cache size.
            boolean isExist = cacheDevices.stream().anyMatch(info -> info.getDeviceId().equals(deviceInfo.getDeviceId()));
            if (!isExist) {
                Logger.info(TAG, "Device %s on line.", CommonUtil.anonymous(deviceInfo.getDeviceId()));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDeviceListChange(List<DeviceInfo> devInfoList, Map<String, List<String>> changedInfo,
        DeviceInfo localDeviceInfo) {
        // Both arguments must be present; localDeviceInfo is not used.
        if (devInfoList == null || changedInfo == null) {
            Logger.warn(TAG, "onDeviceListChange() device list listened is null.");
            return;
        }
        Logger.info(TAG, "Now device list changed \u2193\u2193\u2193 .");
        for (DeviceInfo deviceInfo : devInfoList) {
            Logger.info(TAG, deviceInfo.toString());
        }
        // The changed-info keys are copied into a new list before they are handed on.
        HiPlay.getInstance().noticeDevicesListChange(devInfoList, new ArrayList<>(changedInfo.keySet()));
        HiPlayUtil.checkDiscoveryNewDevice();
        if (isSendDeviceChangeEvent(devInfoList)) {
            HiplayRecommendUtil.sendDeviceChangeEvent();
        }
    }

    @Override
    public void onDevicesInfoChange(List<DeviceInfo> devInfoList, Map<String, List<String>> changedInfo,
        DeviceInfo localDeviceInfo) {
        if (devInfoList == null || changedInfo == null) {
            Logger.warn(TAG, "onDevicesInfoChange() device list listened is null.");
            return;
        }
        Logger.info(TAG, "Now device info changed \u2193\u2193\u2193, changed info keys %s.",
            DevProfileCommonUtil.getUpdatedKeysStr(changedInfo));
        for (DeviceInfo deviceInfo : devInfoList) {
            Logger.info(TAG, deviceInfo.toString());
        }
        HiPlay.getInstance().noticeDevicesListChange(devInfoList, new ArrayList<>(changedInfo.keySet()));
    }
}
