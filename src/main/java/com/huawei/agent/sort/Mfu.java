/*
 * Reorders the candidate list in place using the most-frequently-used devices that HiPlaySortTool
 * reports for the business. Their device ids, in the order returned, are handed to
 * SortUtils.sortByReference as the reference order.
 */
package com.huawei.agent.sort;

import com.huawei.agent.util.HiPlaySortTool;
import com.huawei.agent.util.SortUtils;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.profile.data.DeviceInfo;

import java.util.List;
import java.util.stream.Collectors;

/**
 * MFU sorter
 *
 */
public class Mfu implements Sorter<DeviceInfo> {
    @Override
    public void sort(String business, List<DeviceInfo> candidateDevices) {
        List<DeviceInfo> hiPlayMfuDevices = HiPlaySortTool.getHiPlayMfuDevice(business);
        // A null result leaves the candidates untouched.
        if (hiPlayMfuDevices == null) {
            return;
        }

        // collect the ids of the mfu devices
        List<String> mfuIdList = hiPlayMfuDevices.stream()
            .map(DeviceInfo::getDeviceId)
            .collect(Collectors.toList());

        // Only the copies passed through CommonUtil.anonymous are logged; the raw ids are kept for
        // sorting.
        List<String> showMfuIdList = mfuIdList.stream()
            .map(CommonUtil::anonymous)
            .collect(Collectors.toList());

        Logger.debug("Mfu", "mfu device is %s", showMfuIdList);

        SortUtils.sortByReference(candidateDevices, mfuIdList);
    }
}
