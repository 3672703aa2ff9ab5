/*
 * Moves the single most-recently-used device that HiPlaySortTool reports for the business to the
 * head of the list, through SortUtils.updateToHead.
 */
package com.huawei.agent.sort;

import com.huawei.agent.util.HiPlaySortTool;
import com.huawei.agent.util.SortUtils;
import com.huawei.common.util.CommonUtil;
import com.huawei.common.util.Logger;
import com.huawei.profile.data.DeviceInfo;

import java.util.List;
import java.util.Optional;

/**
 * <p>
 * Screen sorters are MRU (most recently used) <br/>
 * </p>
 *
 */
public class Mru implements Sorter<DeviceInfo> {
    @Override
    public void sort(String business, List<DeviceInfo> mruIds) {
        Optional<DeviceInfo> optionalMruDevice = HiPlaySortTool.getHiPlayMruDevice(business);
        if (!optionalMruDevice.isPresent()) {
            return;
        }
        DeviceInfo mruDevice = optionalMruDevice.get();
        // The list is changed only when it already contains the device, as judged by DeviceInfo
        // equality.
        if (mruIds.contains(mruDevice)) {
            Logger.info("Mru", "MRU result = %s",
                CommonUtil.anonymous(mruDevice.getDeviceId()));
            SortUtils.updateToHead(mruDevice, mruIds);
        }
    }
}
