/*
 * Reacts to device profile callbacks by scheduling a delayed device recommendation bubble. Both
 * callbacks stop while the screen is locked. The info-change callback also stops unless the
 * updated keys mention one of four watched fields. Both then share executeBubbleRec, which picks
 * the FA category when the FA scene is active and otherwise the scene stored in the last cached
 * fact, then asks for recommendations after a five-second delay.
 */
package com.huawei.agent.manager;

import com.huawei.agent.FaServiceflow;
import com.huawei.agent.HiPlay;
import com.huawei.agent.util.DataCacheHelper;
import com.huawei.common.awareness.SystemSettings;
import com.huawei.common.util.Logger;
import com.huawei.decision.engine.framework.data.Fact;
import com.huawei.decision.engine.framework.data.base.BaseFact;
import com.huawei.profile.ProfileListener;
import com.huawei.profile.data.DeviceInfo;
import com.huawei.profile.util.DevProfileCommonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 设备能力变更感知主动气泡服务
 *
 */
public class DeviceAwarenessService implements ProfileListener {
    private static final String TAG = "DeviceAwarenessService";
    // 会触发气泡推荐的设备信息变更字段
    private static final List<String> DEVICE_INFO_CHANGES = new ArrayList<>(
            Arrays.asList("curComType", "curConnCap", "trustGroupInfo", "devName"));

    // 气泡执行
    private void executeBubbleRec() {
        // Fa场景优先走FA检索，非Fa场景走最后一次气泡的场景来检索
        if (FaServiceflow.getInstance().isFaScene()) {
            Logger.debug(TAG, "executeBubbleRec : FaScene");
            // TimeUnit.SECONDS.toMillis(5) is 5000, so the FA-category recommendation is requested
            // with a 5000 ms delay and tagged with the deviceChange reason.
            HiPlay.getInstance().recDevicesDelayed("CATEGORY_FA", "deviceChange", TimeUnit.SECONDS.toMillis(5));
        } else {
            // Outside the FA scene, the scene of the last bubble is read from the cached fact.
            // When no fact is cached, scene keeps the initial value set on the next line.
            BaseFact fact = DataCacheHelper.get("HuaweiHiPlay", "hiplayFact", Fact.class);
            String scene = "";
            if (fact != null) {
                scene = fact.getString("curScene");
            }
            Logger.debug(TAG, "executeBubbleRec : %s", scene);
            // Default and video scenes get no bubble from a device change. Every other value,
            // including the initial one left by a missing fact, falls through to a request with
            // the same 5000 ms delay.
            if ("CATEGORY_DEFAULT".equals(scene) || "CATEGORY_HW_VIDEO".equals(scene)) {
                return;
            } else {
                HiPlay.getInstance().recDevicesDelayed(scene, "deviceChange", TimeUnit.SECONDS.toMillis(5));
            }
        }
    }

    /**
     * Any change to the device list triggers a bubble unless the screen is locked. Unlike the
     * info-change path, no field filter is applied.
     */
    @Override
    public void onDeviceListChange(List<DeviceInfo> deviceInfoList, Map<String, List<String>> deviceIds2ServiceId, DeviceInfo peerDeviceInfo) {
        Logger.debug(TAG, "onDeviceListChange");

        if (SystemSettings.isScreenLocked()) {
            Logger.debug(TAG, "current device screen locked, Not to recommend.");
            return;
        }
        executeBubbleRec();

    }

    @Override
    public void onDevicesInfoChange(List<DeviceInfo> deviceInfoList, Map<String, List<String>> deviceIds2ServiceId, DeviceInfo peerDeviceInfo) {
        Logger.debug(TAG, "onDeviceInfoChange");
        // The updated keys arrive flattened into one string, so the loop below is a substring
        // test. For example, a string containing curConnCap sets the flag, while one naming only
        // unrelated fields returns early.
        String keysStr = DevProfileCommonUtil.getUpdatedKeysStr(deviceIds2ServiceId);

        // Only when device info change, the potential service capability change.
        boolean isNeedSendBubble = false;
        for (String str : DEVICE_INFO_CHANGES) {
            if (keysStr.contains(str)) {
                isNeedSendBubble = true;
                break;
            }
        }

        if (!isNeedSendBubble) {
            Logger.debug(TAG, "device info change is Not Necessary to rec bubble");
            return;
        }

        // The lock is checked after the field filter, so an irrelevant change logs its own reason
        // and returns before the lock state is queried.
        if (SystemSettings.isScreenLocked()) {
            Logger.debug(TAG, "current device screen locked, Not to recommend.");
            return;
        }

        executeBubbleRec();
    }
}
