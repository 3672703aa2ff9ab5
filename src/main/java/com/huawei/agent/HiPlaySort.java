/*
 * Sorts a device list for a scene by applying SortRule's MFU and then MRU rules to it.
 */
package com.huawei.agent;

import android.text.TextUtils;

import com.huawei.agent.sort.SortRule;
import com.huawei.common.util.Logger;
import com.huawei.profile.data.DeviceInfo;

import java.util.List;

/**
 * Hiplay排序
 */
public class HiPlaySort {

    private HiPlaySort() {}

    /**
     * 初始化排序模块。
     */
    public static void initSort() {

    }

    /**
     * 接口--排序设备列表
     *
     * @param scene 排序的场景
     * @param devices 排序的列表
     */
    public static void sortDevices(String scene, List<DeviceInfo> devices) {
        // Missing scene, null list or empty list leave the list unsorted.
        if (TextUtils.isEmpty(scene) || devices == null || devices.isEmpty()) {
            Logger.info("HiPlaySort", " params is invalid, No sort is required.");
            return;
        }

        // The result is left in the list passed in; nothing is returned.
        SortRule.create().setDevices(devices)
            .setScene(scene)
            .applyMfu()
            .applyMru();
    }
}
