/*
 * Reacts to device-profile subscription callbacks: device list and list-info changes are ignored,
 * while a profile change becomes a high-priority decision-flow event handed to the executor for
 * distribution.
 */
package com.huawei.agent;

import android.os.Bundle;

import com.huawei.atom.decisionflow.kernel.event.DfEventBuilder;
import com.huawei.common.util.Logger;
import com.huawei.decision.integration.operator.DecisionflowDistributor;
import com.huawei.decision.integration.operator.Executor;
import com.huawei.profile.profile.DeviceProfile;
import com.huawei.profile.service.AbstractSubscribeProfileListener;
import com.huawei.profile.subscription.deviceinfo.DeviceProfileChange;
import com.huawei.profile.subscription.deviceinfo.SubscribeInfo;

import java.util.List;

/**
 * 设备信息回调监听器
 */
public class SubscribeProfileListener extends AbstractSubscribeProfileListener {

    private static final String TAG = "SubscribeProfileListener";

    /**
     * Empty: device list changes trigger nothing.
     */
    @Override
    protected void onNotifyDeviceListChange(int deviceType, List<DeviceProfile> deviceList, Bundle extra) {
    }

    @Override
    protected void onNotifyDeviceListInfoChange(int deviceType, List<DeviceProfile> deviceList, Bundle extra) {
    }

    @Override
    protected void onNotifyDeviceProfileChange(SubscribeInfo info, List<? extends DeviceProfileChange> deviceChangeList, Bundle extra) {
        Logger.debug(TAG, "onNotifyDeviceProfileChange");
        // The event carries an empty id and only the category DeviceProfileUpdateDataEvent; the
        // change list and extras are not forwarded, so it signals that a change happened, not what
        // changed.
        DecisionflowDistributor eventDistributor = new DecisionflowDistributor(DfEventBuilder.highPriorityEvent(DfEventBuilder.buildIdCategoryEvent("", "DeviceProfileUpdateDataEvent")));

        Executor.distribute(eventDistributor);
    }
}
