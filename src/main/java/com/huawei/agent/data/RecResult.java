/*
 * Turns a device list into a JSON recommendation result. The static build first records the raw
 * list in the event log and the info log. It then converts each device to a HiPlayDeviceInfo using
 * the caller's app-type flag, stores the converted list in a new RecResult and serializes it with
 * JsonUtils.
 */
package com.huawei.agent.data;

import androidx.annotation.NonNull;

import com.huawei.common.util.JsonUtils;
import com.huawei.common.util.Logger;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.recsys.dfx.log.EventLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 推荐回复类
 *
 */
public class RecResult {
    private List<HiPlayDeviceInfo> devices;

    /**
     * 生成推荐结果
     *
     * @param devices 结果列表
     * @param appType 投屏应用类型
     * @return 推荐结果
     */
    public static String build(@NonNull List<DeviceInfo> devices, boolean appType) {
        // Locale.ENGLISH keeps the formatted text the same whatever the device locale is.
        String desc = String.format(Locale.ENGLISH, "Rec device list: %s", devices);
        EventLog.record(desc);
        Logger.info("HiPlayDeviceInfo", desc);
        RecResult result = new RecResult();
        result.setDevices(transformDevices(devices, appType));
        return JsonUtils.beanToJson(result);
    }

    /**
     * Devices that convert to an empty Optional are skipped; an empty input gives an empty device
     * list, not null.
     */
    private static List<HiPlayDeviceInfo> transformDevices(@NonNull List<DeviceInfo> devices, boolean appType) {
        List<HiPlayDeviceInfo> infos = new ArrayList<>(devices.size());
        for (DeviceInfo item : devices) {
            HiPlayDeviceInfo.transformDeviceInfo(item, appType).ifPresent(infos::add);
        }
        return infos;
    }

    public List<HiPlayDeviceInfo> getDevices()
    {
        return devices;
    }

    public void setDevices(List<HiPlayDeviceInfo> devices)
    {
        this.devices = devices;
    }
}
